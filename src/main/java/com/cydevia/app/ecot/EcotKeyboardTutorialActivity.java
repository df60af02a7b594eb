/*
 * Shows a one-time keyboard setup tutorial and moves on to the CydeVia activity once the tutorial
 * is done. onCreate loads the preferences and wires two buttons. One button opens the system input
 * method settings. The other stores true under the tutorial key, starts CydeVia and finishes.
 * onResume runs after onCreate on every launch or return and reads that stored flag, so once the
 * flag is saved the tutorial closes itself at once.
 */
package com.cydevia.app.ecot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the keyboard setup steps once; after "next" is pressed the flag is stored and later
 * launches go straight to CydeVia.
 */
public class EcotKeyboardTutorialActivity extends Activity {

    public static final String APP_PREFERENCES = "tutorialstate";
    public static final String APP_PREFERENCES_KEY = "tutorialState";
    private boolean tutorialState;
    private SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.emoji_tutorial_layout);

        // This must be set before onResume, which reads it through checkTutorialState.
        // MODE_PRIVATE keeps the file to this app.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        TextView step1 = findViewById(R.id.step1);
        step1.setText(Html.fromHtml("<strong>Step 1:</strong>  Select Enable ECOTmoji Keyboard."));

        TextView step2 = findViewById(R.id.step2);
        step2.setText(Html.fromHtml("<strong>Step 2:</strong>  When typing, select ‘Choose input method’ from the pulldown notification menu."));

        TextView step4 = findViewById(R.id.step4);
        // The view with id step4 holds the text for the third step.
        step4.setText(Html.fromHtml("<strong>Step 3:</strong>  Select an image to add it or to open the share dialogue."));

        Button inputMethodSettingsButton = findViewById(R.id.input_method_settings_button);
        inputMethodSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from the settings screen resumes this activity, so onResume checks
                // the stored flag again.
                startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
            }
        });

        Button nextActivityButton = findViewById(R.id.next_activity);
        nextActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialState = true;
                // The flag is written before leaving, so later onResume calls skip the tutorial.
                // apply writes in the background.
                saveTutorialState(tutorialState);
                startActivity(new Intent(EcotKeyboardTutorialActivity.this, CydeVia.class));
                // Finishing takes the tutorial off the back stack, so pressing back in CydeVia
                // does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skip the tutorial once it has been completed
        if(checkTutorialState()){
            startActivity(new Intent(EcotKeyboardTutorialActivity.this, CydeVia.class));
            finish();
        }
    }

    /**
     * Returns false when the key was never written, as on first launch. Otherwise it returns the
     * stored value and copies it into tutorialState.
     */
    private boolean checkTutorialState() {
        boolean state = false;
        if (mSettings != null && mSettings.contains(APP_PREFERENCES_KEY)) {
            state = mSettings.getBoolean(APP_PREFERENCES_KEY, false);
            tutorialState = state;
        }
        return state;

    }

    /**
     * Returns true once apply is queued. Returns false if building or applying the edit throws,
     * for example when mSettings is null. Its one caller ignores the result.
     */
    private boolean saveTutorialState(boolean state) {
        boolean value = false;
        try {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(APP_PREFERENCES_KEY, state);
            editor.apply();
            value = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
