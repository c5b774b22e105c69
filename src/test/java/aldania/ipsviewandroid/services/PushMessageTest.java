/*
 * Feeds Firebase messaging intents to IPSFirebaseMessagingService and checks the notifications and
 * channels it leaves behind. A data message is posted on the channel named after its sound, and a
 * new token only sets up the channels.
 */
package aldania.ipsviewandroid.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aldania.ipsviewandroid.MainActivity;
import aldania.ipsviewandroid.R;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    /** As the host delivers a push to the app. */
    private static void deliver(Intent intent) {
        // create followed by startCommand hands the intent to the service the way a delivered push
        // would.
        Robolectric.buildService(IPSFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String text, String sound) {
        // The message text and the sound travel as intent extras, the way a data payload arrives.
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("message", text).putExtra("sound", sound);
    }

    @Test
    public void messageWithSoundIsPostedOnItsSoundChannel() {
        deliver(message("Door open", "Alarm"));

        // The notification posted under id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(context.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Door open", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_ipsview_notify, notification.getSmallIcon().getResId());
        // Sound Alarm maps to the channel channelalarm, lowercased and prefixed with "channel".
        assertEquals("channelalarm", notification.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // All 20 channels exist after a single message, not only the one that was used.
        assertEquals(20, notifications.getNotificationChannels().size());
        // A named sound plays the raw resource with the same lowercase name, while the default
        // channel uses the system's default notification sound.
        assertEquals(Uri.parse("android.resource://aldania.ipsviewandroid/raw/alarm"),
                notifications.getNotificationChannel("channelalarm").getSound());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI,
                notifications.getNotificationChannel("channeldefault").getSound());
    }

    @Test
    public void messageWithoutSoundIsPostedOnTheDefaultChannel() {
        deliver(message("Hello", ""));

        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // An empty sound selects channeldefault.
        assertEquals("channeldefault", notification.getChannelId());
    }

    @Test
    public void newTokenCreatesTheChannels() {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));

        assertEquals(20, notifications.getNotificationChannels().size());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("channelturn").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("channelbell").getImportance());
        // Nothing is posted for a new token.
        assertEquals(0, shadowOf(notifications).size());
    }
}
