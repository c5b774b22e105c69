/*
 * Runs the app end to end inside Robolectric and prints each stage: the server's state before and
 * after, the activity the service started, the drawn widget cells, and the cells again after a
 * click. main runs the single test method through JUnitCore so that it can be started as a
 * program.
 */
package aldania.ipsviewandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import aldania.ipsviewandroid.services.IPSService;
import aldania.ipsviewandroid.services.appwidgets.IPSAppWidgetProvider;
import homeserver.HomeServer;

/**
 * The start, not a test (README: the start command): Robolectric hosts the app, and this does the
 * host's part: the server stand-in up, the preferences the Flutter side writes, the app launched,
 * the background service started, a widget placed and its switch clicked. The log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    public static void main(String[] args) {
        // JUnitCore sets up the Robolectric runner from the class annotation, just as a test run
        // would.
        Result result = new JUnitCore().run(StartExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 on success and 1 on any failure, after each failure's stack trace
        // has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeServer server = Connection.startServer();
        System.out.println("== server stand-in holds: " + server);
        // Committed before anything reads the settings, with the port the server has just taken.
        Connection.preferences(app).commit();
        // A sticky broadcast stays available, so BatteryLevel later reads 57 of 100, which is 57
        // percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));

        System.out.println("== launch MainActivity");
        Robolectric.buildActivity(MainActivity.class).setup();

        System.out.println("== start IPSService, let it tick");
        ServiceController<IPSService> service =
                Robolectric.buildService(IPSService.class, new Intent(app, IPSService.class)).create().startCommand(0, 1);
        // Gives the service's 1-second timer time to tick before its effects are read.
        Thread.sleep(1500);
        // Null when no wake-up was requested; getNextStartedActivity also removes the intent it
        // returns.
        System.out.println("== activity started by the service: " + shadowOf(app).getNextStartedActivity());
        // Destroyed first so that the widget part runs without the service.
        service.destroy();
        System.out.println("== server stand-in holds: " + server);

        System.out.println("== place a home-screen widget");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(IPSAppWidgetProvider.class, R.layout.appwidget);
        // The root view holds the cells as its children, in position order.
        ViewGroup cells = (ViewGroup) widgets.getViewFor(id);
        print(cells);
        System.out.println("== click the switch");
        // Child 0 is the cell with the lowest position; the click fires that cell's PendingIntent
        // broadcast.
        cells.getChildAt(0).performClick();
        // Runs the queued main-thread work, so the broadcast is handled and the widget redrawn
        // before it is printed again.
        shadowOf(Looper.getMainLooper()).idle();
        print((ViewGroup) widgets.getViewFor(id));
        System.out.println("== server stand-in holds: " + server);
        server.stop();
    }

    private static void print(ViewGroup cells) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) cells.getChildAt(i);
            BitmapDrawable image = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.cell_image)).getDrawable();
            // Expects each cell's background to be a ColorDrawable, as setBackgroundColor leaves
            // it; an image is described by its width and by the colour of its top-left pixel in
            // hex.
            System.out.printf("   cell %d: text '%s', background %08x, image %s%n", i,
                    ((TextView) cell.findViewById(R.id.cell_text)).getText(),
                    ((ColorDrawable) cell.getBackground()).getColor(),
                    image == null ? "none" : image.getBitmap().getWidth() + " px of colour "
                            + Integer.toHexString(image.getBitmap().getPixel(0, 0)));
        }
    }
}
