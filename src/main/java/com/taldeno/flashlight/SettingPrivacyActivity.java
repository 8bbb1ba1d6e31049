/*
 * Settings screen. It reads three on/off flags (lightIsOn, isPowerControl, isNotifiOpen, each
 * defaulting to true) from the call_sos_setting preferences and shows each one as mipmap f for on
 * or e for off. onClick flips a flag, redraws its icon and commits the new value at once. The same
 * handler also opens the call-flash screen, the notification reminder screen and the update check.
 * The reminder screen needs notification-listener access; without it, a full-screen dialog sends
 * the user to system settings with request 110, and onActivityResult checks access again on
 * return. Two ad areas are filled: a plain ad view, and a cross-promotion card that steps through
 * a list of items.
 */
package com.taldeno.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.android.ui.demo.model.AdItem;
import com.android.ui.demo.util.AdRepository;
import com.android.ui.demo.util.AdStats;
import com.taldeno.flashlight.util.ImageLoader;
import com.taldeno.flashlight.util.PageHelper;
import com.cprivacysolutions.flashlight.R;

import java.util.ArrayList;

public class SettingPrivacyActivity extends PrivacyBaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private LinearLayout phoneCallFlashRow;
    private LinearLayout notifiReminderRow;
    private LinearLayout powerControlRow;
    private LinearLayout lightStartRow;
    private LinearLayout notifiToggleRow;
    private SharedPreferences prefs;
    private boolean lightStartOn;
    private ImageView lightStartIcon;
    private boolean powerControlOn;
    private ImageView powerControlIcon;
    private boolean notifiOn;
    private ImageView notifiIcon;
    /**
     * Shared by showPermissionDialog and showUpdateDialog; each button handler dismisses whichever
     * dialog was assigned here last.
     */
    private AlertDialog dialog;
    private LinearLayout settingAdContainer;
    private LinearLayout crossAdContainer,updateRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        // Must come before bindClicks and the version check, which both use the fields set here.
        findViews();
        bindClicks();
        // Below KITKAT the reminder row is hidden. It still has its listener, but a GONE view
        // cannot be tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            notifiReminderRow.setVisibility(View.GONE);
        }
        addSettingAd();
        prefs = getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
        // Same key and default that PrivacyLoadingActivity reads and forwards to the phone-call
        // service.
        lightStartOn = prefs.getBoolean("lightIsOn", true);
        powerControlOn = prefs.getBoolean("isPowerControl", true);

        notifiOn = prefs.getBoolean("isNotifiOpen", true);

        if (powerControlOn) {
            powerControlIcon.setImageResource(R.mipmap.f);
        } else {
            powerControlIcon.setImageResource(R.mipmap.e);
        }
        if (notifiOn) {
            notifiIcon.setImageResource(R.mipmap.f);
        } else {
            notifiIcon.setImageResource(R.mipmap.e);
        }
        if (lightStartOn) {
            lightStartIcon.setImageResource(R.mipmap.f);
        } else {
            lightStartIcon.setImageResource(R.mipmap.e);
        }
        loadCrossAd("cross_setting");
    }
   private void loadCrossAd(String adPosition){
       // Loads the item list for the given position. A null or empty result hides the whole
       // cross-promotion container.
       final ArrayList<AdItem> ads = AdRepository.loadAds(this, AndroidSdk.getExtraData(), adPosition);
       // Logs the item count, or null when no list came back.
       Log.e("CrossPromotion","====="+(ads == null ? null : ads.size()));
       if(ads!=null&&!ads.isEmpty()){
           final AdItem adItem = ads.get(0);
           View contentView = LayoutInflater.from(this).inflate(R.layout.a6,null);
           final ImageView img = contentView.findViewById(R.id.e3);
           final TextView title = contentView.findViewById(R.id.e5);
           final TextView desc = contentView.findViewById(R.id.e6);
           final ImageView btn = contentView.findViewById(R.id.e9);
           final TextView downloadText = contentView.findViewById(R.id.e7);
           final TextView openText = contentView.findViewById(R.id.e8);
           // The three tags hold the index into ads of the item on show. All three stay equal and
           // start at 0. The click handlers unbox them with an (int) cast.
           btn.setTag(0);
           downloadText.setTag(0);
           openText.setTag(0);
           title.setText(adItem.getTitle());
           desc.setText(adItem.getDescription());
          ImageLoader.loadImage(this, adItem.getIconUrl(), R.mipmap.o, img);
           // An item reported as installed shows the open text; any other item shows the download
           // text. Both texts have the same click behaviour.
           if(AdStats.isInstalled(SdkEnv.getActivity(), adItem.getId())){
               openText.setVisibility(View.VISIBLE);
               downloadText.setVisibility(View.GONE);
           }else{
               openText.setVisibility(View.GONE);
               downloadText.setVisibility(View.VISIBLE);
           }
           crossAdContainer.addView(contentView);
           PageHelper.trackEvent("交叉推广-分广告位","广告位_设置","展示_"+adItem.getId(),1);
           downloadText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Tries the item's intent action first. If building or starting it throws for
                   // any reason, it falls back to AdStats.openAd with the package name. The open
                   // handler below does the same.
                   int pos =  (int) view.getTag();
                   try {
                       AdStats.trackEvent("交叉推广-分广告位",
                               "广告位_设置", "点击_"+ads.get(pos).getId(), 1);
                       Intent intent = new Intent(ads.get(pos).getComponent());
                       startActivity(intent);
                   } catch (Exception ex) {
                       AdStats.openAd(SdkEnv.getActivity(), AndroidSdk.getExtraData(),ads.get(pos).getId(), null);
                   }
               }
           });
           openText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   int pos =  (int) view.getTag();
                   try {
                       AdStats.trackEvent("交叉推广-分广告位",
                               "广告位_设置", "点击_"+ads.get(pos).getId(), 1);
                       Intent intent = new Intent(ads.get(pos).getComponent());
                       startActivity(intent);
                   } catch (Exception ex) {
                       AdStats.openAd(SdkEnv.getActivity(), AndroidSdk.getExtraData(),ads.get(pos).getId(), null);
                   }
               }
           });
           // Steps to the next item. Example with two items: the first tap gives tag 0 and pos 1;
           // since 1 < 2, ads[1] is shown and every tag becomes 1. The next tap gives pos 2; since
           // size 2 <= 2, the container is hidden.
           btn.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   int position = (int) view.getTag();
                   int pos = position+1;
                  if(ads.size()<=pos){
               crossAdContainer.setVisibility(View.GONE);
                  }else{
                      AdItem adItem1 = ads.get(pos);
                      // All three tags must move together, so the download and open handlers act
                      // on the item now shown.
                      btn.setTag(pos);
                      downloadText.setTag(pos);
                      openText.setTag(pos);
                      title.setText(adItem1.getTitle());
                      desc.setText(adItem1.getDescription());
                      if(AdStats.isInstalled(SdkEnv.getActivity(), adItem1.getId())){
                          openText.setVisibility(View.VISIBLE);
                          downloadText.setVisibility(View.GONE);
                      }else{
                          openText.setVisibility(View.GONE);
                          downloadText.setVisibility(View.VISIBLE);
                      }
                      ImageLoader.loadImage(SettingPrivacyActivity.this, adItem1.getIconUrl(), R.mipmap.o, img);
                      // Each later item logs its own display event, just as the first item did
                      // when the card was built.
                      AdStats.trackEvent("交叉推广-分广告位",
                              "广告位_设置", "展示_"+ads.get(pos).getId(), 1);
                  }
               }
           });
       }else{
           crossAdContainer.setVisibility(View.GONE);
       }
   }
    private void addSettingAd() {
        // No container change happens when PageHelper.getAdView returns null.
        View adView = PageHelper.getAdView("setting", R.layout.b0);
        if (settingAdContainer != null && adView != null) {
            ViewGroup.LayoutParams layoutParams = settingAdContainer.getLayoutParams();
            settingAdContainer.setLayoutParams(layoutParams);
            settingAdContainer.addView(adView);
        }
    }
    private void bindClicks() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        phoneCallFlashRow.setOnClickListener(this);
        notifiReminderRow.setOnClickListener(this);
        powerControlRow.setOnClickListener(this);
        lightStartRow.setOnClickListener(this);
        notifiToggleRow.setOnClickListener(this);
        updateRow.setOnClickListener(this);
    }

    private void findViews() {
        backButton = findViewById(R.id.dl);
        lightStartIcon = findViewById(R.id.dp);
        settingAdContainer = findViewById(R.id.e1);
        phoneCallFlashRow = findViewById(R.id.dt);
        notifiReminderRow = findViewById(R.id.dv);
        powerControlRow = findViewById(R.id.dx);
        lightStartRow = findViewById(R.id.dn);
        notifiToggleRow = findViewById(R.id.dq);
        powerControlIcon = findViewById(R.id.dz);
        notifiIcon = findViewById(R.id.ds);
        crossAdContainer = findViewById(R.id.cw);
        updateRow = findViewById(R.id.e0);
    }

    /**
     * The switch matches only view ids. Any view passed here whose id has no case does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dt:
                PageHelper.trackEvent("设置界面", "选择来电闪光", "", 1);
                startActivity(new Intent(this, PhoneCallFlashSettingActivity.class));
                break;
            case R.id.dv:
                PageHelper.trackEvent("设置界面", "进入通知提醒界面", "", 1);
                // Without listener access, the dialog is shown and the screen is not opened.
                // onActivityResult opens it later if access has been granted by then.
                if (!PageHelper.isNotificationListenerEnabled(this)) {
                    showPermissionDialog();
                    return;
                }

                startActivity(new Intent(this, NotifiReminderActivity.class));
                break;
            case R.id.dx:
                PageHelper.trackEvent("设置界面", "选择电量控制", "", 1);
                // The icon is picked from the old value before the flip. For example, when on is
                // true, mipmap e (off) is set, and then the flag becomes false.
                powerControlIcon.setImageResource(powerControlOn ? R.mipmap.e : R.mipmap.f);
                powerControlOn = !powerControlOn;
                // commit writes synchronously, so the new value is stored before this method
                // returns.
                prefs.edit().putBoolean("isPowerControl", powerControlOn).commit();
                break;
            case R.id.dn:
                PageHelper.trackEvent("设置界面", "选择灯光启动时状态（开，关）", "", 1);
                lightStartIcon.setImageResource(lightStartOn ? R.mipmap.e : R.mipmap.f);
                lightStartOn = !lightStartOn;
                prefs.edit().putBoolean("lightIsOn", lightStartOn).commit();
                break;
            case R.id.dq:
                PageHelper.trackEvent("设置界面", "选择通知开或者关", "", 1);
                // Here the flag flips first and the icon follows the new value. The icon mapping
                // ends up the same as for the two rows above.
                notifiOn = !notifiOn;
                notifiIcon.setImageResource(notifiOn ? R.mipmap.f : R.mipmap.e);
                prefs.edit().putBoolean("isNotifiOpen", notifiOn).commit();
                // Sent on every toggle, on or off. The intent carries no state; the new value
                // lives only in prefs.
                sendBroadcast(new Intent("com.close.notifi"));
                break;
            case R.id.e0:
                PageHelper.trackEvent("设置界面", "选择升级", "", 1);
                // Defaults to false. No code on this screen ever writes this key.
                boolean isAppUpdate = prefs.getBoolean("isAppUpdate", false);
                if (isAppUpdate) {
                    showUpdateDialog();
                } else {
                    Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showPermissionDialog() {
        View view = View.inflate(this, R.layout.b5, null);
        TextView okButton = view.findViewById(R.id.fk);
        TextView cancelButton = view.findViewById(R.id.fj);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageHelper.trackEvent("申请权限界面", "申请权限", "", 1);
                // Request code 110 is what onActivityResult matches on to re-check access.
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 110);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog starts empty. Its content view is set only after show(), because AlertDialog
        // installs its own layout when first shown, and that would replace a view set earlier.
        dialog = new AlertDialog.Builder(this, R.style.hi).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the dialog covers the full physical
        // display. This call needs API 17, the level the TargetApi annotation names.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        int uiOptions;
        // IMMERSIVE_STICKY exists only from KITKAT. Older versions use LOW_PROFILE with the same
        // hide-navigation flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // The size is applied only after show(), since the window attributes are read from the
        // dialog that is already shown.
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showUpdateDialog() {
        View view = View.inflate(this, R.layout.bj, null);
        TextView okButton = view.findViewById(R.id.fk);
        TextView cancelButton = view.findViewById(R.id.fj);
        LinearLayout updateContainer = view.findViewById(R.id.g7);
        // Each of the three handlers closes the dialog; only this one also logs an event.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageHelper.trackEvent("主界面", "选择更新", "", 1);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Tapping anywhere on the container view closes the dialog as well, since outside touches
        // are disabled below.
        updateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.hi).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 110: returned from the notification listener settings screen
        if (requestCode == 110) {
            boolean hasPermission = PageHelper.isNotificationListenerEnabled(this);
            if (hasPermission) {
                startActivity(new Intent(this, NotifiReminderActivity.class));
            }
        }
    }
}
