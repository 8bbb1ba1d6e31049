/*
 * Main screen of a flashlight app, built from a ViewPager with two pages. The first page holds the
 * torch switch, an SOS button that cycles through three modes, a blinking gift icon and
 * cross-promotion ad rows. The second page lets the user repaint its background from eight colors.
 * The torch runs in TaldeNoPhoneCallService: the activity sends it intents with a "lightIsOn"
 * extra (plus "sos_state" for SOS), reads its static isLightOn flag on resume, and updates icons
 * when LightStateReceiver gets a "com.light.on.off" broadcast. onCreate reads remote config,
 * builds the views, and schedules the rate and update dialogs from SharedPreferences counters,
 * while lightOff and sosClickCount hold the UI state that onClick, onResume and setLight keep in
 * step.
 */
package com.taldeno.flashlight;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.android.ui.demo.model.AdItem;
import com.android.ui.demo.util.AdRepository;
import com.android.ui.demo.util.AdStats;
import com.taldeno.flashlight.adapter.PageAdapter;
import com.taldeno.flashlight.event.MessageEvent;
import com.taldeno.flashlight.servicecprivacy.TaldeNoPhoneCallService;
import com.taldeno.flashlight.util.ImageLoader;
import com.taldeno.flashlight.util.PageHelper;
import com.taldeno.flashlight.viewcprivacy.CircleMenuLayout;
import com.taldeno.flashlight.viewcprivacy.MyScrollViewPager;
import com.cprivacysolutions.flashlight.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends PrivacyBaseActivity implements View.OnClickListener {

    /**
     * Holds page1View at position 0 and page2View at position 1, the order onCreate adds them in,
     * which the next and back buttons and onPageSelected rely on.
     */
    MyScrollViewPager pager;
    LayoutInflater inflater;
    View page1View;
    View page2View;
    List<View> pageViews;
    private LinearLayout bannerLayout;
    private LinearLayout crossBannerLayout;
    ImageView giftView;
    TextView sosButton;
    private ImageView lightSwitch;
    ImageView lightIcon;
    private TextView timerOneLabel;
    private TextView timerTwoLabel;
    private TextView timerThreeLabel;
    private TextView sosLabel;
    private ImageView modeIcon;
    private ImageView nextPageIcon;
    LinearLayout colorContainer;
    private CircleMenuLayout colorMenu;
    /**
     * Eight drawables handed to colorMenu, in the same order as the keys "0" to "7" of
     * colorResIds, so menu position i paints color i.
     */
    private int[] menuIconIds;
    /**
     * Raw map from the string keys "0" to "7" to color resource ids, filled once by initColorMap;
     * lookups must use a string such as pos + "", because an Integer key would not match.
     */
    private Map colorResIds;
    private ImageView resetColorButton;
    private LinearLayout adListLayout;
    private List<View> spareViews = new ArrayList<>();
    private RelativeLayout pageBackground;
    ImageView menuIcon;
    LinearLayout backButton;
    TextView page2Label;
    private String exitTag = "exit";
    private String loadingTag = "loading";
    /**
     * Shared by the exit, update and comment dialogs; their buttons dismiss through this field, so
     * they act on whichever dialog was created last.
     */
    private AlertDialog dialog;

    private Handler handler = new Handler();
    /**
     * Counts one-second runs of hideBannerDelayRunnable.
     */
    private int hideBannerTicks = 0;
    /**
     * Counts one-second runs of commentRunnable since it was first posted.
     */
    private int commentTicks = 0;
    /**
     * Last SOS mode (0, 1 or 2) passed to setLight, sent to the service as "sos_state".
     */
    private int sosState;

    /**
     * True between onPause and onResume; hideBanner acts only while it is true, and
     * showCommentDialog only while it is false.
     */
    private boolean paused;

    /**
     * Read from the config key "sos_high_switch"; keys are read in order, so a missing or non-int
     * earlier key throws and leaves this and later values at 0.
     */
    public int sosHighSwitch;

    Runnable hideBannerRunnable = new Runnable() {
        @Override
        public void run() {
            hideBanner();
        }
    };

    /**
     * Counts color picks; reset to 0 on every second pick, so it only ever holds 0 or 1 between
     * clicks.
     */
    public int colorClickCount = 0;
    /**
     * Limits the "switch_color" full ad to one showing per activity instance; onDestroy clears it.
     */
    boolean colorTipShown = false;

    /**
     * Posted with a one-second delay and reposting itself each second, so it runs at about 1 s, 2
     * s, and so on. On the ninth run commentTicks becomes 9, which passes the check, and the rate
     * dialog is shown if commentState is still 1, about nine seconds after onCreate.
     */
    Runnable commentRunnable = new Runnable() {
        @Override
        public void run() {
            commentTicks++;
            if (commentTicks > 8) {
                if (commentState == 1) {
                    showCommentDialog();
                    commentState = 0;
                }
                commentTicks = 0;
                // The return that follows keeps this run from reposting, so the chain ends here.
                handler.removeCallbacks(commentRunnable);
                return;
            }
            handler.postDelayed(commentRunnable, 1000);
        }
    };
    /**
     * The "call_sos_setting" file holds the launch counter "isComment", the "isHasComment" flag
     * and the "isAppUpdate" flag.
     */
    private SharedPreferences prefs;
    /**
     * Number of earlier launches as stored before this launch's increment.
     */
    private int commentCount;
    private boolean hasComment;
    private boolean hasUpdate;
    /**
     * 1 while a rate dialog is pending; commentRunnable clears it once it calls showCommentDialog.
     */
    private int commentState;
    /**
     * Newest versionCode announced by the config key "version"; compared with the installed
     * versionCode in onCreate.
     */
    private int appVersion;
    private LightStateReceiver switchReceiver;

    /**
     * Calls hideBanner on its seventh run, when hideBannerTicks passes 6, and resets the counter.
     */
    Runnable hideBannerDelayRunnable = new Runnable() {
        @Override
        public void run() {
            hideBannerTicks++;
            if (hideBannerTicks > 6) {
                hideBanner();
                hideBannerTicks = 0;
                handler.removeCallbacks(hideBannerDelayRunnable);
            }
            handler.postDelayed(hideBannerDelayRunnable, 1000);
        }
    };
    private int exitFull;
    /**
     * Set from the "isNotifiToMain" extra in onCreate and consumed by the first onResume, which
     * then turns the light on.
     */
    boolean fromNotification;
    /**
     * Recreated in every onResume; cancelled in onPause and when page 2 is selected.
     */
    CountDownTimer blinkTimer;
    /**
     * Alternates 0 and 1 so each timer finish shows the other gift icon.
     */
    int blinkState;
    private BatteryReceiver batteryReceiver;
    /**
     * Battery temperature in whole degrees Celsius, kept current by BatteryReceiver.
     */
    public int batteryTemperature;
    private int colorFull;
    private boolean lightRunning;
    /**
     * True when the UI shows the torch off; it decides whether a tap on the switch starts or stops
     * the light.
     */
    private boolean lightOff;
    private LinearLayout settingsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtraData returns the remote config as JSON; any JSONException is only printed,
        // leaving the unread ints at 0, so appVersion 0 never triggers the update dialog.
        String data = AndroidSdk.getExtraData();
        try {
            JSONObject jsonObject = new JSONObject(data);
            exitFull = jsonObject.getInt("exit_full");
            colorFull = jsonObject.getInt("color_full");
            appVersion = jsonObject.getInt("version");
            sosHighSwitch =jsonObject.getInt("sos_high_switch");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The layout must be set before initViews, which looks up the pager in it. initViews must
        // also precede setListeners, whose views would otherwise still be null.
        setContentView(R.layout.a1);
        initColorMap();
        initViews();
        setListeners();

        // The add order fixes page positions: 0 is the torch page and 1 is the color page.
        pageViews.add(page1View);
        pageViews.add(page2View);
        PageAdapter adapter = new PageAdapter(pageViews);
        pager.setAdapter(adapter);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it registers.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        prefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        commentCount = prefs.getInt("isComment", 0);
        hasComment = prefs.getBoolean("isHasComment", false);

        //判定评论弹框
        if (commentCount > 0 && commentCount <= 3 && !hasComment) {
            // Scheduled only on the 2nd to 4th launches while isHasComment is false: commentCount
            // is read before this launch's increment, so the second launch reads 1 and the fifth
            // reads 4.
            handler.postDelayed(commentRunnable, 1000);
            commentState = 1;
        }

        commentCount++;
        // commit writes synchronously, so the launch count is on disk before the rest of onCreate
        // runs.
        prefs.edit().putInt("isComment", commentCount).commit();

        //版本更新
        try {
            // Once the config announces a higher versionCode, isAppUpdate is stored as true; this
            // class never sets it back to false.
            if (appVersion > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                prefs.edit().putBoolean("isAppUpdate", true).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read after the possible write above, so a flag set on this launch shows the dialog right
        // away.
        hasUpdate = prefs.getBoolean("isAppUpdate", false);
        if (hasUpdate) {
            showUpdateDialog();
        }
        // Both lists append into the same adListLayout, so the hard list's empty check sees the
        // icons the soft list has already added.
        showAdList("cross_main_soft", true);
        showAdList("cross_main_hard", false);

        showBannerAd("cross_banner");
        switchReceiver = new LightStateReceiver();
        IntentFilter intentFilter = new IntentFilter("com.light.on.off");
        registerReceiver(switchReceiver, intentFilter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Every return to the torch page requests the "switch" full ad.
                if (position == 0) {
                    //页面切换ab
                    AndroidSdk.showFullAd("switch");
                }

                // The gift icon blinks only on page 0; the timer is cancelled on page 1 and
                // restarted on page 0.
                if (position == 1) {
                    if (blinkTimer != null) {
                        blinkTimer.cancel();
                    }
                } else if (position == 0) {
                    blinkTimer.start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Read only here; onNewIntent stores later intents without rereading this flag.
        fromNotification = getIntent().getBooleanExtra("isNotifiToMain", false);
        addFlashColorView();
        // Gives the circle menu its eight icons, in the same order as the color keys.
        colorMenu.setMenuItemIconsAndTexts(menuIconIds);
    }

    /**
     * Shows one randomly chosen ad from the given placement as a card in crossBannerLayout, or
     * hides the layout when the placement has no ads.
     */
    private void showBannerAd(String banner) {
        final ArrayList<AdItem> adItems = AdRepository.loadAds(this, AndroidSdk.getExtraData(), banner);
        if (adItems != null && !adItems.isEmpty()) {
            crossBannerLayout.setVisibility(View.VISIBLE);
            int adItemSize = adItems.size();

            Random random = new Random();
            // nextInt(size) yields 0 to size-1; for example, three ads give index 0, 1 or 2.
            int mPosition = random.nextInt(adItemSize);
            Log.e("CrossPromotion", "=====" + adItemSize + "===" + mPosition);

            final AdItem adItem = adItems.get(mPosition);

            final View cosView = LayoutInflater.from(this).inflate(R.layout.a7, null);
            ImageView cosImageview = cosView.findViewById(R.id.e3);
            TextView cosTitle = cosView.findViewById(R.id.e5);
            TextView cosDes = cosView.findViewById(R.id.e6);
            TextView cosClick = cosView.findViewById(R.id.e7);

            // The index travels as the view tag and is read back in the click listener to pick the
            // same item from adItems.
            cosClick.setTag(mPosition);
            cosTitle.setText(adItem.getTitle());
            cosDes.setText(adItem.getDescription());
            ImageLoader.loadImage(MainActivity.this, adItem.getIconUrl(), R.mipmap.o, cosImageview);

            crossBannerLayout.addView(cosView);

            // A display event is recorded when the card is added; the click listener records a
            // separate click event before opening the ad.
            PageHelper.trackEvent("交叉推广-分广告位", "广告位_主界面", "展示_" + adItem.getId(), 1);

            cosClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mPosition = (int) v.getTag();
                    AdStats.trackEvent("交叉推广-分广告位", "广告位_主界面", "点击_" + adItems.get(mPosition).getId(), 1);
                    AdStats.openAd(SdkEnv.getActivity(), AndroidSdk.getExtraData(), adItems.get(mPosition).getId(), null);
                }
            });
        } else {
            crossBannerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * PageHelper.getAdView may return null; the color view is then skipped and the container stays empty.
     */
    private void addFlashColorView() {
        final String position = "flash_color";
        View colorFlash = PageHelper.getAdView(position, R.layout.b4);
        if (colorContainer == null || colorFlash == null)
            return;
        ViewGroup.LayoutParams params = colorContainer.getLayoutParams();
        colorContainer.setLayoutParams(params);
        colorContainer.addView(colorFlash);
    }

    /**
     * Builds the map only once, so repeated calls keep the first instance.
     */
    private void initColorMap() {
        if (colorResIds == null) {
            colorResIds = new HashMap();
            // Keys are the strings "0" to "7" because onMenuItemClick looks colors up with pos +
            // "".
            colorResIds.put("" + 0, R.color.b);
            colorResIds.put("" + 1, R.color.q);
            colorResIds.put("" + 2, R.color.f);
            colorResIds.put("" + 3, R.color.o);
            colorResIds.put("" + 4, R.color.e);
            colorResIds.put("" + 5, R.color.p);
            colorResIds.put("" + 6, R.color.d);
            colorResIds.put("" + 7, R.color.c);
        }
    }

    private void initViews() {
        pager = findViewById(R.id.d1);
        inflater = getLayoutInflater();
        // Both pages are inflated with no parent; the PageAdapter attaches them to the pager.
        page1View = inflater.inflate(R.layout.a2, null);
        page2View = inflater.inflate(R.layout.ac, null);
        pageViews = new ArrayList<>();
        sosButton = page1View.findViewById(R.id.d9);
        bannerLayout = page1View.findViewById(R.id.d0);
        giftView = page1View.findViewById(R.id.d6);
        adListLayout = page1View.findViewById(R.id.d8);
        crossBannerLayout = page1View.findViewById(R.id.dg);
        // Snapshot of the service flag at creation; onResume takes it again.
        lightRunning = TaldeNoPhoneCallService.isLightOn;
        lightSwitch = page1View.findViewById(R.id.d_);

        modeIcon = page1View.findViewById(R.id.d7);
        nextPageIcon = page1View.findViewById(R.id.d5);
        settingsButton = page1View.findViewById(R.id.d3);
        sosLabel = page1View.findViewById(R.id.dc);
        timerOneLabel = page1View.findViewById(R.id.dd);
        timerTwoLabel = page1View.findViewById(R.id.de);
        timerThreeLabel = page1View.findViewById(R.id.df);
        lightIcon = page1View.findViewById(R.id.light);

        pageBackground = page2View.findViewById(R.id.ek);
        menuIcon = page2View.findViewById(R.id.en);
        colorContainer = page2View.findViewById(R.id.et);
        colorMenu = page2View.findViewById(R.id.eq);
        resetColorButton = page2View.findViewById(R.id.er);
        // Index i here must match key "i" in colorResIds.
        menuIconIds = new int[]{R.drawable.a5, R.drawable.ab, R.drawable.a9, R.drawable.a_,
                R.drawable.a8, R.drawable.aa, R.drawable.a7, R.drawable.a6};
        backButton = page2View.findViewById(R.id.em);
        page2Label = page2View.findViewById(R.id.eo);
    }

    /**
     * Adds one icon per ad item to adListLayout, with equal left and right margins. A null or
     * empty list hides the whole row unless an earlier list already put icons in it.
     */
    private void showAdList(String where, final boolean isSoft) {
        final ArrayList<AdItem> adItems = AdRepository.loadAds(this, AndroidSdk.getExtraData(), where);
        // An empty result hides the row only when no earlier call has filled it.
        if (adItems == null || adItems.isEmpty()) {
            if (adListLayout.getChildCount() == 0) {
                adListLayout.setVisibility(View.GONE);
            }
        } else {
            if (adItems != null) {
                adListLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < adItems.size(); i++) {

                    final AdItem item = adItems.get(i);

                    final View adView = LayoutInflater.from(this).inflate(R.layout.ar, null);
                    ImageView adIcon = adView.findViewById(R.id.eb);

                    ImageLoader.loadImage(this, item.getIconUrl(), R.mipmap.p, adIcon);
                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Soft items open the installed app, or fall back to the ad; hard
                            // items always go through AdStats.openAd with the item's component.
                            if (isSoft) {
                                final boolean installed = AdStats.isInstalled(MainActivity.this, item.getId());
                                if (installed) {
                                    try {
                                        // The component string is passed as the intent action; if
                                        // no activity handles it, startActivity throws and the ad
                                        // is opened instead.
                                        Intent intent = new Intent(item.getComponent());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        AdStats.openAd(MainActivity.this, AndroidSdk.getExtraData(), item.getId(), null);
                                    }

                                } else {
                                    // For these two component names, a click on an uninstalled
                                    // item only records an event and opens nothing.
                                    if (TextUtils.equals(item.component, "com.myboost.junk.BoostRubbishActivity")) {
                                        PageHelper.trackEvent("交叉推广-分广告位", "广告位_主界面", "点击_" + item.getId(), 1);
                                    } else if (TextUtils.equals(item.component, "com.myboost.junk.MemoryAvtivityBoost")) {
                                        PageHelper.trackEvent("交叉推广-分广告位", "广告位_主界面", "点击_" + item.getId(), 1);
                                    } else {
                                        AdStats.openAdLink(MainActivity.this, item.getId(), AndroidSdk.getExtraData());
                                    }
                                }

                            } else {
                                AdStats.openAd(MainActivity.this, AndroidSdk.getExtraData(), item.getId(), item.getComponent());
                                PageHelper.trackEvent("交叉推广-分广告位", "广告位_主界面", "点击_" + item.getId(), 1);
                            }
                        }
                    });

                    // Each icon wraps its width, fills the row height, and gets the same
                    // R.dimen.vh margin on both sides.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.vh);

                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.vh);


                    adListLayout.addView(adView, params);
                    // A display event is recorded once for each icon added.
                    PageHelper.trackEvent("交叉推广-分广告位", "广告位_主界面", "展示_" + item.getId(), 1);
                }
            }
        }
    }

    /**
     * A missing "isOn" extra counts as off. The switch and its toggle flag follow the service's
     * isLightOn, which stays true while SOS blinks the torch off and on.
     */
    class LightStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // lightIcon follows this extra, while the switch and mode icons follow the service
            // flag, so the two can differ when they disagree.
            boolean isOn = intent.getBooleanExtra("isOn", false);
            // Keeping lightOff in step makes the next tap on the switch act on the light's current
            // state.
            lightOff = !TaldeNoPhoneCallService.isLightOn;
            lightSwitch.setImageResource(lightOff ? R.mipmap.a7 : R.mipmap.a8);
            modeIcon.setImageResource(lightOff ? R.mipmap.aj : R.mipmap.ak);
            if (isOn) {
                lightIcon.setImageResource(R.mipmap.r);
            } else {
                lightIcon.setImageResource(R.mipmap.q);
            }
        }
    }

    public void hideBanner() {
        // Hides the banner only while the activity is paused.
        if (bannerLayout != null && paused) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        // Every view here sends its clicks to onClick, which dispatches on the view id; the color
        // menu and reset button have their own listeners.
        giftView.setOnClickListener(this);
        lightSwitch.setOnClickListener(this);
        nextPageIcon.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);
        sosLabel.setOnClickListener(this);
        timerOneLabel.setOnClickListener(this);
        timerTwoLabel.setOnClickListener(this);
        timerThreeLabel.setOnClickListener(this);
        colorMenu.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int pos) {
                // Only a pos from 0 to 7 finds a key; any other position leaves the background
                // unchanged.
                for (int i = 0; i < colorResIds.size(); i++) {
                    if (i == pos) {
                        pageBackground.setBackgroundResource((int) colorResIds.get(pos + ""));
                    }
                }

                // Every second pick resets the counter, and the first reset shows the ad. For
                // example, picks 1 and 2 show it, while picks 3 and 4 only reset the counter.
                colorClickCount++;
                if (colorClickCount == 2) {
                    colorClickCount = 0;
                    if (!colorTipShown) {
                        AndroidSdk.showFullAd("switch_color");
                        colorTipShown = true;
                    }
                }
            }

        });

        resetColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the page to the plain R.color.m background rather than to a menu color.
                pageBackground.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.m));
            }
        });
    }

    private void showGiftAd() {
        AndroidSdk.showFullAd("gift");
    }

    int sosClickCount;

    /**
     * 0 turns the light off and 1 turns it on. For 0, setLight(-1) also resets the icons and sends
     * its own off intent before the one below.
     */
    public void startFlashService(int lightIsOn) {
        if (lightIsOn == 0) {
            setLight(-1);
        }
        Intent intent = new Intent(MainActivity.this, TaldeNoPhoneCallService.class);
        intent.putExtra("lightIsOn", lightIsOn);
        startService(intent);
    }

    /**
     * -1 switches the torch off and restores the off icons; any other value is stored as the SOS
     * mode and sent with lightIsOn 1.
     */
    private void setLight(int sosState) {
        if (sosState == -1) {
            Intent intent = new Intent(MainActivity.this, TaldeNoPhoneCallService.class);
            intent.putExtra("lightIsOn", 0);
            startService(intent);
            lightSwitch.setImageResource(R.mipmap.a7);
            modeIcon.setImageResource(R.mipmap.aj);
            lightIcon.setImageResource(R.mipmap.q);
            // Off makes the first and third timer labels visible again.
            timerThreeLabel.setVisibility(View.VISIBLE);
            timerOneLabel.setVisibility(View.VISIBLE);
        } else {
            this.sosState = sosState;
            lightSwitch.setImageResource(R.mipmap.a8);
            modeIcon.setImageResource(R.mipmap.ak);
            lightIcon.setImageResource(R.mipmap.r);
            Intent intent = new Intent(MainActivity.this, TaldeNoPhoneCallService.class);
            intent.putExtra("lightIsOn", 1);
            intent.putExtra("sos_state", this.sosState);
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        //判定当前的灯光状态
        lightRunning = TaldeNoPhoneCallService.isLightOn;
        lightOff = !lightRunning;
        // A launch from the notification forces the light on once. The flag is then cleared so
        // later resumes follow the service flag only. A light that runs with SOS (sosClickCount
        // above 0) is left blinking.
        if (lightRunning || fromNotification) {
            fromNotification = false;
            lightOff = false;
            if (!lightRunning || sosClickCount == 0) {
                startFlashService(1);
            }
            lightSwitch.setImageResource(R.mipmap.a8);
            modeIcon.setImageResource(R.mipmap.ak);
            lightIcon.setImageResource(R.mipmap.r);
        } else {
            lightSwitch.setImageResource(R.mipmap.a7);
            lightIcon.setImageResource(R.mipmap.q);
            modeIcon.setImageResource(R.mipmap.aj);
        }

        if (colorClickCount >= 2) {
            colorClickCount = 0;
        }
        // A one-second timer that restarts itself in onFinish, so the gift icon flips every second
        // until onPause or page 1 cancels it.
        blinkTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // blinkState 0 shows R.mipmap.u and 1 shows R.mipmap.v, then it wraps back to 0.
                if (blinkState == 0) {
                    giftView.setImageResource(R.mipmap.u);
                } else {
                    giftView.setImageResource(R.mipmap.v);
                }
                blinkState++;
                if (blinkState == 2) {
                    blinkState = 0;
                }
                this.start();
            }
        };
        blinkTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d3:
                PageHelper.trackEvent("侧边栏界面", "进入设置界面", "", 1);
                startActivity(new Intent(this, SettingPrivacyActivity.class));
                break;
            // Taps cycle through the modes: the first sends mode 0, the second mode 1, the third
            // mode 2, and the fourth turns the light off, resets the counter, and restores the
            // "SOS" text.
            case R.id.d9:
                sosClickCount++;
                if (sosClickCount == 1) {
                    setLight(0);
                    lightOff = false;
                    sosButton.setText("1");
                    sosButton.setTextColor(ContextCompat.getColor(this, R.color.m));
                } else {
                    if (sosClickCount == 2) {
                        setLight(1);
                        lightOff = false;
                        sosButton.setText("2");
                        sosButton.setTextColor(ContextCompat.getColor(this, R.color.m));
                    } else {
                        if (sosClickCount == 3) {
                            setLight(2);
                            lightOff = false;
                            sosButton.setText("3");
                            sosButton.setTextColor(ContextCompat.getColor(this, R.color.m));
                        } else {
                            setLight(-1);
                            lightOff = true;
                            sosClickCount = 0;
                            sosButton.setText("SOS");
                            sosButton.setTextColor(ContextCompat.getColor(this, R.color.o));
                        }
                    }
                }
                break;
            // Toggles on lightOff. Turning off also clears the label styles, requests the
            // "close_flash" ad, and resets the SOS button and counter, so the next SOS tap starts
            // again at mode 0.
            case R.id.d_:
                if (lightOff) {
                    lightSwitch.setImageResource(R.mipmap.a8);
                    modeIcon.setImageResource(R.mipmap.ak);
                    startFlashService(1);
                    lightOff = false;

                    lightIcon.setImageResource(R.mipmap.r);

                } else {
                    lightSwitch.setImageResource(R.mipmap.a7);

                    modeIcon.setImageResource(R.mipmap.aj);
                    startFlashService(0);
                    lightOff = true;
                    sosLabel.setTextColor(ContextCompat.getColor(this, R.color.l));
                    timerOneLabel.setTextColor(ContextCompat.getColor(this, R.color.k));
                    timerTwoLabel.setTextColor(ContextCompat.getColor(this, R.color.k));
                    timerThreeLabel.setTextColor(ContextCompat.getColor(this, R.color.k));
                    // A null background removes any selection highlight on the timer labels.
                    timerOneLabel.setBackground(null);
                    timerTwoLabel.setBackground(null);
                    timerThreeLabel.setBackground(null);
                    showCloseFlashAd();
                    lightIcon.setImageResource(R.mipmap.q);
                    sosButton.setText("SOS");
                    sosButton.setTextColor(ContextCompat.getColor(this, R.color.o));
                    sosClickCount = 0;
                }

                break;
            case R.id.d5:
                // Moves to the color page, which triggers onPageSelected(1) and stops the gift
                // blink.
                pager.setCurrentItem(1);
                break;
            case R.id.em:
                pager.setCurrentItem(0);
                break;
            case R.id.d6:
                showGiftAd();
                PageHelper.trackEvent("广告位_礼包", "点击礼包", "", 1);
                break;
        }
    }

    private void showCloseFlashAd() {
        AndroidSdk.showFullAd("close_flash");
    }

    /**
     * TargetApi covers getRealMetrics, which needs API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showExitDialog() {

        View view = View.inflate(this, R.layout.a_, null);

        // Cancel closes the dialog and finishes the activity; confirm only closes the dialog and
        // stays.
        TextView tvCancel = view.findViewById(R.id.ef);
        TextView tvConfirm = view.findViewById(R.id.ee);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is shown before its window is changed, because AlertDialog installs its own
        // content when first shown, and the later setContentView replaces it with this layout.
        dialog = new AlertDialog.Builder(this, R.style.hi).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sized to the real display, including the system bars, so the dialog covers the whole
        // screen.
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        int flag;
        // Immersive sticky mode needs API 19; older devices fall back to low-profile mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(flag);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only forwards the event to the base class handler.
        super.onMessageEvent(event);
    }

    /**
     * All three buttons only dismiss the dialog, and confirm also records an event; isAppUpdate
     * stays true, so the dialog returns on later launches.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showUpdateDialog() {

        View view = View.inflate(this, R.layout.bj, null);
        TextView tvConfirm = view.findViewById(R.id.fk);
        TextView tvCancel = view.findViewById(R.id.fj);
        LinearLayout mCancel = view.findViewById(R.id.g7);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageHelper.trackEvent("主界面", "选择更新", "", 1);
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.hi).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(flag);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    /**
     * super is not called, so back never finishes the activity directly; the exit dialog's cancel
     * button is the way out.
     */
    @Override
    public void onBackPressed() {
        //返回键退出全屏事件ab
        AndroidSdk.showFullAd("exit_full");
        showExitDialog();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showCommentDialog() {
        // Skipped while paused; the caller has already cleared commentState, so it is not retried
        // in this session.
        if (!paused) {
            View view = View.inflate(this, R.layout.be, null);
            TextView tvConfirm = view.findViewById(R.id.g4);
            TextView tvCancel = view.findViewById(R.id.g3);
            ImageView mCancel = view.findViewById(R.id.g0);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm and cancel both store isHasComment, which stops future scheduling;
                    // the close icon does not, so the prompt can come back on a later launch while
                    // the count is still from 1 to 3.
                    prefs.edit().putBoolean("isHasComment", true).commit();
                    AndroidSdk.rateUs();
                    dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("isHasComment", true).commit();
                    dialog.dismiss();
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog = new AlertDialog.Builder(this, R.style.hi).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            dialog.getWindow().getDecorView().setSystemUiVisibility(flag);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(view);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so getIntent returns it.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops hideBanner being skipped and blocks the comment dialog while in the background.
        paused = true;
        if (blinkTimer != null)
            blinkTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        colorClickCount = 0;
        colorTipShown = false;
        // Drops a pending rate dialog so it cannot run after destruction.
        handler.removeCallbacks(commentRunnable);
        // Both receivers were registered in onCreate, so they are unregistered here to pair with
        // it.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(switchReceiver);
        // Destroying the activity always asks the service to turn the torch off.
        Intent intent = new Intent(this, TaldeNoPhoneCallService.class);
        intent.putExtra("lightIsOn", 0);
        startService(intent);
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division
                // truncates, so 315 becomes 31; a missing extra gives 0.
                batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                batteryTemperature = batteryTemperature / 10;
            }
        }
    }
}
