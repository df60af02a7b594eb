package com.cydevia.app.ecot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the "message" extra it is started with in a dialog; closing the dialog closes this screen.
 */
public class ServiceDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("message"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs for OK, back or a touch outside alike, so every way of closing the
                        // dialog also ends this screen.
                        finish();
                    }
                })
                .show();
    }
}
