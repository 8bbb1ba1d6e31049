/*
 * Runs MainActivity and SettingPrivacyActivity against extra data built by AppHost.ads, changing
 * it per test to add promotion placements or a newer version. Assertions read shown images, the
 * child counts of promotion rows, shown dialogs and toasts, the SDK's log of full ads, and the
 * URIs or actions of the activities the app starts.
 */
package com.taldeno.flashlight;

import static com.taldeno.flashlight.AppHost.ads;
import static com.taldeno.flashlight.AppHost.fullAds;
import static com.taldeno.flashlight.AppHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.cprivacysolutions.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's gift, promotions, prompts and back key, and the update prompt from the settings row. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * ads() with no placements gives only the base keys, with version 1.
     */
    private final AppHost host = new AppHost(true, ads());

    private String nextUri() {
        // Pops the next started activity; String.valueOf gives "null" when it carries no data.
        return String.valueOf(shadowOf(host.app).getNextStartedActivity().getData());
    }

    @Test
    public void giftBlinksOnTheLightPageAndShowsItsAd() {
        MainActivity main = host.launch(MainActivity.class, null);
        View gift = main.findViewById(R.id.d6);
        // On the light page the gift alternates between u and v every second.
        for (String expected : new String[]{"u", "v", "u"}) {
            host.idle(1000);
            assertEquals(expected, image(gift));
        }
        host.click(main.findViewById(R.id.d5));
        // After d5 the gift stops alternating and stays u.
        host.idle(2000);
        assertEquals("u", image(gift));
        host.click(gift);
        assertEquals(1, fullAds("gift"));
    }

    @Test
    public void promotionRowsShowAndOpenTheirItems() {
        // Each placement has two items: cross_main_soft0 and 1, cross_main_hard0 and 1,
        // cross_banner0 and 1.
        AndroidSdk.setExtraData(ads("cross_main_soft", "cross_main_hard", "cross_banner"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ad.cross_main_soft1";
        // Installing cross_main_soft1 turns its icon into a launch of its component action instead
        // of a store link.
        shadowOf(host.app.getPackageManager()).installPackage(installed);
        MainActivity main = host.launch(MainActivity.class, null);
        ViewGroup icons = main.findViewById(R.id.d8);
        ViewGroup banner = main.findViewById(R.id.dg);
        // Both soft and both hard items make four icons, and the banner shows one item.
        assertEquals(4, icons.getChildCount());
        assertEquals(1, banner.getChildCount());
        host.click(icons.getChildAt(0));
        assertEquals("market://details?id=com.ad.cross_main_soft0", nextUri());
        host.click(icons.getChildAt(1));
        assertEquals("com.ad.OPEN1", shadowOf(host.app).getNextStartedActivity().getAction());
        // Index 3 is the second hard item, so the soft items come first.
        host.click(icons.getChildAt(3));
        assertEquals("market://details?id=com.ad.cross_main_hard1", nextUri());
        String title = ((TextView) banner.findViewById(R.id.e5)).getText().toString();
        host.click(banner.findViewById(R.id.e7));
        // The title "cross_banner 0", without its space, gives the id suffix cross_banner0,
        // whichever item the banner shows.
        assertEquals("market://details?id=com.ad." + title.replace(" ", ""), nextUri());

        AndroidSdk.setExtraData(ads("cross_main_soft"));
        main = host.launch(MainActivity.class, null);
        icons = main.findViewById(R.id.d8);
        assertEquals(View.VISIBLE, icons.getVisibility());
        assertEquals(2, icons.getChildCount());
        // With no banner placement the banner row is hidden while the icons remain.
        assertEquals(View.GONE, main.findViewById(R.id.dg).getVisibility());
        AndroidSdk.setExtraData(ads());
        assertEquals(View.GONE, host.launch(MainActivity.class, null).findViewById(R.id.d8).getVisibility());
    }

    private int ratingDialogsAfterLaunch(int launches) {
        // isComment holds the saved launch count before this launch.
        host.prefs().edit().putInt("isComment", launches).commit();
        int before = ShadowDialog.getShownDialogs().size();
        host.launch(MainActivity.class, null);
        // No dialog may appear in the first 8500 ms; the count is taken at 9500 ms.
        host.idle(8500);
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        host.idle(1000);
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void ratingPromptOnTheSecondToFourthLaunch() {
        // Counts of 0 and 4 give no prompt; counts of 1 and 2 do while isHasComment is false.
        assertEquals(0, ratingDialogsAfterLaunch(0));
        assertEquals(0, ratingDialogsAfterLaunch(4));
        for (int button : new int[]{R.id.g0, R.id.g3, R.id.g4}) {
            assertEquals(1, ratingDialogsAfterLaunch(1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            host.click(dialog.findViewById(button));
            assertFalse(dialog.isShowing());
            // g0 leaves isHasComment false, so the prompt returns on the next launch; g3 and g4
            // set it and stop the prompt.
            assertEquals(button != R.id.g0, host.prefs().getBoolean("isHasComment", false));
            assertEquals(button == R.id.g0 ? 1 : 0, ratingDialogsAfterLaunch(2));
            // Cleared so the next button's round starts from a prompt that can show.
            host.prefs().edit().putBoolean("isHasComment", false).commit();
        }
        // The first activity started during the loop is the store page for this app's own package.
        assertEquals("market://details?id=" + host.app.getPackageName(), nextUri());
    }

    @Test
    public void updatePromptWhenTheExtraDataHasANewerVersion() {
        SettingPrivacyActivity settings = host.launch(SettingPrivacyActivity.class, null);
        host.click(settings.findViewById(R.id.e0));
        // With version 1 in the extra data, e0 shows only this toast and no dialog.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        host.launch(MainActivity.class, null);
        // The main screen shows no dialog while the version is 1.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        AndroidSdk.setExtraData(ads().replace("\"version\":1", "\"version\":2"));
        host.launch(MainActivity.class, null);
        // With version 2, launching MainActivity shows a dialog that contains g7.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.g7));
        host.click(host.launch(SettingPrivacyActivity.class, null).findViewById(R.id.e0));
        // e0 then adds a second dialog, one that contains fk.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fk));
    }

    @Test
    public void backShowsTheExitAdAndDialog() {
        MainActivity main = host.launch(MainActivity.class, null);
        main.onBackPressed();
        // The first back press shows the exit_full ad and a dialog.
        assertEquals(1, fullAds("exit_full"));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.ee));
        // After ee the activity is still running.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.ef));
        // After ef the activity is finishing.
        assertTrue(main.isFinishing());
    }
}
