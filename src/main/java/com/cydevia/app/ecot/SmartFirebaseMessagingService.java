/*
 * Receives Firebase push messages and passes the notification text to listeners in the same
 * process as a local broadcast. onMessageReceived drops messages that have no notification payload
 * and hands the body to doSendBroadcast. doSendBroadcast sends an EVENT_SNACKBAR intent carrying
 * the text in EXTRA_RETURN_MESSAGE, but only when the text is not empty. Two other helpers can
 * show the body as a ServiceDialog activity or as a system notification.
 */
package com.cydevia.app.ecot;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SmartFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Receivers register for this action with LocalBroadcastManager to get the message text.
     */
    public static final String EVENT_SNACKBAR = "EVENT_SNACKBAR";
    public static final String EXTRA_RETURN_MESSAGE= "EXTRA_RETURN_MESSAGE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null) {
            return;
        }
        doSendBroadcast(remoteMessage.getNotification().getBody());
    }

    // SnackBar
    private void doSendBroadcast(String message){
        Intent intent = new Intent(EVENT_SNACKBAR);
        // A null or empty body sends nothing, so receivers always get a non-empty extra.
        if(!TextUtils.isEmpty(message)) {
            intent.putExtra(EXTRA_RETURN_MESSAGE, message);
            LocalBroadcastManager.getInstance(SmartFirebaseMessagingService.this).sendBroadcast(intent);
        }
    }

    private void showDialog(String messageBody){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, ServiceDialog.class);
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", messageBody);
        startActivity(intent);
    }

    private void showNotification(String messageBody) {
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.emoji_apple_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.emoji_apple_icon))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        NotificationManager notificationManager=(NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
