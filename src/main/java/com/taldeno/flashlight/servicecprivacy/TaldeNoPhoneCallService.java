/*
 * Drives the flash through one integer mode: -1 for off, 0 for steady, or a positive blink period
 * in ms that the blink runnable posts itself again with on the main handler. Start intents
 * carrying "lightIsOn" set the mode directly. A ringing broadcast or EXTRA_NOTIFI_FLASH starts a
 * flash instead: it saves the current mode in modeBeforeFlash and blinks at the saved "type" rate,
 * and endFlash restores that mode on timeout or on any other phone state. Every torch change goes
 * through setTorch, which also broadcasts the state, and a "com.close.notifi" broadcast re-reads
 * whether the ongoing notification should show.
 */
package com.taldeno.flashlight.servicecprivacy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cprivacysolutions.flashlight.R;
import com.taldeno.flashlight.MainActivity;

import java.util.Arrays;

/**
 * Owns the torch: steady light, SOS blinking, the call flash and the notification reminder's
 * flash. Sends "com.light.on.off" on every change of the torch and keeps the app's notification.
 */
public class TaldeNoPhoneCallService extends Service {
    /** True while the light is on or blinking. */
    public static boolean isLightOn;
    /** Blink periods in ms of the Slow, Normal and Fast rates: SOS states 0 to 2 and the call-flash types. */
    static final int[] PERIODS = {1000, 500, 200};
    /**
     * The order matches PERIODS, so a "type" preference's index here picks its period there.
     */
    static final String[] TYPES = {"Slow", "Normal", "Fast"};
    private static final String CHANNEL = "flashlight";
    private static final int NOTIFICATION_ID = 1;
    /** Blinks the torch at the saved call-flash type's rate for 5 s; sent by the notification listener. */
    public static final String EXTRA_NOTIFI_FLASH = "notifi_flash";

    private final Handler handler = new Handler();
    private SharedPreferences prefs;
    private CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn;
    /** -1 off, 0 steady, above 0 blinking at that period. */
    private int mode = -1;
    /** The mode to return to when a flash ends; flashing while it is set. */
    private Integer modeBeforeFlash;

    /**
     * Toggles the torch and posts itself again after mode ms. setMode removes it before any mode
     * change, so at most one chain runs at a time.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setTorch(!torchOn);
            handler.postDelayed(this, mode);
        }
    };

    private final Runnable endFlash = new Runnable() {
        @Override
        public void run() {
            // This is null when no flash is active, so a second run, or a stop with no flash
            // going, changes nothing.
            if (modeBeforeFlash != null) {
                int previous = modeBeforeFlash;
                // Cleared before restoring, so a later flash saves the mode it finds then rather
                // than this one.
                modeBeforeFlash = null;
                setMode(previous);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.close.notifi".equals(intent.getAction())) {
                updateNotification();
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                if (callFlashAllowed()) {
                    // "time" is in seconds. The default "0" gives flash(0), which blinks until the
                    // phone leaves the ringing state.
                    flash(Integer.parseInt(prefs.getString("time", "0")) * 1000);
                }
            } else {
                // Any phone state other than ringing ends the call flash at once. The pending
                // timeout is dropped so it cannot end a later flash early.
                handler.removeCallbacks(endFlash);
                endFlash.run();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // The first camera that reports a flash unit is used. If there is none, or the query
            // throws, cameraId stays null and setTorch only broadcasts.
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (Exception e) {
            Log.w("TaldeNoPhoneCallService", "no camera", e);
        }
        IntentFilter filter = new IntentFilter("com.close.notifi");
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
        // The notification is posted at creation, so it exists as soon as the service runs,
        // provided "isNotifiOpen" allows it.
        updateNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service, hence the null checks.
        if (intent != null && intent.hasExtra("lightIsOn")) {
            // An explicit switch or SOS command takes precedence over a running flash. Its timeout
            // is dropped and the saved mode forgotten, so endFlash will not restore the old state
            // over this one.
            handler.removeCallbacks(endFlash);
            modeBeforeFlash = null;
            if (intent.getIntExtra("lightIsOn", 0) != 1) {
                setMode(-1);
            } else {
                int sos = intent.getIntExtra("sos_state", -1);
                // sos_state 0, 1 or 2 picks blinking at 1000, 500 or 200 ms. A missing value
                // (default -1) or one out of range gives steady light.
                setMode(sos >= 0 && sos < PERIODS.length ? PERIODS[sos] : 0);
            }
        }
        if (intent != null && intent.getBooleanExtra(EXTRA_NOTIFI_FLASH, false)) {
            flash(5000);
        }
        return START_STICKY;
    }

    /** Blinks at the saved type's rate for ms (0: until stopped), then returns to the mode before. */
    private void flash(int ms) {
        if (modeBeforeFlash == null) {
            // Only the first of overlapping flashes saves the mode. A notification flash during a
            // call flash therefore still returns to the mode from before the call.
            modeBeforeFlash = mode;
        }
        // indexOf gives -1 for an unknown type, and max turns that into 0, the Slow rate of 1000
        // ms. "Fast" gives index 2 and a 200 ms period.
        setMode(PERIODS[Math.max(0, Arrays.asList(TYPES).indexOf(prefs.getString("type", "Normal")))]);
        // A new flash replaces the old timeout, so the latest duration counts.
        handler.removeCallbacks(endFlash);
        if (ms > 0) {
            handler.postDelayed(endFlash, ms);
        }
    }

    private boolean callFlashAllowed() {
        // "power" works as a minimum battery percentage, and 0 turns the check off.
        int power = Integer.parseInt(prefs.getString("power", "0"));
        int level = ((BatteryManager) getSystemService(BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // For example, power "30" with the battery at 29 blocks the flash unless "isPowerControl"
        // is false.
        return prefs.getBoolean("isCallSwitch", true)
                && (!prefs.getBoolean("isPowerControl", true) || power == 0 || level >= power);
    }

    private void setMode(int newMode) {
        handler.removeCallbacks(blink);
        mode = newMode;
        // True for steady light and blinking alike, including while the torch is briefly off
        // between blinks.
        isLightOn = newMode >= 0;
        if (newMode > 0) {
            // Starting from false makes the first blink.run() switch the torch on at once; after
            // that it flips every newMode ms.
            torchOn = false;
            blink.run();
        } else {
            setTorch(newMode == 0);
        }
    }

    private void setTorch(boolean on) {
        torchOn = on;
        if (cameraId != null) {
            try {
                cameraManager.setTorchMode(cameraId, on);
            } catch (Exception e) {
                Log.w("TaldeNoPhoneCallService", "torch", e);
            }
        }
        // The broadcast is sent even without a camera, so receivers of "com.light.on.off" track
        // the state either way. While blinking it fires on every toggle.
        sendBroadcast(new Intent("com.light.on.off").putExtra("isOn", on));
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With the switch off, the existing notification is cancelled instead of a new one being
        // posted.
        if (!prefs.getBoolean("isNotifiOpen", true)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0 on.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, MainActivity.class).putExtra("isNotifiToMain", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.r)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Drops the blink and endFlash runnables, so neither touches the torch after the service
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
