/*
 * End-to-end Robolectric tests of the home-screen widget. A local HomeServer answers the app's
 * JSON-RPC calls, Robolectric's AppWidgetManager shadow places IPSAppWidgetProvider widgets and
 * keeps the views they draw, and helpers read each cell's text, image and click extras back. setUp
 * starts a fresh server and commits the connection preferences, and tearDown stops the server.
 * Clicks and broadcasts are followed by idling the main looper, so the queued receiver work and
 * redraws finish before the assertions run.
 */
package updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aldania.ipsviewandroid.Connection;
import aldania.ipsviewandroid.R;
import aldania.ipsviewandroid.services.appwidgets.IPSActionBroadcastReceiver;
import aldania.ipsviewandroid.services.appwidgets.IPSAppWidgetProvider;
import app.widget.StorageUtils;
import app.widget.WidgetPreferences;
import homeserver.HomeServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * These are the switch image's colours when off and on; the tests read pixel (0, 0) to tell
     * the two states apart.
     */
    private static final int OFF = Color.rgb(96, 96, 96);
    private static final int ON = Color.rgb(255, 200, 0);

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * setUp replaces the server before each test.
     */
    private HomeServer server;

    @Before
    public void setUp() throws Exception {
        // Placing and clicking a widget read the connection from these preferences, so they are
        // committed for every test; clickWithoutHostOrNetworkIsIgnored alters them and commits
        // them again.
        server = Connection.startServer();
        Connection.preferences(app).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Places a widget on the home screen; the host then asks the provider to draw it. */
    private int place() {
        return shadowOf(manager).createWidget(IPSAppWidgetProvider.class, R.layout.appwidget);
    }

    /** The cell at this index, in the order drawn. */
    private View cell(int appWidgetId, int index) {
        // The drawn widget is a ViewGroup whose direct children are the cells. In the server's
        // view used here, 0 is the switch, 1 the script and 2 refresh.
        return ((ViewGroup) shadowOf(manager).getViewFor(appWidgetId)).getChildAt(index);
    }

    private String text(int appWidgetId, int index) {
        return ((TextView) cell(appWidgetId, index).findViewById(R.id.cell_text)).getText().toString();
    }

    private Bitmap image(int appWidgetId, int index) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) cell(appWidgetId, index).findViewById(R.id.cell_image)).getDrawable();
        // A cell with no image gives null rather than failing the cast.
        return drawable == null ? null : drawable.getBitmap();
    }

    private void click(int appWidgetId, int index) {
        cell(appWidgetId, index).performClick();
        // Idling runs the broadcast that the click sends, and the redraw that follows, before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's view, with its switch renamed. */
    private void renameSwitch(String text) throws Exception {
        // Media 56789 is taken from the server data file, with 'Light' replaced, so the next
        // redraw that fetches this media shows the new text.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json"))));
        server.setMedia(56789, data.getJSONObject("media").getJSONObject("56789").toString().replace("Light", text));
    }

    @Test
    public void placedWidgetIsDrawnFromTheServersView() {
        int id = place();

        // The view has three cells: 'Light', 'All off' and 'Refresh'.
        assertEquals(3, ((ViewGroup) shadowOf(manager).getViewFor(id)).getChildCount());
        assertEquals("Light", text(id, 0));
        assertEquals("All off", text(id, 1));
        assertEquals("Refresh", text(id, 2));
        TextView light = cell(id, 0).findViewById(R.id.cell_text);
        // 14 sp is converted to pixels with the display metrics, so the check holds whatever
        // density Robolectric uses.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, app.getResources().getDisplayMetrics()),
                light.getTextSize(), 0.01);
        // The switch cell's background is the opaque colour (0, 70, 140), and its image is 32 wide
        // and drawn in the OFF colour.
        assertEquals(Color.argb(255, 0, 70, 140), ((ColorDrawable) cell(id, 0).getBackground()).getColor());
        assertEquals(32, image(id, 0).getWidth());
        assertEquals(OFF, image(id, 0).getPixel(0, 0));
        assertEquals(16, image(id, 1).getWidth());
        assertNull(image(id, 2));
        // Drawing also stores the three widgets and sets a last-update time for connection 1.
        assertEquals(3, StorageUtils.readAppWidgets(app).size());
        assertTrue(WidgetPreferences.getLastUpdate(1) > 0);

        // There is no idle after this click, so the broadcast is only queued and its extras can be
        // read before any receiver handles it. The script cell sends control type 3, position 1,
        // widget index 0, script 45678, and the widget id under both WIDGETID and
        // EXTRA_APPWIDGET_ID.
        cell(id, 1).performClick();
        Bundle extras = shadowOf(app).getBroadcastIntents().get(0).getExtras();
        assertEquals(3, extras.getInt("CONTROLTYPE"));
        assertEquals(1, extras.getInt("POSITION"));
        assertEquals(0, extras.getInt("WIDGETIDX"));
        assertEquals(45678, extras.getInt("ID"));
        assertEquals(id, extras.getInt("WIDGETID"));
        assertEquals(id, extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
    }

    @Test
    public void clickOnSwitchTogglesItsVariableAndImage() {
        int id = place();

        // Each click flips variable 34567 on the server and redraws, so the second click returns
        // it to false and the image to OFF.
        click(id, 0);
        assertEquals(true, server.getVariable(34567));
        assertEquals(ON, image(id, 0).getPixel(0, 0));

        click(id, 0);
        assertEquals(false, server.getVariable(34567));
        assertEquals(OFF, image(id, 0).getPixel(0, 0));
    }

    @Test
    public void clickOnScriptRunsItAsWebFrontThenRedraws() {
        int id = place();

        click(id, 1);

        // The script runs once with SENDER 'WebFront'. The last two requests fetch media 56789 and
        // read variable 34567 again, which shows the widget was redrawn.
        assertEquals(1, server.getScriptRuns().size());
        assertEquals("{\"id\":45678,\"parameters\":{\"SENDER\":\"WebFront\"}}", server.getScriptRuns().get(0).toString());
        List<String> requests = server.getRequests();
        assertEquals(List.of("/api/ IPS_GetMediaContent [56789]", "/api/ GetValue [34567]"),
                requests.subList(requests.size() - 2, requests.size()));
    }

    @Test
    public void refreshRedrawsItsWidgetAllRefreshAndOtherActionsRedrawEvery() throws Exception {
        int first = place();
        int second = place();

        // Each rename is followed by one kind of redraw. A click on the first widget's refresh
        // cell (index 2) redraws only that widget. An ACTION_CLICK broadcast with CONTROLTYPE 7
        // and a REFRESH broadcast redraw both widgets.
        renameSwitch("Lamp");
        click(first, 2);
        assertEquals("Lamp", text(first, 0));
        assertEquals("Light", text(second, 0));

        renameSwitch("Bulb");
        broadcast(new Intent(app, IPSActionBroadcastReceiver.class).setAction("ACTION_CLICK").putExtra("CONTROLTYPE", 7));
        assertEquals("Bulb", text(first, 0));
        assertEquals("Bulb", text(second, 0));

        renameSwitch("Spot");
        broadcast(new Intent(app, IPSActionBroadcastReceiver.class).setAction("REFRESH"));
        assertEquals("Spot", text(first, 0));
        assertEquals("Spot", text(second, 0));
    }

    @Test
    public void clickWithoutHostOrNetworkIsIgnored() {
        int id = place();
        int requests = server.getRequests().size();

        // The first click is made with a blank host. The following commit sets the connection
        // again, so only the missing active network blocks the second click. Neither click reaches
        // the server: the request count and variable 34567 stay unchanged.
        Connection.preferences(app).putString("flutter.1|Host", "").commit();
        click(id, 0);
        Connection.preferences(app).commit();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(id, 0);

        assertEquals(requests, server.getRequests().size());
        assertEquals(false, server.getVariable(34567));
    }

    @Test
    public void withTheServerDownTheStoredViewIsDrawn() {
        place();
        // The first widget has already stored the view, so once the server is stopped the second
        // widget can only be drawn from storage, with the switch still OFF.
        server.stop();

        int id = place();

        assertEquals("Light", text(id, 0));
        assertEquals("Refresh", text(id, 2));
        assertEquals(OFF, image(id, 0).getPixel(0, 0));
    }
}
