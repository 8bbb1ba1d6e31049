/*
 * Robolectric tests of SettingPrivacyActivity and PhoneCallFlashSettingActivity. Each test taps
 * views by id, checks both what is shown and what lands in the host's preferences, and then
 * relaunches the screen to prove it reads the saved values back. The host's extra data carries
 * cross-promotion lists for the cross_setting and cross_family placements, which the card and list
 * tests read. Images are compared by the name that AppHost.image returns: "f" and "e" are the two
 * switch states, and "aa" is the mark on a picked option.
 */
package com.taldeno.flashlight;

import static com.taldeno.flashlight.AppHost.ads;
import static com.taldeno.flashlight.AppHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cprivacysolutions.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings and call-flash screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppHost host = new AppHost(true, ads("cross_setting", "cross_family"));

    private static String text(Activity activity, int id) {
        // This throws ClassCastException if the view is not a TextView, and NullPointerException
        // if the id is not found in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsTogglesAreSavedAndShownAgain() {
        SettingPrivacyActivity settings = host.launch(SettingPrivacyActivity.class, null);
        // Each pair is {tappable row, its switch image}. All three switches start as "f" and get
        // exactly one tap each.
        int[][] rows = {{R.id.dx, R.id.dz}, {R.id.dn, R.id.dp}, {R.id.dq, R.id.ds}};
        for (int[] row : rows) {
            assertEquals("f", image(settings.findViewById(row[1])));
            host.click(settings.findViewById(row[0]));
        }
        // A default of true makes each check fail if the key was never written, so passing proves
        // that the tap saved false.
        assertFalse(host.prefs().getBoolean("isPowerControl", true));
        assertFalse(host.prefs().getBoolean("lightIsOn", true));
        assertFalse(host.prefs().getBoolean("isNotifiOpen", true));
        // A fresh launch must rebuild every switch as off ("e") from the saved preferences alone.
        settings = host.launch(SettingPrivacyActivity.class, null);
        for (int[] row : rows) {
            assertEquals("e", image(settings.findViewById(row[1])));
        }
        host.click(settings.findViewById(R.id.dl));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void callFlashPanelsAreSavedAndShownAgain() {
        host.click(host.launch(SettingPrivacyActivity.class, null).findViewById(R.id.dt));
        PhoneCallFlashSettingActivity flash = host.follow(PhoneCallFlashSettingActivity.class);
        // With nothing saved, the three summaries show their default texts.
        assertEquals("until hang-up", text(flash, R.id.bw));
        assertEquals("Normal", text(flash, R.id.c9));
        assertEquals("no limit", text(flash, R.id.cl));
        host.click(flash.findViewById(R.id.bs));
        assertFalse(host.prefs().getBoolean("isCallSwitch", true));
        // Each panel is {header that expands it, its option list, one option, that option's mark}.
        // Tapping the header must show the list, and tapping the option must mark it. The three
        // picks save time "10", type "Slow" and power "20".
        int[][] panels = {{R.id.bu, R.id.bx, R.id.c1, R.id.c3}, {R.id.c7, R.id.c_, R.id.ca, R.id.cc},
                {R.id.cj, R.id.cm, R.id.cq, R.id.cs}};
        for (int[] panel : panels) {
            host.click(flash.findViewById(panel[0]));
            assertEquals(View.VISIBLE, flash.findViewById(panel[1]).getVisibility());
            host.click(flash.findViewById(panel[2]));
            assertEquals("aa", image(flash.findViewById(panel[3])));
        }
        assertEquals(View.GONE, flash.findViewById(R.id.bx).getVisibility());
        assertEquals("10", host.prefs().getString("time", ""));
        assertEquals("Slow", host.prefs().getString("type", ""));
        assertEquals("20", host.prefs().getString("power", ""));
        flash = host.launch(PhoneCallFlashSettingActivity.class, null);
        // A relaunch formats the saved values: "10" is shown as 10s and "20" as 20%. The call
        // switch is shown as "e", matching the isCallSwitch false saved earlier.
        assertEquals("10s", text(flash, R.id.bw));
        assertEquals("Slow", text(flash, R.id.c9));
        assertEquals("20%", text(flash, R.id.cl));
        assertEquals("e", image(flash.findViewById(R.id.bs)));
    }

    @Test
    public void settingsCardStepsToItsLastItemAndHides() {
        SettingPrivacyActivity settings = host.launch(SettingPrivacyActivity.class, null);
        // The card opens on item 0 of the cross_setting list, with e8 hidden.
        assertEquals("cross_setting 0", text(settings, R.id.e5));
        assertEquals(View.GONE, settings.findViewById(R.id.e8).getVisibility());
        // Tapping e7 opens the current item. The started intent carries that item's action rather
        // than a store link.
        host.click(settings.findViewById(R.id.e7));
        assertEquals("com.ad.OPEN0", shadowOf(host.app).getNextStartedActivity().getAction());
        // Each tap on e9 steps to the next item. Stepping past item 1, the last one, hides the
        // whole cw card instead of wrapping around.
        host.click(settings.findViewById(R.id.e9));
        assertEquals("cross_setting 1", text(settings, R.id.e5));
        host.click(settings.findViewById(R.id.e9));
        assertEquals(View.GONE, settings.findViewById(R.id.cw).getVisibility());
    }

    @Test
    public void callFlashScreenListsTheFamilyItems() {
        ViewGroup list = host.launch(PhoneCallFlashSettingActivity.class, null).findViewById(R.id.cw);
        // One row per cross_family item, so two here.
        assertEquals(2, list.getChildCount());
        assertEquals("cross_family 1", ((TextView) list.getChildAt(1).findViewById(R.id.ec)).getText().toString());
        host.click(list.getChildAt(1));
        // No package of that id is installed in the test environment, so the stub AdStats falls
        // back to the store link built from the item id.
        assertEquals("market://details?id=com.ad.cross_family1",
                String.valueOf(shadowOf(host.app).getNextStartedActivity().getData()));
    }
}
