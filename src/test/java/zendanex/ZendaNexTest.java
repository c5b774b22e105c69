/*
 * Tests the two server clients against a local HomeServer: ZendaNex, built by
 * WidgetPreferences.loadWidgetConfig, and ServerClient, taken from Prefs. The tests check which
 * path and JSON-RPC method each call sends, and that a failed request is kept as the last error
 * rather than thrown.
 */
package zendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aldania.ipsviewandroid.Connection;
import aldania.ipsviewandroid.services.server.ServerClient;
import aldania.ipsviewandroid.services.util.Prefs;
import app.widget.WidgetPreferences;
import homeserver.HomeServer;

@RunWith(RobolectricTestRunner.class)
public class ZendaNexTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HomeServer server;

    @Before
    public void setUp() throws Exception {
        server = Connection.startServer();
        WidgetPreferences.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsGoToTheApiOrTheViewProxyWithBasicAuth() {
        Connection.preferences(context).commit();
        // With the plain preferences, requests go to /api/. After Auth 1 and a view name are
        // committed, a newly built client sends RequestAction through /proxy/ with the view name
        // form-encoded ('Top floor' becomes Top+floor) and viewid 56789.
        ZendaNex api = WidgetPreferences.loadWidgetConfig(context);
        assertTrue(api.getBooleanValue(12345));
        // The ACTION/'off' pair is sent after SENDER in the script's parameter object, as the
        // logged request shows.
        assertEquals("All lights are off", api.runScriptAndWait(45678, "WebFront", "ACTION", "off", null, 1));

        Connection.preferences(context).putLong("flutter.1|Auth", 1).putString("flutter.1|View", "Top floor").commit();
        WidgetPreferences.loadWidgetConfig(context).requestAction(34567, true);

        assertEquals(List.of(
                "/api/ GetValue [12345]",
                "/api/ IPS_RunScriptWaitEx [45678,{\"SENDER\":\"WebFront\",\"ACTION\":\"off\"}]",
                "/proxy/?view=Top+floor&viewid=56789 RequestAction [34567,true]"), server.getRequests());
        assertEquals(true, server.getVariable(34567));
    }

    @Test
    public void failedRequestsAreRememberedNotThrown() {
        Connection.preferences(context).commit();
        Prefs.init(context);
        ServerClient client = Prefs.getServerClient(context);

        // An unknown variable gives -1 and keeps the server's message with code -32603 as the last
        // error; a known variable gives 50 and marks the request as ok.
        assertEquals(-1, client.getBatteryLevel(99));
        assertEquals("IOException: Variable #99 does not exist (-32603)", client.getLastError());
        assertEquals(50, client.getBatteryLevel(23456));
        assertTrue(client.isLastRequestOk());

        // A wrong password is answered with HTTP 401 and reported as false. Once the server is
        // stopped, media gives null with a ConnectException.
        client.setPassword("wrong");
        assertFalse(client.isWakeUpRequested(12345));
        assertEquals("IOException: HTTP 401 Unauthorized", client.getLastError());

        server.stop();
        assertNull(client.getMediaContent(56789));
        assertTrue(client.getLastError().startsWith("ConnectException"));
    }
}
