/*
 * Each test reaches MainActivity through the loading screen with the saved light state off. It
 * then drives the flash by clicks, direct service intents and phone-state broadcasts. Checks cover
 * the shadow camera's torch mode, TaldeNoPhoneCallService.isLightOn and the images MainActivity
 * shows. Time moves only through host.idle, so blink timing is checked to the millisecond against
 * the service's PERIODS.
 */
package com.taldeno.flashlight;

import static com.taldeno.flashlight.AppHost.fullAds;
import static com.taldeno.flashlight.AppHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cprivacysolutions.flashlight.R;
import com.taldeno.flashlight.servicecprivacy.TaldeNoPhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The torch through MainActivity and TaldeNoPhoneCallService: switch, SOS, its broadcasts, the
 * notification and the call flash.
 */
@RunWith(RobolectricTestRunner.class)
public class LightTest {
    private final AppHost host = new AppHost(true, "{}");

    private MainActivity main() {
        // Forces the saved light state off, so MainActivity does not switch the torch on at
        // launch.
        host.prefs().edit().putBoolean("lightIsOn", false).commit();
        host.launch(PrivacyLoadingActivity.class, null);
        // The test expects the loading screen to start MainActivity within 3000 ms.
        host.idle(3000);
        return host.follow(MainActivity.class);
    }

    private void ring(String state) {
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // idle(0) delivers the broadcast and runs anything it posts, without moving the clock.
        host.idle(0);
    }

    @Test
    public void lightSwitchTurnsTheTorchOnAndOff() {
        MainActivity main = main();
        assertFalse(host.torchOn());
        host.click(main.findViewById(R.id.d_));
        assertTrue(host.torchOn());
        // a8 and ak are the images d_ and d7 show while the light is on; a7 and aj below are shown
        // once it is off.
        assertEquals("a8", image(main.findViewById(R.id.d_)));
        assertEquals("ak", image(main.findViewById(R.id.d7)));
        // Starting SOS before switching off checks that d_ also stops blinking and resets d9's
        // text.
        host.click(main.findViewById(R.id.d9));
        host.click(main.findViewById(R.id.d_));
        assertFalse(host.torchOn());
        assertFalse(TaldeNoPhoneCallService.isLightOn);
        assertEquals("a7", image(main.findViewById(R.id.d_)));
        assertEquals("aj", image(main.findViewById(R.id.d7)));
        assertEquals("SOS", ((TextView) main.findViewById(R.id.d9)).getText().toString());
        // Switching off shows exactly one close_flash full ad.
        assertEquals(1, fullAds("close_flash"));
    }

    @Test
    public void sosButtonStepsThroughThreeRatesThenOff() {
        MainActivity main = main();
        TextView sos = main.findViewById(R.id.d9);
        // These are the same periods as the service's PERIODS for SOS states 0 to 2.
        int[] periods = {1000, 500, 200};
        for (int i = 0; i < 3; i++) {
            host.click(sos);
            assertEquals(String.valueOf(i + 1), sos.getText().toString());
            boolean torch = host.torchOn();
            // The torch must hold for the period minus 1 ms and flip exactly at the period. On the
            // second click, for example, it stays for 499 ms and flips at 500.
            host.idle(periods[i] - 1);
            assertEquals(torch, host.torchOn());
            host.idle(1);
            assertNotEquals(torch, host.torchOn());
        }
        // Pausing and resuming must keep the 200 ms blink rather than reset it.
        host.last.pause().resume();
        host.runServices();
        boolean torch = host.torchOn();
        host.idle(200);
        assertNotEquals(torch, host.torchOn());
        host.click(sos);
        assertEquals("SOS", sos.getText().toString());
        // 2000 ms gives any pending blink time to run, and the torch must still be off afterwards.
        host.idle(2000);
        assertFalse(host.torchOn());
        assertFalse(TaldeNoPhoneCallService.isLightOn);
    }

