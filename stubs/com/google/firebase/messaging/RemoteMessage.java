/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which no registry here serves: a push
 * message that carries a notification with a body, or none (a data-only message).
 */
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    /** Builds a message; a null notification makes it a data-only message. */
    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
