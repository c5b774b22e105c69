/*
 * Shared setup for the host side; startServer must run before preferences so that the port written
 * there is the one the server listens on.
 */
package aldania.ipsviewandroid;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.file.Paths;

import homeserver.HomeServer;

/** The host's part: the server stand-in with its data file, and the preferences the Flutter side writes. */
public final class Connection {

    public static HomeServer startServer() throws Exception {
        HomeServer server = HomeServer.load(Paths.get("stubs/server-data.json"));
        // The returned port is kept in the static field, so calling preferences before this would
        // write "0".
        port = server.start(0);
        return server;
    }

    private static int port;

    /** The connection to the stand-in, as the Flutter side writes it (ints as longs); commit() it. */
    public static SharedPreferences.Editor preferences(Context context) {
        // The keys under 1| belong to connection 1, the one ConnectionIdx selects. TimerInterval 1
        // second becomes the 1000 ms schedule the service tests expect. The editor is returned
        // uncommitted so tests can change or remove keys first.
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putLong("flutter.ConnectionIdx", 1)
                .putString("flutter.1|Host", "127.0.0.1")
                .putString("flutter.1|Port", String.valueOf(port))
                .putString("flutter.1|User", "admin")
                .putString("flutter.1|Pwd", "secret")
                .putString("flutter.1|View", "Home")
                .putLong("flutter.1|ViewID", 56789)
                .putLong("flutter.WakeUpValue", 12345)
                .putLong("flutter.DeviceId", 23456)
                .putLong("flutter.TimerInterval", 1);
    }
}
