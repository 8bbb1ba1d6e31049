/*
 * Plain stand-in for the ad SDK's promotion helper: logs events, opens an installed app or the
 * item's store page, and asks the PackageManager whether a package is installed.
 */
package com.android.ui.demo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AdStats {
    private static final String TAG = "AdStats";

    public static void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, category + "/" + action + "/" + label + "/" + value);
    }

    /** Opens the installed app id, or else its store page. */
    public static void openAd(Context context, String extraData, String id, String component) {
        Intent launch = isInstalled(context, id) ? context.getPackageManager().getLaunchIntentForPackage(id) : null;
        if (launch != null) {
            start(context, launch);
        } else {
            openAdLink(context, id, extraData);
        }
    }

    public static void openAdLink(Context context, String id, String extraData) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + intent, e);
        }
    }
}
