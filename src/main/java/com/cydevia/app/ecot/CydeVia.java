package com.cydevia.app.ecot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

/**
 * The app's main screen: the CydeVia web app in a WebView, with NativeContacts exposed to its
 * JavaScript. Push message bodies sent by SmartFirebaseMessagingService show in a Snackbar while
 * this screen is open.
 */
public class CydeVia extends Activity {

    private WebView webView;

    /**
     * LocalBroadcastManager delivers on the main thread, so touching webView here is allowed.
     */
    private final BroadcastReceiver snackbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(SmartFirebaseMessagingService.EXTRA_RETURN_MESSAGE);
            Snackbar.make(webView, message, Snackbar.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyde_via);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's JavaScript reaches the object by this name, and CydeViaTest looks it up by
        // the same name.
        webView.addJavascriptInterface(new NativeContacts(), "NativeContacts");
        webView.loadUrl(getString(R.string.cydevia_url));

        // Registered only once webView is set, because the receiver shows its Snackbar on that
        // view. It is unregistered in onDestroy so the app-wide manager keeps no destroyed screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(snackbarReceiver,
                new IntentFilter(SmartFirebaseMessagingService.EVENT_SNACKBAR));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(snackbarReceiver);
        super.onDestroy();
    }
}
