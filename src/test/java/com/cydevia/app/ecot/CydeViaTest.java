/*
 * Drives the CydeVia screen and SmartFirebaseMessagingService together under Robolectric. Messages
 * go in through the service's onMessageReceived, and then the main looper is drained so the local
 * broadcast reaches the screen's receiver. The result is read from the Snackbar's text view,
 * looked up by its support-library id. The last test checks that ServiceDialog shows its message
 * and finishes once its dialog is dismissed.
 */
package com.cydevia.app.ecot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The CydeVia screen, and push messages reaching it as Firebase hands them on. */
@RunWith(RobolectricTestRunner.class)
public class CydeViaTest {

    /**
     * setup() takes the activity through create, start and resume, so onCreate has registered the
     * snackbar receiver before any test sends a message.
     */
    private final ActivityController<CydeVia> screen =
            Robolectric.buildActivity(CydeVia.class).setup();
    /**
     * Only create() is run on the service, because the tests call onMessageReceived on it
     * directly.
     */
    private final SmartFirebaseMessagingService service =
            Robolectric.buildService(SmartFirebaseMessagingService.class).create().get();

    @Test
    public void loadsTheWebAppFromTheSettingWithNativeContacts() {
        WebView webView = screen.get().findViewById(R.id.webView);
        // Pins the configured URL, so a changed string resource fails here before the load check.
        assertEquals("http://localhost:8080/", screen.get().getString(R.string.cydevia_url));
        assertEquals(screen.get().getString(R.string.cydevia_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The object registered under "NativeContacts" is fetched back through the WebView's
        // shadow, and its getContacts is expected to give an empty string in this environment.
        NativeContacts contacts = (NativeContacts) shadowOf(webView).getJavascriptInterface("NativeContacts");
        assertEquals("", contacts.getContacts());
    }

    @Test
    public void notificationBodyShowsInASnackbar() {
        receive(new RemoteMessage(new RemoteMessage.Notification("Class starts at nine")));
        assertEquals("Class starts at nine", snackbarText());
    }

    @Test
    public void dataOnlyMessagesAndEmptyBodiesShowNothing() {
        // A null notification makes a data-only message. Neither it nor the empty body may create
        // a snackbar, which is why the text lookup must return null.
        receive(new RemoteMessage(null));
        receive(new RemoteMessage(new RemoteMessage.Notification("")));
        assertNull(snackbarText());
    }

    @Test
    public void afterTheScreenIsDestroyedMessagesReachNoReceiver() {
        // destroy runs onDestroy, which unregisters the snackbar receiver.
        screen.pause().stop().destroy();
        receive(new RemoteMessage(new RemoteMessage.Notification("Nobody listens")));
        assertNull(snackbarText());
        // sendBroadcast returns false when no receiver matches the action. This proves the
        // receiver was unregistered, not merely that nothing was shown.
        assertFalse(LocalBroadcastManager.getInstance(service)
                .sendBroadcast(new Intent(SmartFirebaseMessagingService.EVENT_SNACKBAR)));
    }

    @Test
    public void serviceDialogShowsItsMessageAndClosesWithIt() {
        ServiceDialog dialog = Robolectric.buildActivity(ServiceDialog.class,
                new Intent().putExtra("message", "Hello")).setup().get();
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The dismiss listener runs from a message the dialog posts, so the looper is drained
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
    }

    private void receive(RemoteMessage message) {
        service.onMessageReceived(message);
        // LocalBroadcastManager delivers through the main looper, so without this idle the
        // receiver would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbarText() {
        TextView text = screen.get().findViewById(android.support.design.R.id.snackbar_text);
        // null means no Snackbar was ever made on this screen.
        return text == null ? null : text.getText().toString();
    }
}
