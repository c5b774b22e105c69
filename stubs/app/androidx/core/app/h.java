// Stand-in for the names under which the push service calls androidx.core's notification builder;
// it hands every call on to the real NotificationCompat.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class h {

    public static class e_2 {

        private final NotificationCompat.Builder builder;

        public e_2(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public e_2 t(int smallIcon) { builder.setSmallIcon(smallIcon); return this; }

        public e_2 j(CharSequence title) { builder.setContentTitle(title); return this; }

        public e_2 i(CharSequence text) { builder.setContentText(text); return this; }

        public e_2 e(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public e_2 u(Uri sound) { builder.setSound(sound); return this; }

        public e_2 h(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Notification b() { return builder.build(); }
    }
}
