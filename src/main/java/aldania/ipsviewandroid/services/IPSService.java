/*
 * Runs a foreground Android service that polls a server on a fixed-rate timer while holding a CPU
 * wake lock. onCreate loads preferences, builds the static server client, posts an ongoing
 * notification and takes the wake lock. onStartCommand (re)schedules the timer. Each tick checks
 * connectivity, asks the server whether to wake the app, and pushes the device battery level when
 * it differs from the server's. A wake-up lights the screen, launches MainActivity at most once
 * per minute and cancels the timer; the server client must exist before any tick, which the
 * onCreate-before-onStartCommand lifecycle order ensures.
 */
package aldania.ipsviewandroid.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import aldania.ipsviewandroid.MainActivity;
import aldania.ipsviewandroid.R;
import logging.Logger;
import aldania.ipsviewandroid.services.server.ServerClient;
import aldania.ipsviewandroid.services.util.BatteryLevel;
import aldania.ipsviewandroid.services.util.Prefs;

import java.util.Timer;
import java.util.TimerTask;

public class IPSService extends Service {

  private static final String _TAG = "IPSService";

  /**
   * Acquired in onCreate without a timeout and held until onDestroy releases it.
   */
  protected PowerManager.WakeLock wakeLock;

  private static ServerClient server;
  /**
   * Replaced in onStartCommand; cancelled by a wake-up or by onDestroy.
   */
  private Timer timer = new Timer();
  /**
   * Used only in log messages.
   */
  private int tickCount = 0;

  //******************************************************************************************************************
  // CheckWakeUp if the Sever requested a Wakeup
  //******************************************************************************************************************
  private void checkWakeUp() {
    // -1 is passed on when no value is stored.
    int wakeUpVal = Prefs.getWakeUpValue(-1);
    boolean wakeUpNow = server.isWakeUpRequested(wakeUpVal);

    // Checked after the call, so a failed request discards wakeUpNow rather than acting on it.
    if (!server.isLastRequestOk()) {
      Logger.error(_TAG, "Error while requesting WakeUp Value: " + server.getLastError());
      return;
    }

    if (wakeUpNow) wakeUpApp();
  }

  //******************************************************************************************************************
  // createNotificationChannel
  //******************************************************************************************************************
  @RequiresApi(Build.VERSION_CODES.O)
  private String createNotificationChannel(NotificationManager notificationManager) {
    String channelId = "ipsviewservice";
    String channelName = "IPSView Service";
    int channelImportance = NotificationManager.IMPORTANCE_HIGH;

    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
    // The channel is built with high importance but lowered to none before being registered, so
    // the registered channel uses none.
    notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

    notificationManager.createNotificationChannel(notificationChannel);
    // The returned id ties the service notification built in onCreate to this channel.
    return channelId;
  }

  /**
   * Runs on the Timer's background thread, not the main thread.
   */
  private void onTimerTick() {
    tickCount++;

    Logger.info(_TAG, "onTimerTick: Service Timer doing work " + tickCount + ".");

    // Offline ticks still increment tickCount but skip both server calls.
    if (!server.isOnline(getApplicationContext())) {
      Logger.info(_TAG, "onTimerTick: Service Timer doing work, but Device NOT online " + tickCount + ".");
      return;
    }

    checkWakeUp();

    reportBatteryLevel();
  }

  //******************************************************************************************************************
  // Send the actual Battery Level to the Server
  //******************************************************************************************************************
  private void reportBatteryLevel() {
    int deviceId = Prefs.getDeviceId(-1);
    // Ids below 10000, including the -1 default when none is stored, skip reporting.
    if (deviceId<10000) return;

    int batteryLevel_Ips = server.getBatteryLevel(deviceId);
    int batteryLevel_and = BatteryLevel.getLevel(getApplicationContext());
    // The server is written only on a mismatch, e.g. server 80 and device 78 sends 78, while equal
    // values send nothing.
    if (batteryLevel_Ips != batteryLevel_and){
      server.setBatteryLevel(deviceId, batteryLevel_and);
      if (!server.isLastRequestOk()) {
        Logger.error(_TAG, "Error while set BatteryLevel on Server: " + server.getLastError());
      }
    }
  }

