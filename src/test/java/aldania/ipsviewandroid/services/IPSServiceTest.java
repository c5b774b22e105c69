/*
 * Drives IPSService through Robolectric against a local server. Each test starts the service the
 * way the host does, waits on log lines or on the server's recorded requests, and then checks what
 * the ticks did. setUp commits the preferences only after the server has started, so they hold its
 * port, and tearDown stops the service before the server so that no tick is left in the middle of
 * a request.
 */
package aldania.ipsviewandroid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import aldania.ipsviewandroid.Connection;
import aldania.ipsviewandroid.MainActivity;
import homeserver.HomeServer;

@RunWith(RobolectricTestRunner.class)
public class IPSServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeServer server;
    private ServiceController<IPSService> service;

    @Before
    public void setUp() throws Exception {
        server = Connection.startServer();
        Connection.preferences(app).commit();
        // the device's battery, as the system tells it
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void tearDown() throws Exception {
        // stop returns at once when a test has already stopped the service.
        stop();
        server.stop();
    }

    /** Starts the service as the host does. */
    private void start() {
        service = Robolectric.buildService(IPSService.class, new Intent(app, IPSService.class)).create().startCommand(0, 1);
    }

    /** Destroys the service and waits for its timer's last tick to end. */
    private void stop() throws InterruptedException {
        if (service == null) return;
        service.destroy();
        service = null;
        awaitTimersEnded();
    }

    /** A timer's thread ends once it is cancelled and its tick has ended. */
    private static void awaitTimersEnded() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-0, Timer-1 and so on; each join waits at
            // most 10 seconds, so a hung tick slows the test instead of blocking it forever.
            if (thread.getName().startsWith("Timer-")) thread.join(10000);
        }
    }

    /** Tick n starts only after tick n - 1 has ended. */
    private static void awaitTick(int n) throws InterruptedException {
        // Matching the number together with the dot means that waiting for tick 1 does not match
        // tick 12.
        await(() -> logged("Service Timer doing work " + n + "."));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 200 rounds, about 10 seconds, then checks once more so that
        // a condition met during the last sleep still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static boolean logged(String text) {
        // ShadowLog keeps every line logged during the test, including the lines from an earlier
        // service run.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startRunsInForegroundHoldingAWakeLockUntilDestroyed() throws Exception {
        start();
        IPSService running = service.get();

        Notification notification = shadowOf(running).getLastForegroundNotification();
        // Id 101, the channel and the ongoing flag identify the service's foreground notification.
        assertEquals(101, shadowOf(running).getLastForegroundNotificationId());
        assertEquals("ipsviewservice", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(running.wakeLock.isHeld());
        // TimerInterval 1 from Connection is in seconds and becomes a 1000 ms period.
        assertTrue(logged("timer.scheduleAtFixedRate: 1000"));

        stop();
        // Checked on the instance kept before stop, because stop clears the controller.
        assertFalse(running.wakeLock.isHeld());
    }

    @Test
    public void timerIntervalDefaultsToTenSeconds() {
        // Without the key the service falls back to 10 seconds, which is logged as 10000 ms.
        Connection.preferences(app).remove("flutter.TimerInterval").commit();
        start();

        assertTrue(logged("timer.scheduleAtFixedRate: 10000"));
    }

    @Test
    public void wakeUpRequestStartsMainActivityOnceAMinute() throws Exception {
        start();
        // peek leaves the intent queued, so the get below still finds it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the wake-up stopped the timer; a new start ticks again, within the minute
        awaitTimersEnded();
        // Start id 2 stands for a second start request from the host.
        service.startCommand(0, 2);
        awaitTick(3);
        // The repeated wake-up is recognised and logged, and no second activity starts.
        assertTrue(logged("already fired"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineTickMakesNoRequest() throws Exception {
        // With no active network, isNetworkAvailable is false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        awaitTick(2);

        assertTrue(logged("Device NOT online"));
        // The server recorded no request at all.
        assertEquals(List.of(), server.getRequests());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedWakeUpRequestIsLoggedAndWakesNothing() throws Exception {
        // Only the password differs, so the server answers HTTP 401 and call records that as the
        // wake-up error.
        Connection.preferences(app).putString("flutter.1|Pwd", "wrong").commit();
        start();
        awaitTick(2);
        assertTrue(logged("Error while requesting WakeUp Value: IOException: HTTP 401"));
        stop();

        // This time the server answers with a JSON-RPC error, and call turns its message into the
        // IOException text checked below.
        Connection.preferences(app).putLong("flutter.WakeUpValue", 99).commit();
        start();
        // The first run's log lines are still held, so waiting for a later tick number stops those
        // old lines from ending the wait early.
        awaitTick(4);
        assertTrue(logged("Error while requesting WakeUp Value: IOException: Variable #99 does not exist"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batteryLevelIsWrittenWhenItDiffersFromTheServers() throws Exception {
        // False keeps the wake-up from stopping the timer, so the service goes on ticking.
        server.setVariable(12345, false);
        start();
        awaitTick(3);

        List<String> writes = server.getRequests().stream().filter(r -> r.contains("SetValue")).collect(Collectors.toList());
        // There is exactly one write in three ticks: once the server holds 57, later ticks find no
        // difference and write nothing.
        assertEquals(List.of("/api/ SetValue [23456,57]"), writes);
        assertEquals(57, server.getVariable(23456));
    }

    @Test
    public void noBatteryLevelForADeviceIdUnder10000() throws Exception {
        server.setVariable(12345, false);
        Connection.preferences(app).putLong("flutter.DeviceId", 9999).commit();
        start();
        awaitTick(2);

        // A non-empty list shows the ticks reached the server, so the allMatch below cannot pass
        // on an empty list.
        assertFalse(server.getRequests().isEmpty());
        // Every request is the wake-up read, so the battery variable is neither read nor written.
        assertTrue(server.getRequests().stream().allMatch(r -> r.equals("/api/ GetValue [12345]")));
    }
}