    @Test
    public void lightIconAndSwitchFollowTheServiceBroadcast() {
        MainActivity main = main();
        // Starting the service directly, without a click in MainActivity, checks that the screen
        // follows the "com.light.on.off" broadcast.
        host.app.startService(new Intent(host.app, TaldeNoPhoneCallService.class).putExtra("lightIsOn", 1));
        host.runServices();
        assertEquals("r", image(main.findViewById(R.id.light)));
        host.app.startService(new Intent(host.app, TaldeNoPhoneCallService.class).putExtra("lightIsOn", 0));
        host.runServices();
        assertEquals("q", image(main.findViewById(R.id.light)));
        // After d_ turns the torch on, an off command from outside must also reset d_, so the next
        // click turns the light on again instead of off.
        host.click(main.findViewById(R.id.d_));
        host.app.startService(new Intent(host.app, TaldeNoPhoneCallService.class).putExtra("lightIsOn", 0));
        host.runServices();
        assertEquals("a7", image(main.findViewById(R.id.d_)));
        host.click(main.findViewById(R.id.d_));
        assertTrue(host.torchOn());
    }

    @Test
    public void notificationOpensMainWithTheLightOnOnce() {
        main();
        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        // The service posts its ongoing notification in onCreate, since isNotifiOpen defaults to
        // true.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("isNotifiToMain", false));
        // Launching with isNotifiToMain switches the torch on.
        MainActivity main = host.launch(MainActivity.class, open);
        assertTrue(host.torchOn());
        host.click(main.findViewById(R.id.d_));
        // After the user turns the light off, a pause and resume must not switch it on again from
        // the same intent.
        host.last.pause().resume();
        host.runServices();
        assertFalse(host.torchOn());

        SettingPrivacyActivity settings = host.launch(SettingPrivacyActivity.class, null);
        // The test expects dq to toggle the notification: gone after the first click, back after
        // the second.
        host.click(settings.findViewById(R.id.dq));
        host.idle(0);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        host.click(settings.findViewById(R.id.dq));
        host.idle(0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void ringingBlinksAtTheSavedTypeUntilItStopsThenRestores() {
        MainActivity main = main();
        host.click(main.findViewById(R.id.d_));
        // Fast is PERIODS[2], a 200 ms period.
        host.prefs().edit().putString("type", "Fast").commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        boolean torch = host.torchOn();
        host.idle(200);
        assertNotEquals(torch, host.torchOn());
        // With "time" unset, the call flash has no timeout, so it is still blinking after a
        // minute.
        host.idle(60000);
        assertTrue(TaldeNoPhoneCallService.isLightOn);
        // The idle state ends the flash and restores the steady light, which then stays on.
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(host.torchOn());
        host.idle(1000);
        assertTrue(host.torchOn());
    }

    @Test
    public void callFlashEndsAfterTheSavedTime() {
        main();
        // Five seconds, so endFlash runs at 5000 ms and restores the off mode.
        host.prefs().edit().putString("time", "5").commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(TaldeNoPhoneCallService.isLightOn);
        host.idle(5000);
        assertFalse(TaldeNoPhoneCallService.isLightOn);
        assertFalse(host.torchOn());
    }

    @Test
    public void noCallFlashWithTheSwitchOffOrTheBatteryLow() {
        main();
        host.prefs().edit().putBoolean("isCallSwitch", false).commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(TaldeNoPhoneCallService.isLightOn);

        // A level of 29 is below the minimum of 30, so the power check blocks the flash.
        host.prefs().edit().putBoolean("isCallSwitch", true).putString("power", "30").commit();
        shadowOf(host.app.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 29);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(TaldeNoPhoneCallService.isLightOn);

        // With power control off, the battery level no longer matters.
        host.prefs().edit().putBoolean("isPowerControl", false).commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(TaldeNoPhoneCallService.isLightOn);
    }

    @Test
    public void withoutACameraNothingIsSwitchedAndNothingCrashes() {
        // No camera is added, so cameraId stays null and setTorch only broadcasts.
        AppHost bare = new AppHost(false, "{}");
        bare.app.startService(new Intent(bare.app, TaldeNoPhoneCallService.class).putExtra("lightIsOn", 1));
        bare.runServices();
        // The mode is still set, so the flag follows the command even without hardware.
        assertTrue(TaldeNoPhoneCallService.isLightOn);
    }
}