  //******************************************************************************************************************************
  // wakeUpApp
  //******************************************************************************************************************************
  @SuppressLint("InvalidWakeLockTag")
  private void wakeUpApp() {
    double timestampNow = System.currentTimeMillis();

    // With a last wake-up at 1,000,000 ms and now 1,050,000, 1,060,000 > 1,050,000 so it returns;
    // from 1,060,001 onward it proceeds.
    if (Prefs.getLastWakeUp() + (1000 * 60) > timestampNow) {
      // Just wake up once in 1 minute
      Logger.info(_TAG, "onTimerTick: WakeupAppFromBackgroundService already fired (last 60 Secs) ...");
      return;
    }

    Logger.info(_TAG, "onTimerTick: WakeupAppFromBackgroundService fired ...");

    // WakeLock: Turn the screen on
    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire and ON_AFTER_RELEASE keeps it on
    // briefly after release, so acquiring and releasing at once is enough.
    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TempWakeLock");
    wakeLock.acquire();
    wakeLock.release();

    // Stored only after a real wake-up, so suppressed attempts don't extend the one-minute window.
    Prefs.setLastWakeUp(timestampNow);

    // Now start the Main Activity and wake up the device
    Logger.info(_TAG, "Start MainActivity");
    Intent it = new Intent(getApplicationContext(), MainActivity.class);
    // NEW_TASK is required to start an activity from a non-activity context.
    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    getApplicationContext().startActivity(it);

    // No further ticks run until a new onStartCommand schedules a fresh timer.
    if (timer != null) timer.cancel();
  }

  //******************************************************************************************************************************
  // onBind
  //******************************************************************************************************************************
  @Override
  public IBinder onBind(Intent intent) {
    // Only started, never bound.
    return null;
  }

  //******************************************************************************************************************************
  // onCreate
  //******************************************************************************************************************************
  @Override
  @SuppressLint("InvalidWakeLockTag")
  public void onCreate() {
    super.onCreate();

    Logger.info(_TAG, "onCreate: Service Started.");

    // Allow Network Requests in Main Thread
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
    // The policy applies to the thread running onCreate, the main thread.
    StrictMode.setThreadPolicy(policy);

    Prefs.init(getApplicationContext());
    server = Prefs.getServerClient(this);

    String CHANNEL_ID = "";
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CHANNEL_ID = createNotificationChannel(notificationManager);
    }

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

    notificationBuilder.setOngoing(true);
    notificationBuilder.setSmallIcon(R.drawable.ic_ipsview_notify);
    notificationBuilder.setPriority(Notification.PRIORITY_MIN);
    notificationBuilder.setCategory("service");

    // The ongoing notification keeps the service in the foreground; 101 is its notification id.
    startForeground(101, notificationBuilder.build());

    // WakeLock: Keep the CPU running while the service lives
    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
    wakeLock.acquire();
  }

  //******************************************************************************************************************************
  // onDestroy
  //******************************************************************************************************************************
  @Override
  public void onDestroy() {
    super.onDestroy();

    // Stops ticks before the wake lock is released.
    if (timer != null) timer.cancel();

    Logger.info(_TAG, "onDestroy: Service Stopped.");

    wakeLock.release();
  }

  //******************************************************************************************************************************
  // onStartCommand
  //******************************************************************************************************************************
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.info(_TAG, "onStartCommand: Received start id " + startId + ": " + intent);

    long interval = 10000;
    // The preference is in seconds, e.g. 30 gives 30000 ms; 0 or the -1 default keeps 10 seconds.
    if (Prefs.getTimerInterval(-1) > 0) interval = Prefs.getTimerInterval(-1) * 1000;

    Logger.info(_TAG, "timer.scheduleAtFixedRate: " + interval);
    // A repeated start command would otherwise stack timers; a cancelled Timer can't be
    // rescheduled, hence the new instance.
    if (timer != null) timer.cancel();
    timer = new Timer();
    // A delay of 0 runs the first tick immediately, then every interval at a fixed rate.
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        onTimerTick();
      }
    }, 0, interval);

    // If the system kills the service it recreates it and calls onStartCommand again, possibly
    // with a null intent, which reschedules the timer.
    return START_STICKY;
  }
}
