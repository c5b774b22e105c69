/*
 * Turns Firebase data messages into local notifications, each played with a sound chosen by the
 * message. A fixed list of sound names becomes notification channels on Android 8 and later, each
 * channel bound to a raw sound resource with the same lowercased name. Channels are created again
 * on every incoming message and on each new token, always before a notification is posted. Channel
 * ids follow one rule, "channel" plus the lowercased sound name, and sendNotification must derive
 * the same id from the message's sound value or it targets a channel that was never made.
 */
package aldania.ipsviewandroid.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import aldania.ipsviewandroid.MainActivity;
import aldania.ipsviewandroid.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class IPSFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "IPSFBMService";

    /**
     * Derives id and description from the display name: "Bell" gives id "channelbell" and the
     * channel_description string followed by " Bell", while the name itself becomes the
     * user-visible channel name.
     */
    private static void createSoundChannel(Context context, String soundName, int importance) {

        String desc = context.getString(R.string.channel_description) + " " + soundName;
        String id = "channel" + soundName.toLowerCase();

        createNotificationChannel(context, id, soundName, desc, importance);
    }

    private static void createNotificationChannel(Context context, String id, String soundName, String desc, int importance) {

        // Channels exist only from API 26, so on older devices nothing is created here and the
        // sound comes from the notification itself in sendNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if (!id.equals("channeldefault")) {
                    soundUri = Uri.parse(
                            "android.resource://" + context.getPackageName() + "/raw/" + soundName.toLowerCase());
                }

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();

                // Sound and importance of a channel are fixed once it exists; creating an existing
                // id again only refreshes name and description, so later changes here do not reach
                // channels already installed.
                NotificationChannel channel = new NotificationChannel(id, soundName, importance);
                channel.setDescription(desc);
                channel.setSound(soundUri, audioAttributes);

                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    Log.d(TAG, "createNotificationChannel " + id + ", SoundUri=" + soundUri.getPath());
                } else {
                    Log.w(TAG, "NotificationManager NOT found");
                }
            } catch (Exception ex) {
                // Failures are logged and swallowed per channel, so one failing channel does not
                // stop createAllChannels from making the rest.
                Log.e(TAG, "Unexpected Error while creating Notification channel", ex);
            }
        }
    }

    private static void createAllChannels(Context context) {

        // Twenty channels are made, one per sound; all but "Turn" use high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH; // IMPORTANCE_HIGH -> auf dem Screen

            createSoundChannel(context, "Default", importance);
            createSoundChannel(context, "Alarm", importance);
            createSoundChannel(context, "Bell", importance);
            createSoundChannel(context, "Boom", importance);
            createSoundChannel(context, "Buzzer", importance);
            createSoundChannel(context, "Connected", importance);
            createSoundChannel(context, "Dark", importance);
            createSoundChannel(context, "Digital", importance);
            createSoundChannel(context, "Drums", importance);
            createSoundChannel(context, "Duck", importance);
            createSoundChannel(context, "Full", importance);
            createSoundChannel(context, "Happy", importance);
            createSoundChannel(context, "Horn", importance);
            createSoundChannel(context, "Inception", importance);
            createSoundChannel(context, "Kazoo", importance);
            createSoundChannel(context, "Roll", importance);
            createSoundChannel(context, "Siren", importance);
            createSoundChannel(context, "Space", importance);
            createSoundChannel(context, "Trickling", importance);
            // Turn alone uses IMPORTANCE_DEFAULT, so it plays its sound without appearing as a
            // heads-up banner.
            createSoundChannel(context, "Turn", NotificationManager.IMPORTANCE_DEFAULT);

        }

    }

    /**
     * Posts one notification that opens MainActivity when tapped; any exception is logged rather
     * than thrown back into onMessageReceived.
     */
    private void sendNotification(String messageBody, String soundName) {
        try {

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later; request code 0
            // with the same intent on every call yields the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String channelId = "channeldefault";

            String title = getString(R.string.notification_title);

            // An empty or missing sound keeps channeldefault and the system sound; otherwise the
            // value must match a name from createAllChannels in any letter case, e.g. "BELL" and
            // "bell" both map to channelbell and raw/bell.
            if (!TextUtils.isEmpty(soundName)) {
                soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + soundName.toLowerCase());
                channelId = "channel" + soundName.toLowerCase();
            }

            // setSound only takes effect below API 26; on newer devices the sound of the channel
            // given here plays instead.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_ipsview_notify)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The fixed id 0 makes each new notification replace the previous one instead of
                // stacking.
                notificationManager.notify(0, notificationBuilder.build());
            } else {
                Log.e(TAG, "        notificationManager is NULL !!!: ", null);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Unexpected Error while send Notification", ex);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        // Both values come from the data payload and are null when the key is absent; a null sound
        // selects the default channel.
        String message = remoteMessage.getData().get("message");
        String soundName = remoteMessage.getData().get("sound");

        Log.i(TAG, "onMessageReceived");
        Log.i(TAG, "      From: " + from);
        Log.i(TAG, "   Message: " + message);
        Log.i(TAG, "     Sound: " + soundName);

        // Channels are created before posting so the target channel exists even if onNewToken
        // never ran in this install.
        createAllChannels(this);

        sendNotification(message, soundName);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.i(TAG, "------------------------------------------------------------------");
        Log.i(TAG, "onNewToken received");

        // Creating channels here lets them appear in system settings before any message arrives.
        createAllChannels(this);
    }
}
