/*
 * Static wrappers that forward screen calls to the ad SDK's event tracking and native-ad views. It
 * also checks the system's list of enabled notification-listener packages.
 */
package com.taldeno.flashlight.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.android.client.AndroidSdk;
import com.android.ui.demo.util.AdStats;

/**
 * The screens' ways into the ad SDK (events and ad frames), and the notification-access check.
 */
public class PageHelper {

    public static void trackEvent(String category, String action, String label, int value) {
        AdStats.trackEvent(category, action, label, value);
    }

    /** The SDK's native-ad view for this placement in the given layout, or null. */
    public static View getAdView(String placement, int layoutId) {
        return AndroidSdk.getNativeAdView(placement, layoutId);
    }

    /** True when this app's notification listener is among the enabled ones. */
    public static boolean isNotificationListenerEnabled(Context context) {
        // The list holds package names, so any enabled listener of this package counts, not one
        // particular service class.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
