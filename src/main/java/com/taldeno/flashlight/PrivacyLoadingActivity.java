/*
 * Starts the phone-call service and shows a timed launch screen before MainActivity. It reads the
 * lightIsOn flag from the call_sos_setting preferences, which SettingPrivacyActivity also writes,
 * and passes it to TaldeNoPhoneCallService. MainActivity is then opened by whichever comes first:
 * the 3000 ms timer, a tap on the cx view, or the close button of the optional ad. The userClicked
 * flag, shared between these paths, keeps the timer from opening a second MainActivity after a tap
 * has already done so.
 */
package com.taldeno.flashlight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldeno.flashlight.util.PageHelper;
import com.taldeno.flashlight.servicecprivacy.TaldeNoPhoneCallService;
import com.cprivacysolutions.flashlight.R;

public class PrivacyLoadingActivity extends PrivacyBaseActivity {
    private LinearLayout loadingContainer;
    private SharedPreferences prefs;
    private boolean lightIsOn;
    /**
     * Set by both tap handlers just before they leave the screen, and read by the delayed
     * runnable.
     */
    boolean userClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0);

        prefs = getSharedPreferences("call_sos_setting" , Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        lightIsOn = prefs.getBoolean("lightIsOn" , true);
        Intent intent = new Intent(this,TaldeNoPhoneCallService.class);
        // The flag travels to the service as an int, 1 or 0, not as a boolean.
        intent.putExtra("lightIsOn",lightIsOn ? 1 : 0);
        startService(intent);

        loadingContainer = findViewById(R.id.d0);

        addLoadingView();
        // Auto-advance after 3000 ms unless a tap already did it, or this screen was left with
        // back or replaced by a rotation meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!userClicked && !isFinishing() && !isDestroyed()){
                    startActivity(new Intent(PrivacyLoadingActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, 3000);
        findViewById(R.id.cx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                userClicked = true;
                startActivity(new Intent(PrivacyLoadingActivity.this,MainActivity.class));
                finish();
            }
        });
    }

    private void addLoadingView() {
        // When getAdView returns null, nothing is added, and only the timer or the cx tap leads on
        // to MainActivity.
        View adView = PageHelper.getAdView("loading", R.layout.b3);
        if (loadingContainer!=null&&adView != null) {
            loadingContainer.addView(adView);
            loadingContainer.setVisibility(View.VISIBLE);
            adView.findViewById(R.id.fd).setVisibility(View.GONE);
            ImageView splashClose = adView.findViewById(R.id.fe);
            LinearLayout contentad = adView.findViewById(R.id.ff);
            // Clears any click listener on the ad's content area, so only the close image below
            // reacts to taps.
            contentad.setOnClickListener(null);
            splashClose.setVisibility(View.VISIBLE);
            splashClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClicked = true;
                    startActivity(new Intent(PrivacyLoadingActivity.this, MainActivity.class));
                    finish();

                }
            });
        }
    }

}
