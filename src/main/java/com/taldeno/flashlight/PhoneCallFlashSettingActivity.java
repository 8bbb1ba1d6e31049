/*
 * Lets the user configure flashing on incoming calls: a master on/off switch, a flash duration, a
 * flash mode and a power threshold, each kept in the "call_sos_setting" preferences. onCreate
 * binds views, opens the preferences, and fills two containers with an injected view and
 * cross-promotion rows. onStart copies the stored values into the string fields and labels.
 * Tapping a row opens one of three option panels and closes the other two. Each option tap commits
 * its value at once and updates the field and label. The panel toggles read those string fields,
 * so onStart must have run before any row is tapped.
 */
package com.taldeno.flashlight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.ui.demo.model.AdItem;
import com.android.ui.demo.util.AdRepository;
import com.android.ui.demo.util.AdStats;
import com.taldeno.flashlight.util.ImageLoader;
import com.taldeno.flashlight.util.PageHelper;
import com.cprivacysolutions.flashlight.R;

import java.util.ArrayList;

public class PhoneCallFlashSettingActivity extends PrivacyBaseActivity implements View.OnClickListener {

	private LinearLayout adContainer;
	private LinearLayout backLayout;
	private SharedPreferences prefs;
	private TextView timeText;
	private TextView modeText;
	private TextView powerText;
	private ImageView callSwitchIcon;
	private LinearLayout flashContainer;
	private boolean callSwitchOn;
	/**
	 * Stored time, mode and power values cached by onStart, with defaults "0", "Normal" and "0"; a
	 * time of "0" is shown as the until-hangup label.
	 */
	private String flashTime;
	private String flashType;
	private String flashPower;
	private LinearLayout timePanel;
	private LinearLayout modePanel;
	private LinearLayout powerPanel;
	/**
	 * Open flags for the three panels; each toggle method clears the other two, so after any
	 * toggle at most one is true.
	 */
	private boolean timePanelOpen;
	private boolean modePanelOpen;
	private boolean powerPanelOpen;
	private ImageView timeArrow;
	private ImageView modeArrow;
	private ImageView powerArrow;
	private ImageView time5Icon;
	private ImageView time10Icon;
	private ImageView timeUntilHangupIcon;
	private ImageView modeSlowIcon;
	private ImageView modeNormalIcon;
	private ImageView modeFastIcon;
	private ImageView power0Icon;
	private ImageView power20Icon;
	private ImageView power30Icon;
	/**
	 * Last option tapped; the no-limit power option puts "Null" here while it stores "0" in
	 * preferences.
	 */
	private String selectedValue;
	private boolean pendingChange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class override of setContentView also sizes the status-bar spacer, so it must
		// run before initViews looks up this layout's views.
		setContentView(R.layout.z);

