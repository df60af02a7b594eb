/*
 * Runs the tutorial twice in one test, so the preference written on the first launch decides the
 * second. The first launch shows three steps and starts nothing until its buttons are tapped. The
 * settings button opens the input method settings, and the next button starts CydeVia, finishes
 * the tutorial and stores the flag. The later launch forwards straight to CydeVia and finishes.
 */
package com.cydevia.app.ecot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The setup tutorial, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class EcotKeyboardTutorialActivityTest {

    @Test
    public void firstLaunchShowsStepsThenNextStoresFlagAndLaterLaunchesSkipToCydeVia() {
        ActivityController<EcotKeyboardTutorialActivity> first =
                Robolectric.buildActivity(EcotKeyboardTutorialActivity.class).setup();
        EcotKeyboardTutorialActivity tutorial = first.get();
        assertTrue(text(tutorial, R.id.step1).startsWith("Step 1:"));
        assertTrue(text(tutorial, R.id.step2).startsWith("Step 2:"));
        // The third step shown sits in the view with id step4; only its text is checked.
        assertTrue(text(tutorial, R.id.step4).startsWith("Step 3:"));
        // null means onCreate started no activity on this first launch.
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());

        tutorial.findViewById(R.id.input_method_settings_button).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(tutorial).getNextStartedActivity().getAction());

        tutorial.findViewById(R.id.next_activity).performClick();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(CydeVia.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // The flag is read with a default of false, so this holds only if true was actually
        // written.
        assertTrue(tutorial.getSharedPreferences(EcotKeyboardTutorialActivity.APP_PREFERENCES, 0)
                .getBoolean(EcotKeyboardTutorialActivity.APP_PREFERENCES_KEY, false));
        // Starts CydeVia from the very intent the tutorial sent, checking that the intent can
        // bring that screen up.
        Robolectric.buildActivity(CydeVia.class, next).setup();

        // Same test and same preferences, so this launch sees the stored flag.
        EcotKeyboardTutorialActivity second =
                Robolectric.buildActivity(EcotKeyboardTutorialActivity.class).setup().get();
        assertEquals(CydeVia.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    private static String text(EcotKeyboardTutorialActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
