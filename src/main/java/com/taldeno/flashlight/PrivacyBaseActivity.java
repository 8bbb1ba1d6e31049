/*
 * Base activity that registers with EventBus in onCreate and unregisters in onDestroy, and
 * forwards create, resume and destroy to AndroidSdk. It makes the status bar translucent on KitKat
 * and later, and hides the navigation bar when the device has one. Its setContentView override
 * needs every layout to contain the spacer view R.id.bp, which it sizes to the status bar height.
 * That override also creates the Handler used by onResume, so subclasses must call setContentView
 * before they are resumed.
 */
package com.taldeno.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.client.AndroidSdk;
import com.taldeno.flashlight.event.MessageEvent;
import com.cprivacysolutions.flashlight.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;

/**
 * 描述：作为Activity的基类在其中复写父类的方法和实现一些通用功能
 */
public class PrivacyBaseActivity extends FragmentActivity {

	View statusBarView;
	Handler handler ;


	/**
	 * Sets or clears only the translucent-status bit, leaving other window flags as they are.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化事件监听者
		EventBus.getDefault().register(this);

        AndroidSdk.onCreate(this);

		// Before KitKat the translucent flag is not available, so the window is laid out without
		// limits instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		if(hasNavigationBar(this)){
			hideSystemUi(getWindow());
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		// The layout must contain this view; if it is missing, getLayoutParams on the null result
		// throws.
		statusBarView = findViewById(R.id.bp);
		handler = new Handler();
		ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
		params.height = getStatusBarHeight(this);
		statusBarView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
        AndroidSdk.onResume(this);

		// Hiding is applied again 300 ms after each resume rather than only once in onCreate.
		if(hasNavigationBar(this)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideSystemUi(getWindow());
				}
			}, 300);
		}
	}


	/**
	 * Reads the platform's status_bar_height dimension in pixels, returning 0 when the resource is
	 * not found.
	 */
	public int getStatusBarHeight(Activity activity) {

		//获取status_bar_height资源的ID
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0) {
			//根据资源ID获取响应的尺寸值
			return getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Both flag sets hide the navigation bar and lay content out behind it; KitKat and later add
	 * sticky immersive mode so the bar stays hidden after a swipe.
	 */
	public void hideSystemUi(Window window){
		int uiVisibility;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		}
		window.getDecorView().setSystemUiVisibility(uiVisibility);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
	}

	/**
	 * Starts from the platform's config_showNavigationBar value, then lets the system property
	 * override it; any reflection failure keeps the resource value.
	 */
	public static boolean hasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			// qemu.hw.mainkeys overrides the resource: "1" means hardware keys, "0" means a navigation bar
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
		}
		return hasNavigationBar;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        AndroidSdk.onDestroy();
		// Pairs with the register in onCreate so the destroyed activity is not kept as a
		// subscriber.
		EventBus.getDefault().unregister(this);
	}
}