		initViews();
		// Opened after the views are bound but before onStart, which reads from it on every start.
		prefs = getSharedPreferences("call_sos_setting",
				Context.MODE_PRIVATE);
		addCallFlashView();
		// This is the only call shown and passes false, so each row's click handler takes the
		// openAd branch.
		loadAdList("cross_family", false);
	}

	private void initViews() {
		backLayout = findViewById(R.id.bq);
		LinearLayout timeLayout = findViewById(R.id.bu);
		LinearLayout modeLayout = findViewById(R.id.c7);
		LinearLayout powerLayout = findViewById(R.id.cj);
		adContainer = findViewById(R.id.cw);
		timeText = findViewById(R.id.bw);
		modeText = findViewById(R.id.c9);
		powerText = findViewById(R.id.cl);
		callSwitchIcon = findViewById(R.id.bs);
		flashContainer = findViewById(R.id.bt);

		timePanel = findViewById(R.id.bx);
		modePanel = findViewById(R.id.c_);
		powerPanel = findViewById(R.id.cm);

		timeArrow = findViewById(R.id.bv);
		modeArrow = findViewById(R.id.c8);
		powerArrow = findViewById(R.id.ck);

		backLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		modeLayout.setOnClickListener(this);
		powerLayout.setOnClickListener(this);
		callSwitchIcon.setOnClickListener(this);
	}

	/**
	 * Inflates one row per ad item into adContainer, loading the title and icon, and records one
	 * show event per row. If the repository returns null, nothing is added and no events are sent.
	 */
	private void loadAdList(String type, final boolean openDirectly) {
		// 加载广告
		final ArrayList<AdItem> adList = AdRepository.loadAds(this,
				AndroidSdk.getExtraData(), type);
		if (adList != null) {
			for (int i = 0; i < adList.size(); i++) {
				final AdItem item = adList.get(i);
				View view = LayoutInflater.from(this).inflate(R.layout.a9,
						null);
				ImageView iconView = view.findViewById(R.id.eb);
				TextView titleView = view.findViewById(R.id.ec);

				titleView.setText(item.getTitle());
				ImageLoader
						.loadImage(this, item.getIconUrl(),
								R.mipmap.o,
								iconView);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// With openDirectly, an installed target is launched through its
						// component. Otherwise the ad link is opened, except for two component
						// names that only record a click.
						if (openDirectly) {

							if (AdStats.isInstalled(PhoneCallFlashSettingActivity.this, item.getId())) {
								// Any failure to start the component intent, such as a bad or
								// missing activity, falls back to AdStats.openAd with a null
								// component.
								try {
									final Intent intent = new Intent(item.getComponent());
									startActivity(intent);
								} catch (Exception e) {
									AdStats.openAd( PhoneCallFlashSettingActivity.this,
											AndroidSdk.getExtraData(),
											item.getId(), null);
								}
							}else{
								if(TextUtils.equals(item.component,"com.myboost.junk.BoostRubbishActivity")){
									PageHelper.trackEvent("交叉推广-分广告位", "广告位_全家桶", "点击_"+item.getId(), 1);
								}else if (TextUtils.equals(item.component,"com.myboost.junk.MemoryAvtivityBoost")){
									PageHelper.trackEvent("交叉推广-分广告位", "广告位_全家桶", "点击_"+item.getId(), 1);
								}else{
									AdStats.openAdLink(PhoneCallFlashSettingActivity.this,
											item.getId(),
											AndroidSdk.getExtraData());
								}
							}
						} else {
							// Default path: hands both id and component to AdStats.openAd, then
							// records the click under the same labels as the show event.
							AdStats.openAd(PhoneCallFlashSettingActivity.this,
								AndroidSdk.getExtraData(),
								item.getId(), item.getComponent());
							PageHelper.trackEvent("交叉推广-分广告位", "广告位_全家桶", "点击_" + item.getId(), 1);
						}
					}
				});
				adContainer.addView(view);
				PageHelper.trackEvent("交叉推广-分广告位", "广告位_全家桶", "展示_" + item.getId(), 1);

			}
		}
	}

	/**
	 * Adds the view returned for "call_flash" to flashContainer; if either the container or the
	 * view is null, the container is left empty.
	 */
	private void addCallFlashView() {
		View flashView = PageHelper.getAdView("call_flash",
				R.layout.b4);
		if (flashContainer != null && flashView != null) {
			ViewGroup.LayoutParams params = flashContainer.getLayoutParams();
			flashContainer.setLayoutParams(params);
			flashContainer.addView(flashView);
		}
	}

	/**
	 * Reloads the preferences on every start, not once in onCreate, so the labels match what is
	 * stored when the screen comes back into view.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		flashTime = prefs.getString("time","0");
		flashType = prefs.getString("type","Normal");
		flashPower = prefs.getString("power","0");

		// Example: a stored "10" shows "10s", while "0" shows the until-hangup string.
		if(flashTime.equals("0")){
			timeText.setText(getString(R.string.ab));
		}else{
			timeText.setText(flashTime+"s");
		}
		// Any type other than "Normal" or "Slow", such as "Fast", falls through to the third
		// label.
		if(flashType.equals("Normal")){
			modeText.setText(getString(R.string.ah));
		}else if(flashType.equals("Slow")){
			modeText.setText(R.string.b_);
		}else{
			modeText.setText(getString(R.string.bd));
		}
		if(flashPower.equals("0")){
			powerText.setText(getString(R.string.bf));
		}else{
			powerText.setText(flashPower + "%");
		}



		// The switch defaults to on when the key has never been written.
		callSwitchOn = prefs.getBoolean("isCallSwitch",true);
		if(callSwitchOn){
			callSwitchIcon.setImageResource(R.mipmap.a1);
		}else{
			callSwitchIcon.setImageResource(R.mipmap.e);
		}
	}

	@Override
	public void onClick(View v) {
		// The cases match the five listeners set in initViews; the option rows inside the panels
		// get their own listeners in the toggle methods.
		switch(v.getId()){
			case R.id.bq:
				finish();
				break;
			case R.id.bs:
				PageHelper.trackEvent("来电闪光界面", "选择电量总开关", "",1);
				// Flips the in-memory flag and the icon together, then writes the new value;
				// commit() writes synchronously and its result is ignored.
				if(callSwitchOn){
					callSwitchIcon.setImageResource(R.mipmap.e);
					callSwitchOn = false;
				}else{
					callSwitchIcon.setImageResource(R.mipmap.a1);
					callSwitchOn = true;
				}

				prefs.edit().putBoolean("isCallSwitch",callSwitchOn).commit();

				break;
			case R.id.bu:
				PageHelper.trackEvent("来电闪光界面", "选择闪烁时间", "",1);
				toggleTimePanel();
				break;
			case R.id.c7:
				PageHelper.trackEvent("来电闪光界面", "选择闪烁模式", "",1);
				toggleModePanel();
				break;
			case R.id.cj:
				PageHelper.trackEvent("来电闪光界面", "选择电量", "",1);
				togglePowerPanel();
				break;
		}
	}

	/**
	 * Opens or closes the power panel, forcing the time and mode panels shut. It then marks the
	 * icon for the current power and re-registers the three option listeners.
	 */
	private void togglePowerPanel() {
		timePanelOpen = false;
		modePanelOpen = false;
		timeArrow.setImageResource(R.mipmap.ae);
		modeArrow.setImageResource(R.mipmap.ae);
		if (!powerPanelOpen) {
			powerPanelOpen = true;
			powerArrow.setImageResource(R.mipmap.h);
			powerPanel.setVisibility(View.VISIBLE);
		} else {
			powerPanelOpen = false;
			powerArrow.setImageResource(R.mipmap.ae);
			powerPanel.setVisibility(View.GONE);
		}

		timePanel.setVisibility(View.GONE);
		modePanel.setVisibility(View.GONE);

		// Icons are looked up on each toggle because the option listeners below use these fields.
		power0Icon = findViewById(R.id.cp);
		power20Icon = findViewById(R.id.cs);
		power30Icon = findViewById(R.id.cv);

		// Any power other than "0" or "20" marks the 30% row.
		if (flashPower.equals("0")) {
			power0Icon.setImageResource(R.mipmap.aa);
		} else if (flashPower.equals("20")) {
			power20Icon.setImageResource(R.mipmap.aa);
		} else {
			power30Icon.setImageResource(R.mipmap.aa);
		}

		// setOnClickListener replaces the previous listener, so repeated toggles do not stack
		// handlers.
		findViewById(R.id.cn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("电量", "选择null", "", 1);
				power0Icon.setImageResource(R.mipmap.aa);
				power20Icon.setImageResource(R.mipmap.ab);
				power30Icon.setImageResource(R.mipmap.ab);

				pendingChange = false;

				selectedValue = "Null";
				// Stores "0", the value onStart and this method treat as the no-limit power
				// choice.
				prefs.edit().putString("power","0").commit();
				powerText.setText(getString(R.string.bf));
				flashPower = "0";
			}
		});


		findViewById(R.id.cq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("电量", "选择20%", "", 1);
				power0Icon.setImageResource(R.mipmap.ab);
				power20Icon.setImageResource(R.mipmap.aa);
				power30Icon.setImageResource(R.mipmap.ab);

				pendingChange = false;

				selectedValue = "20";
				prefs.edit().putString("power",selectedValue).commit();
				powerText.setText(selectedValue + "%");
				flashPower = selectedValue;
			}
		});


		findViewById(R.id.ct).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("电量", "选择30%", "", 1);
				power0Icon.setImageResource(R.mipmap.ab);
				power20Icon.setImageResource(R.mipmap.ab);
				power30Icon.setImageResource(R.mipmap.aa);

				pendingChange = false;

				selectedValue = "30";
				prefs.edit().putString("power",selectedValue).commit();
				powerText.setText(selectedValue + "%");
				flashPower = selectedValue;
			}
		});

	}

	/**
	 * Same accordion step for the time panel: it closes the mode and power panels, toggles its
	 * own, refreshes the icon references and re-registers the three time options.
	 */
	private void toggleTimePanel() {

		powerPanelOpen = false;
		modePanelOpen = false;
		modeArrow.setImageResource(R.mipmap.ae);
		powerArrow.setImageResource(R.mipmap.ae);
		if (!timePanelOpen) {
			timePanelOpen = true;
			timeArrow.setImageResource(R.mipmap.h);
			timePanel.setVisibility(View.VISIBLE);
		} else {
			timeArrow.setImageResource(R.mipmap.ae);
			timePanelOpen = false;
			timePanel.setVisibility(View.GONE);
		}
		modePanel.setVisibility(View.GONE);
		powerPanel.setVisibility(View.GONE);

		// Must run before the listeners below fire, because they set images on the icon fields it
		// assigns.
		flashTimeIconsInit();

		findViewById(R.id.by).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("闪烁时间", "选择5s", "", 1);
				time5Icon.setImageResource(R.mipmap.aa);
				time10Icon.setImageResource(R.mipmap.ab);
				timeUntilHangupIcon.setImageResource(R.mipmap.ab);
				pendingChange = false;

				selectedValue = "5";
				prefs.edit().putString("time",selectedValue).commit();
				timeText.setText(selectedValue + "s");
				flashTime = selectedValue;
			}
		});
		findViewById(R.id.c1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("闪烁时间", "选择10s", "", 1);
				time5Icon.setImageResource(R.mipmap.ab);
				time10Icon.setImageResource(R.mipmap.aa);
				timeUntilHangupIcon.setImageResource(R.mipmap.ab);
				pendingChange = false;

				selectedValue = "10";
				prefs.edit().putString("time",selectedValue).commit();
				timeText.setText(selectedValue + "s");
				flashTime = selectedValue;
			}
		});
		findViewById(R.id.c4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("闪烁时间", "选择直到挂断", "", 1);
				time5Icon.setImageResource(R.mipmap.ab);
				time10Icon.setImageResource(R.mipmap.ab);
				timeUntilHangupIcon.setImageResource(R.mipmap.aa);
				pendingChange = false;

				// "0" is the until-hangup choice, which is why the label uses the string resource
				// instead of "0s".
				selectedValue = "0";
				prefs.edit().putString("time",selectedValue).commit();
				timeText.setText(getString(R.string.ab));
				flashTime = selectedValue;
			}
		});
	}

	/**
	 * Binds the three time icons and marks the one matching flashTime; "0" or any other unmatched
	 * value marks until-hangup.
	 */
	private void flashTimeIconsInit() {
		time5Icon = findViewById(R.id.c0);
		time10Icon = findViewById(R.id.c3);
		timeUntilHangupIcon = findViewById(R.id.c6);

		if (flashTime.equals("5")) {
			time5Icon.setImageResource(R.mipmap.aa);
		} else if (flashTime.equals("10")) {
			time10Icon.setImageResource(R.mipmap.aa);
		} else {
			timeUntilHangupIcon.setImageResource(R.mipmap.aa);
		}
	}

	/**
	 * Toggles the mode panel after hiding the time and power panels, then marks the current mode
	 * and re-registers the slow, normal and fast option listeners.
	 */
	private void toggleModePanel() {

		timePanelOpen = false;
		powerPanelOpen = false;

		timeArrow.setImageResource(R.mipmap.ae);
		powerArrow.setImageResource(R.mipmap.ae);

		timePanel.setVisibility(View.GONE);
		powerPanel.setVisibility(View.GONE);

		if (!modePanelOpen) {
			modePanelOpen = true;
			modeArrow.setImageResource(R.mipmap.h);
			modePanel.setVisibility(View.VISIBLE);
		} else {
			modePanelOpen = false;
			modeArrow.setImageResource(R.mipmap.ae);
			modePanel.setVisibility(View.GONE);
		}

		modeSlowIcon = findViewById(R.id.cc);
		modeNormalIcon = findViewById(R.id.cf);
		modeFastIcon = findViewById(R.id.ci);

		// Any type other than "Slow" or "Normal" marks the fast icon, matching the onStart label
		// fallback.
		if (flashType.equals("Slow")) {
			modeSlowIcon.setImageResource(R.mipmap.aa);
		} else if (flashType.equals("Normal")) {
			modeNormalIcon.setImageResource(R.mipmap.aa);
		} else {
			modeFastIcon.setImageResource(R.mipmap.aa);
		}

		findViewById(R.id.ca).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("闪烁模式", "选择慢", "", 1);
				modeSlowIcon.setImageResource(R.mipmap.aa);
				modeNormalIcon.setImageResource(R.mipmap.ab);
				modeFastIcon.setImageResource(R.mipmap.ab);

				selectedValue = "Slow";
				// The stored strings "Slow", "Normal" and "Fast" are the values onStart and this
				// method compare against.
				prefs.edit().putString("type", selectedValue).commit();

				pendingChange = false;

				modeText.setText(getString(R.string.b_));
				flashType = selectedValue;
			}
		});
		findViewById(R.id.cd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("闪烁模式", "选择正常", "", 1);
				modeSlowIcon.setImageResource(R.mipmap.ab);
				modeNormalIcon.setImageResource(R.mipmap.aa);
				modeFastIcon.setImageResource(R.mipmap.ab);

				selectedValue = "Normal";
				prefs.edit().putString("type",selectedValue).commit();

				pendingChange = false;

				modeText.setText(getString(R.string.ah));
				flashType = selectedValue;
			}
		});
		findViewById(R.id.cg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageHelper.trackEvent("闪烁模式", "选择快", "", 1);
				modeSlowIcon.setImageResource(R.mipmap.ab);
				modeNormalIcon.setImageResource(R.mipmap.ab);
				modeFastIcon.setImageResource(R.mipmap.aa);

				selectedValue = "Fast";
				prefs.edit().putString("type",selectedValue).commit();

				pendingChange = false;

				modeText.setText(getString(R.string.bd));
				flashType = selectedValue;
			}
		});
	}
	
}
