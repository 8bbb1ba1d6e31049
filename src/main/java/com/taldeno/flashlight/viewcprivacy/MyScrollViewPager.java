/*
 * Adds nothing to ViewPager; it defines only the constructor used when inflating from XML and
 * passes the attributes through.
 */
package com.taldeno.flashlight.viewcprivacy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager of the light page and the colour page.
 */
public class MyScrollViewPager extends ViewPager {

    public MyScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
