// Stand-in for the push-messaging client's service (its servers can't be had here): the host
// delivers a push as an intent; this turns it into onMessageReceived(message) or onNewToken(token).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null in this stub, whereas the library's service returns its own binder.
        return null;
    }

    /** A message arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new push token was issued. */
    public void onNewToken(String token) {
    }
}
