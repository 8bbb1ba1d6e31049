/*
 * Receives every posted notification and, unless it comes from this app or the reminder preference
 * is off, asks TaldeNoPhoneCallService for a five-second flash through EXTRA_NOTIFI_FLASH.
 */
package com.taldeno.flashlight.servicecprivacy;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * While the reminder switch is on, a notification from another app has TaldeNoPhoneCallService
 * blink the torch.
 */
public class NotifiListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Notifications from this app's own package are skipped, so the service's ongoing
        // notification never sets off a flash.
        if (!getPackageName().equals(sbn.getPackageName())
                && getSharedPreferences("call_sos_setting", MODE_PRIVATE).getBoolean("isNotifiReminder", true)) {
            startService(new Intent(this, TaldeNoPhoneCallService.class)
                    .putExtra(TaldeNoPhoneCallService.EXTRA_NOTIFI_FLASH, true));
        }
    }
}
