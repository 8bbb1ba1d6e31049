/*
 * Gives each test one Application, the Robolectric camera manager and a single controller for
 * TaldeNoPhoneCallService. Activities are launched with launch or follow. After each launch or
 * click, runServices feeds every queued startService intent to that one service and idles the main
 * looper, so posted tasks and broadcasts run. Static helpers read the images views show, count
 * full ads from the SDK's log and build extra-data JSON for ad placements.
 */
package com.taldeno.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.android.client.AndroidSdk;
import com.taldeno.flashlight.servicecprivacy.TaldeNoPhoneCallService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part that Android does on a device: a camera with a flash, started services run,
 * started activities launched. One per test.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CameraManager cameras = app.getSystemService(CameraManager.class);
    private ServiceController<TaldeNoPhoneCallService> service;
    /** The last launched activity's lifecycle. */
    public ActivityController<?> last;

    public AppHost(boolean withCamera, String extraData) {
        // The static flag outlives any service instance, so each new host clears it.
        TaldeNoPhoneCallService.isLightOn = false;
        AndroidSdk.setExtraData(extraData);
        if (withCamera) {
            CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            // Camera "0" reports a flash unit, so the service selects it in onCreate and torchOn()
            // can read its torch mode.
            shadowOf(cameras).addCamera("0", flash);
        }
    }

    /** Runs every started service intent through the one TaldeNoPhoneCallService. */
    public TaldeNoPhoneCallService runServices() {
        Intent intent;
        // Drains the whole queue, including intents that earlier start commands queued.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // The service is built from the first intent only. Later intents reach the same
                // instance, as Android delivers repeated starts to one running service.
                service = Robolectric.buildService(TaldeNoPhoneCallService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
        // Runs posted runnables, such as the first blink, and delivers the broadcasts the service
        // sent.
        ShadowLooper.idleMainLooper();
        // Returns null when no service intent was ever queued.
        return service == null ? null : service.get();
    }

    public boolean torchOn() {
        return shadowOf(cameras).getTorchMode("0");
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the services run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        last = controller;
        runServices();
        return controller.get();
    }

    /** Launches the activity that the last one started, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // A null next intent also fails here, with "got null" in the message.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return launch(type, next);
    }

    public SharedPreferences prefs() {
        return app.getSharedPreferences("call_sos_setting", 0);
    }

    /** Taps the view as a user would and lets the app and its service react. */
    public void click(View view) {
        view.performClick();
        runServices();
    }

    public void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The entry name of the resource the image view shows, such as "a8". */
    public static String image(View view) {
        // This relies on the drawable having been loaded from a resource id.
        return view.getResources().getResourceEntryName(
                shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }

    /** How often the ad SDK showed the full ad of this placement. */
    public static long fullAds(String placement) {
        // The count depends on the SDK logging "showFullAd " plus the placement under the tag
        // "AndroidSdk" for each ad it shows.
        return ShadowLog.getLogsForTag("AndroidSdk").stream()
                .filter(log -> log.msg.equals("showFullAd " + placement)).count();
    }

    /** Extra data with two items for each placement: "PLACEMENT 0" and "PLACEMENT 1". */
    public static String ads(String... placements) {
        // The base keys exit_full, color_full, version and sos_high_switch are always present.
        // Tests replace "version":1 to raise the version.
        StringBuilder json = new StringBuilder("{\"exit_full\":1,\"color_full\":1,\"version\":1,\"sos_high_switch\":0");
        for (String p : placements) {
            // For example, ads("p") adds "p":[{"id":"com.ad.p0","title":"p
            // 0","component":"com.ad.OPEN0"},{"id":"com.ad.p1","title":"p
            // 1","component":"com.ad.OPEN1"}].
            json.append(",\"").append(p).append("\":[");
            for (int i = 0; i < 2; i++) {
                json.append(i == 0 ? "" : ",").append("{\"id\":\"com.ad.").append(p).append(i)
                        .append("\",\"title\":\"").append(p).append(' ').append(i)
                        .append("\",\"component\":\"com.ad.OPEN").append(i).append("\"}");
            }
            json.append(']');
        }
        return json.append('}').toString();
    }
}
