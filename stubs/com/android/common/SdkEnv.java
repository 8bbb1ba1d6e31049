/*
 * Plain stand-in for the ad SDK's environment holder: the activity the SDK was last given.
 */
package com.android.common;

import android.app.Activity;

public class SdkEnv {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }
}
