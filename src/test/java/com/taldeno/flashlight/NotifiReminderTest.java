/*
 * Robolectric tests of how the settings screen's row reaches the notification reminder, and of the
 * flash that the listener service starts for a posted notification. grantAccess stands in for the
 * user granting notification access. post hands a StatusBarNotification straight to a newly
 * created NotifiListenerService, as the system would, and then runs the host's services. The flash
 * is observed through two things: the static TaldeNoPhoneCallService.isLightOn flag and
 * host.torchOn().
 */
package com.taldeno.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.cprivacysolutions.flashlight.R;
import com.taldeno.flashlight.servicecprivacy.NotifiListenerService;
import com.taldeno.flashlight.servicecprivacy.TaldeNoPhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Notification access and the notification reminder's flash. */
@RunWith(RobolectricTestRunner.class)
public class NotifiReminderTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * host.
     */
    private final AppHost host = new AppHost(true, "{}");

    private void grantAccess() {
        // flattenToString gives the "package/class" form that Android keeps in this secure
        // setting. putString replaces the whole value rather than appending to it.
        Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(host.app, NotifiListenerService.class).flattenToString());
    }

    @Test
    public void withoutAccessTheDialogSendsToSettingsAndTheReturnOpensTheReminder() {
        SettingPrivacyActivity settings = host.launch(SettingPrivacyActivity.class, null);
        host.click(settings.findViewById(R.id.dv));
        // Without access, the row must not start anything by itself; it shows a dialog instead.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.click(dialog.findViewById(R.id.fk));
        assertFalse(dialog.isShowing());
        // The settings shadow records the start-for-result, so both its action and the request
        // code 110 can be pinned.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.getAction());
        assertEquals(110, request.requestCode);
        // This consumes the same start from the application-level queue, so the later peek sees
        // only starts caused by the returned result.
        shadowOf(host.app).getNextStartedActivity();
        // A cancelled return while access is still absent must open nothing.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        // Access is now in the setting before the second return, so this return is expected to
        // lead on to NotifiReminderActivity.
        grantAccess();
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        host.follow(NotifiReminderActivity.class);
    }

    @Test
    public void withAccessTheReminderOpensAtOnce() {
        // With access already granted, the row skips the dialog and the settings round trip.
        grantAccess();
        host.click(host.launch(SettingPrivacyActivity.class, null).findViewById(R.id.dv));
        host.follow(NotifiReminderActivity.class);
    }

    private void post(String pkg) {
        // The listener is built through its create() lifecycle. The notification uses pkg as both
        // package and op package, with id 1, no tag and an empty Notification.
        NotifiListenerService listener = Robolectric.buildService(NotifiListenerService.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0,
                new Notification(), Process.myUserHandle(), 0));
        host.runServices();
    }

    @Test
    public void anotherAppsNotificationBlinksWhileTheSwitchIsOn() {
        // The Slow pattern is saved before the reminder opens. The assertions below pin its
        // timing: the torch changes state within 1000 ms of the post, and by 5000 ms the flash is
        // over with the torch off.
        host.prefs().edit().putString("type", "Slow").commit();
        NotifiReminderActivity reminder = host.launch(NotifiReminderActivity.class, null);
        // A notification from this app's own package must not start a flash.
        post(host.app.getPackageName());
        assertFalse(TaldeNoPhoneCallService.isLightOn);
        post("com.other");
        // The torch state is sampled rather than assumed, because the test only requires that it
        // flips, not which state it starts in.
        boolean torch = host.torchOn();
        host.idle(1000);
        assertEquals(!torch, host.torchOn());
        assertTrue(TaldeNoPhoneCallService.isLightOn);
        host.idle(4000);
        assertFalse(TaldeNoPhoneCallService.isLightOn);
        assertFalse(host.torchOn());

        // Tapping the row turns the reminder off, and the icon becomes "e", the off image as in
        // SettingsTest. After that, another app's notification must not flash.
        host.click(reminder.findViewById(R.id.notifi_reminder_row));
        assertEquals("e", AppHost.image(reminder.findViewById(R.id.notifi_reminder_icon)));
        post("com.other");
        assertFalse(TaldeNoPhoneCallService.isLightOn);
    }
}
