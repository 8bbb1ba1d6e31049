/*
 * Robolectric tests of the splash timing and of where ad frames land. PrivacyLoadingActivity must
 * start MainActivity exactly once in each case: after 3000 ms of idle main looper, at once on a
 * tap of cx or fe, never after back, and only once across a recreate. "Nothing more started" is
 * checked with peekNextStartedActivity, which leaves the queue untouched, unlike
 * getNextStartedActivity.
 */
package com.taldeno.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.cprivacysolutions.flashlight.R;
import com.taldeno.flashlight.servicecprivacy.TaldeNoPhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash, and the ad frames in their containers. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final AppHost host = new AppHost(true, "{}");

    @Test
    public void splashOpensMainAfterThreeSeconds() {
        PrivacyLoadingActivity splash = host.launch(PrivacyLoadingActivity.class, null);
        // 2900 ms is just short of the delay, and the extra 100 ms reaches exactly 3000 ms,
        // pinning the threshold at three seconds.
        host.idle(2900);
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        host.idle(100);
        host.follow(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTapOpensMainAtOnceAndOnlyOnce() {
        for (int id : new int[]{R.id.cx, R.id.fe}) {
            PrivacyLoadingActivity splash = host.launch(PrivacyLoadingActivity.class, null);
            host.click(splash.findViewById(id));
            host.follow(MainActivity.class);
            // After a tap, idling the full delay must not start MainActivity a second time, so the
            // timed start has to be cancelled or skipped.
            host.idle(3000);
            assertNull(shadowOf(host.app).peekNextStartedActivity());
        }
    }

    @Test
    public void backDuringTheSplashOpensNothingAndARotationOpensMainOnce() {
        // Back before the delay ends must drop the pending start.
        host.launch(PrivacyLoadingActivity.class, null).onBackPressed();
        host.idle(3000);
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        host.launch(PrivacyLoadingActivity.class, null);
        // recreate() destroys and rebuilds the activity. Only one MainActivity may follow, so the
        // destroyed instance's timer must not fire as well.
        host.last.recreate();
        host.idle(3000);
        host.follow(MainActivity.class);
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void lightOnAtStartSettingReachesTheService() {
        // With lightIsOn never saved, the splash turns the torch on. Once false is saved, a new
        // splash turns it off and leaves the service flag false.
        host.launch(PrivacyLoadingActivity.class, null);
        assertTrue(host.torchOn());
        host.prefs().edit().putBoolean("lightIsOn", false).commit();
        host.launch(PrivacyLoadingActivity.class, null);
        assertFalse(host.torchOn());
        assertFalse(TaldeNoPhoneCallService.isLightOn);
    }

    /**
     * A placed frame is a visible container holding exactly one child, the view returned for that
     * placement.
     */
    private static void assertFrame(ViewGroup container) {
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void eachAdFrameLandsInItsContainer() {
        PrivacyLoadingActivity splash = host.launch(PrivacyLoadingActivity.class, null);
        assertFrame(splash.findViewById(R.id.d0));
        // On the splash, fe is shown and fd stays hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.fe).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.fd).getVisibility());
        assertFrame(host.launch(MainActivity.class, null).findViewById(R.id.et));
        assertFrame(host.launch(SettingPrivacyActivity.class, null).findViewById(R.id.e1));
        assertFrame(host.launch(PhoneCallFlashSettingActivity.class, null).findViewById(R.id.bt));
    }
}
