/*
 * Holds the background service's settings. Reads go through WidgetPreferences under its key
 * prefix, while the last wake-up is written straight into the same shared preferences file, so
 * init must run first to set up both.
 */
package aldania.ipsviewandroid.services.util;

import android.content.Context;
import android.content.SharedPreferences;

import aldania.ipsviewandroid.services.server.ServerClient;
import app.widget.WidgetPreferences;

/** The background service's settings, in the preferences that the Flutter side writes. */
public class Prefs {

    /**
     * Set only by init; setLastWakeUp throws NullPointerException until then.
     */
    private static SharedPreferences prefs;

    /** This must run before any other call. */
    public static void init(Context context) {
        WidgetPreferences.init(context);
        prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    /** A client for the current connection. */
    public static ServerClient getServerClient(Context context) {
        ServerClient server = new ServerClient();
        // The client takes the host, credentials and view from the configuration stored at the
        // moment it is built, so a later settings change needs a new client.
        WidgetPreferences.fillConfig(server, context);
        return server;
    }

    /** The id of the server's variable that asks for a wake-up. */
    public static int getWakeUpValue(int defValue) {
        return WidgetPreferences.getIntPref(WidgetPreferences.PREFIX + "WakeUpValue", defValue);
    }

    /** The id of the server's variable that holds this device's battery level. */
    public static int getDeviceId(int defValue) {
        return WidgetPreferences.getIntPref(WidgetPreferences.PREFIX + "DeviceId", defValue);
    }

    /** In seconds. */
    public static int getTimerInterval(int defValue) {
        return WidgetPreferences.getIntPref(WidgetPreferences.PREFIX + "TimerInterval", defValue);
    }

    /** In milliseconds since the epoch; 0 when the app was never woken. */
    public static double getLastWakeUp() {
        return WidgetPreferences.getDoublePref(WidgetPreferences.PREFIX + "LastWakeUp", 0);
    }

    public static void setLastWakeUp(double lastWakeUp) {
        // Stored as a long, so any fraction of a millisecond is cut off; commit() writes
        // synchronously, so the value is saved before this returns.
        prefs.edit().putLong(WidgetPreferences.PREFIX + "LastWakeUp", (long) lastWakeUp).commit();
    }
}
