/*
 * Shows one on/off row for the notification reminder and keeps its state under "isNotifiReminder"
 * in the "call_sos_setting" preferences, the same key and default that NotifiListenerService reads
 * before each flash. A tap on the row flips the in-memory flag, swaps the icon and writes the new
 * value, so the listener sees it on its next notification.
 */
package com.taldeno.flashlight;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cprivacysolutions.flashlight.R;

/**
 * The notification reminder's switch: while on, other apps' notifications blink the torch.
 */
public class NotifiReminderActivity extends PrivacyBaseActivity {
    private SharedPreferences prefs;
    private boolean reminderOn;
    private ImageView reminderIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifi_reminder);
        prefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        // The default of true matches the listener's default, so before the first tap the reminder
        // counts as on in both places.
        reminderOn = prefs.getBoolean("isNotifiReminder", true);
        reminderIcon = findViewById(R.id.notifi_reminder_icon);
        reminderIcon.setImageResource(reminderOn ? R.mipmap.f : R.mipmap.e);
        findViewById(R.id.dl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.notifi_reminder_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderOn = !reminderOn;
                reminderIcon.setImageResource(reminderOn ? R.mipmap.f : R.mipmap.e);
                // commit() writes at once, so a notification arriving right after the tap already
                // reads the new value.
                prefs.edit().putBoolean("isNotifiReminder", reminderOn).commit();
            }
        });
    }
}
