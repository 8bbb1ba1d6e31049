/*
 * Runs the app as a single JUnit test under Robolectric and prints the first screen a user would
 * reach. The extra data is the -Dextra file read as UTF-8, or empty JSON when no file is given.
 * The main looper is advanced three seconds so the splash's timed start fires, then the output
 * shows MainActivity's visible views, any dialog that is still showing, and the torch state. print
 * walks the view tree depth-first, adding two spaces of indent per level.
 */
package com.taldeno.flashlight;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric hosts the app from its launcher activity, with a camera with a
 * flash and, given -Dextra=FILE, that JSON file as the ad SDK's extra data. It lets the splash
 * pass and prints the screen it lands on and the torch state.
 * Run: mvn test -Dtest=StartApp [-Dextra=examples/extra.json]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty property means no file. A path that does not exist makes readAllBytes throw,
        // which fails the run.
        String file = System.getProperty("extra", "");
        AppHost host = new AppHost(true, file.isEmpty() ? "{}"
                : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        host.launch(PrivacyLoadingActivity.class, null);
        // Three seconds is the splash delay that SplashTest pins. With less, no MainActivity start
        // would be queued yet.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity screen = host.follow(MainActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        // getLatestDialog can return a dialog that has already been dismissed, hence the isShowing
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("Torch: " + (host.torchOn() ? "on" : "off"));
    }

    private static void print(View view, String indent) {
        // getGlobalVisibleRect is false for a view that is gone, invisible or clipped out
        // entirely. Returning here also skips its whole subtree, so children of a hidden group are
        // never printed.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up; View.NO_ID is -1. Ids with no resource entry make
        // getResourceEntryName throw Resources.NotFoundException, and the line is then printed
        // without a name.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // a framework view without a name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable not inflated from a resource, such as a bitmap set in code, has no
            // positive res id and is printed as "loaded".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line.append(" image=").append(res > 0 ? view.getResources().getResourceName(res) : "loaded");
        }
        System.out.println(line);
        // The method recurses into every child in layout order, one indent level deeper each time.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
