/*
 * Reads the widget's connection settings from preferences and turns them into a ZendaNex
 * configuration. init must run before any getter, because all of them go through the static prefs
 * field, which starts null. Per-connection keys have the form flutter.<index>|<name>. fillConfig
 * reads the current connection index once and fetches every setting for that connection.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zendanex.ZendaNex;

public class WidgetPreferences {

    public static final String PREFIX = "flutter.";

    private static SharedPreferences prefs = null;

    /**
     * Uses a different key shape, flutter.AppWidgetLastUpdate|<index>, and passes the index
     * through unchanged, so -1 is not resolved to the current connection here.
     */
    public static double getLastUpdate(int connectionIdx) {
        return getDoublePref(PREFIX + "AppWidgetLastUpdate|" + connectionIdx, 0);
    }

    public static int getAuth(int connectionIdx) {
        return getIntPref(buildKey(connectionIdx, "Auth"), 0);
    }

    public static String getHost(int connectionIdx) {
        return getStringPref(buildKey(connectionIdx, "Host"), "");
    }

    /**
     * Keyed by host and port instead of connection index: host h and port p read
     * flutter.BadCertificateValidated|h:p, so connections with the same host and port share this
     * setting.
     */
    public static boolean isBadCertificateValidated(int connectionIdx) {
        return getBooleanPref(PREFIX + "BadCertificateValidated|" + getHost(connectionIdx) + ":" + getPort(connectionIdx), false);
    }

    /**
     * An index of -1 stands for the current connection. With flutter.ConnectionIdx holding 2,
     * buildKey(-1, "Host") gives flutter.2|Host, and if that index key is absent the index
     * defaults to 1.
     */
    private static String buildKey(int connectionIdx, String key) {
        return PREFIX + (connectionIdx == -1 ? getConnectionIdx() : connectionIdx) + "|" + key;
    }

    public static String getPort(int connectionIdx) {
        return getStringPref(buildKey(connectionIdx, "Port"), "");
    }

    private static boolean getBooleanPref(String prefName, boolean defValue) {
        return prefs.getBoolean(prefName, defValue);
    }

    /**
     * The value is stored as a long, so fractions are lost both ways: setLastUpdate with 1.7
     * stores 1, and this method returns 1.0.
     */
    public static double getDoublePref(String prefName, double defValue) {
        return prefs.getLong(prefName, (long) defValue);
    }

    /**
     * The cast keeps only the low 32 bits of a stored long outside the int range.
     */
    public static int getIntPref(String prefName, int defValue) {
        int result;
        try {
            result = (int) prefs.getLong(prefName, defValue);
        } catch (ClassCastException e) {
                // the value may be stored as int instead of long
                result = prefs.getInt(prefName, defValue);
        }
        return result;
    }

    private static String getStringPref(String prefName, String defValue) {
        return prefs.getString(prefName, defValue);
    }

    public static ZendaNex loadWidgetConfig(Context context) {
        ZendaNex config = new ZendaNex();
        fillConfig(config, context);
        return config;
    }

    public static String getPassword(int connectionIdx) {
        return getStringPref(buildKey(connectionIdx, "Pwd"), "");
    }

    public static boolean isSsl(int connectionIdx) {
        return prefs.getBoolean(buildKey(connectionIdx, "SSL"), false);
    }

    public static int getConnectionIdx() {
        // we will get the current connection idx from the preferences
        return getIntPref(PREFIX + "ConnectionIdx", 1);
    }

    public static String getUser(int connectionIdx) {
        return getStringPref(buildKey(connectionIdx, "User"), "");
    }

    /**
     * Returns -1 when no view id is stored.
     */
    public static int getViewId(int connectionIdx) {
        return getIntPref(buildKey(connectionIdx, "ViewID"), -1);
    }

    public static String getView(int connectionIdx) {
        return getStringPref(buildKey(connectionIdx, "View"), "");
    }

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs = context.getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, and its success value is ignored.
     */
    public static void setLastUpdate(int connectionIdx, double lastUpdate) {
        prefs.edit().putLong(PREFIX + "AppWidgetLastUpdate" + "|" + connectionIdx, (long)lastUpdate).commit();
    }

    /**
     * The index is read once and passed explicitly, so all settings come from the same connection.
     * Only an Auth value of 1 turns on the view proxy.
     */
    public static void fillConfig(ZendaNex config, Context context) {
        int connectionIdx = getConnectionIdx();

        config.setHost(getHost(connectionIdx));
        config.setPort(getPort(connectionIdx));
        config.setUseHttps(isSsl(connectionIdx));
        config.setUseViewProxy(getAuth(connectionIdx) == 1);

        config.setUsername(getUser(connectionIdx));
        config.setPassword(getPassword(connectionIdx));
        config.setView(getView(connectionIdx));
        config.setViewId(getViewId(connectionIdx));
        config.setIgnoreCertErrors(isBadCertificateValidated(connectionIdx));
    }
}
