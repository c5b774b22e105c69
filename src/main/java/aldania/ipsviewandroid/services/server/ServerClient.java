/*
 * Connects the background service to the home-automation server. Each method makes one request or
 * reads the failure state left by the latest request, so isLastRequestOk and getLastError must be
 * read right after the call they report on.
 */
package aldania.ipsviewandroid.services.server;

import android.content.Context;

import zendanex.ZendaNex;

/** The background service's calls to the home-automation server. */
public class ServerClient extends ZendaNex {

    public boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean isWakeUpRequested(int id) {
        // A failed request or any value other than a JSON true reads as false.
        return getBooleanValue(id);
    }

    /** The level held in the server's variable, -1 when it can't be read. */
    public int getBatteryLevel(int id) {
        Object level = call("GetValue", id);
        return level instanceof Number ? ((Number) level).intValue() : -1;
    }

    public void setBatteryLevel(int id, int level) {
        call("SetValue", id, level);
    }

    public boolean isLastRequestOk() {
        return lastError == null;
    }

    public String getLastError() {
        return lastError;
    }
}
