/*
 * Launches MainActivity with no ad placements and drives the colour page through the shared
 * AppHost. Clicks move the pager and pick colours from the circle menu or reset them, while the
 * SDK log counts full ads. A second test builds a bare CircleMenuLayout to check its geometry and
 * click indices directly.
 */
package com.taldeno.flashlight;

import static com.taldeno.flashlight.AppHost.fullAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cprivacysolutions.flashlight.R;
import com.taldeno.flashlight.viewcprivacy.CircleMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The colour page and its circle menu. */
@RunWith(RobolectricTestRunner.class)
public class ColourPageTest {
    /**
     * The extra data is empty, so no promotion placements are present.
     */
    private final AppHost host = new AppHost(true, "{}");

    private int background(MainActivity main) {
        // Reads the colour of ek's background, which the test expects to be a ColorDrawable.
        return ((ColorDrawable) main.findViewById(R.id.ek).getBackground()).getColor();
    }

    @Test
    public void colourPagePicksResetsAndGoesBack() {
        MainActivity main = host.launch(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.d1);
        host.click(main.findViewById(R.id.d5));
        // The test expects a click on d5 to show page 1.
        assertEquals(1, pager.getCurrentItem());
        ViewGroup menu = main.findViewById(R.id.eq);
        // Menu items are the circle menu's children in icon order, so index 2 is the third colour.
        host.click(menu.getChildAt(2));
        assertEquals(ContextCompat.getColor(main, R.color.f), background(main));
        // There is no switch_color ad after the first pick. The count below is 1 after the fourth
        // pick.
        assertEquals(0, fullAds("switch_color"));
        host.click(menu.getChildAt(7));
        assertEquals(ContextCompat.getColor(main, R.color.c), background(main));
        host.click(menu.getChildAt(0));
        host.click(menu.getChildAt(1));
        assertEquals(1, fullAds("switch_color"));
        host.click(main.findViewById(R.id.er));
        // The test expects er to restore colour m.
        assertEquals(ContextCompat.getColor(main, R.color.m), background(main));
        host.click(main.findViewById(R.id.em));
        assertEquals(0, pager.getCurrentItem());
        // Going back from the colour page with em shows one "switch" full ad.
        assertEquals(1, fullAds("switch"));
    }

    @Test
    public void eachIconHasItsOwnPlaceAndIndex() {
        MainActivity main = host.launch(MainActivity.class, null);
        CircleMenuLayout menu = new CircleMenuLayout(main, null);
        final int[] picked = {-1};
        menu.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int pos) {
                picked[0] = pos;
            }
        });
        menu.setMenuItemIconsAndTexts(new int[]{R.drawable.a5, R.drawable.ab, R.drawable.a9, R.drawable.a_});
        // An exact 400 px spec gives 100 px items and a circle radius of 150.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        menu.measure(spec, spec);
        menu.layout(0, 0, 400, 400);
        Set<String> places = new HashSet<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            assertEquals(100, item.getWidth());
            places.add(item.getLeft() + "," + item.getTop());
            item.performClick();
            assertEquals(i, picked[0]);
        }
        assertEquals(4, places.size());
        // Item 0 sits at the top centre: left 200 - 50 = 150, top 0.
        assertEquals("150,0", menu.getChildAt(0).getLeft() + "," + menu.getChildAt(0).getTop());
        // Item 2 sits opposite, at top 300.
        assertNotEquals(0, menu.getChildAt(2).getTop());
    }
}
