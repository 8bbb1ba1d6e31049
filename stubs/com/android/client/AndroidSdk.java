/*
 * Plain stand-in for the maker's ad SDK (not rebuilt here): it keeps the extra data (remote
 * config) as a JSON string, logs full-ad placements, hands out native-ad frames without ads and
 * opens this app's store page for rateUs.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.SdkEnv;

public class AndroidSdk {
    private static final String TAG = "AndroidSdk";
    private static String extraData = "{}";

    public static String getExtraData() {
        return extraData;
    }

    /** Set by a test or the start example; the real SDK fetches it. */
    public static void setExtraData(String data) {
        extraData = data;
    }

    public static void onCreate(Activity activity) {
        SdkEnv.setActivity(activity);
    }

    public static void onResume(Activity activity) {
        SdkEnv.setActivity(activity);
    }

    public static void onDestroy() {
    }

    public static void showFullAd(String placement) {
        Log.i(TAG, "showFullAd " + placement);
    }

    /** The given layout, inflated, with no ad in it. */
    public static View getNativeAdView(String placement, int layoutId) {
        Log.i(TAG, "nativeAd " + placement);
        return LayoutInflater.from(SdkEnv.getActivity()).inflate(layoutId, null);
    }

    public static void rateUs() {
        Activity activity = SdkEnv.getActivity();
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
