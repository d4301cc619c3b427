/*
 * Sets up process-wide state when the app starts and shares it through a static singleton.
 * onCreate stores the instance, configures Umeng push and analytics, initializes NoHttp, loads
 * four asset fonts, decides whether the device counts as a tablet and caches the display size.
 * Version info, screen size and the push device token are filled lazily when a getter finds them
 * unset. A custom push message with a payload becomes a local broadcast, and tapping a push
 * notification opens LaunchActivity.
 */
package com.ralrinex.piyue.application;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.ralrinex.piyue.login.LaunchActivity;
import com.ralrinex.piyue.utils.DefaultValues;
import com.ralrinex.piyue.utils.UtilMethod;
import com.yolanda.nohttp.NoHttp;

public class PiYueApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static PiYueApplication instance;
	private Typeface typefaceArial;
	private Typeface typefaceImpact;
	private Typeface typefaceLTQH;
	private Typeface typefaceLTZH;
	private String versionName;
	private int versionCode;
	/**
	 * Written once in onCreate from the physical diagonal; BaseActivity reads it to decide whether
	 * to lock portrait.
	 */
	public static boolean mIsPad;
	private int screenW;
	private int screenH;
	private PushAgent mPushAgent;
	/**
	 * Empty until registration succeeds or getTokenID pulls the id from the agent; BaseActivity
	 * appends it to every request URL.
	 */
	public static String device_token = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initUmeng();
		NoHttp.initialize(this);
		// Each font is loaded from assets once here and shared through the getters, instead of
		// being created again per view.
		typefaceArial = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
		typefaceImpact = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");
		typefaceLTQH = Typeface.createFromAsset(getAssets(), "fonts/LanTingQianHei.ttf");
		typefaceLTZH = Typeface.createFromAsset(getAssets(), "fonts/LanTingZhongHei.TTF");
		mIsPad = isPad();
		setScreenWH(this);
	}

	public static PiYueApplication getInstance() {
		return instance;
	}

	/** Arial 字体**/
	public Typeface getTypefaceArial() {
		return typefaceArial;
	}

	/** Impact 字体**/
	public Typeface getTypefaceImpact() {
		return typefaceImpact;
	}

	/** LTQH 字体**/
	public Typeface getTypefaceLTQH() {
		return typefaceLTQH;
	}

	/** LTZH 字体**/
	public Typeface getTypefaceLTZH() {
		return typefaceLTZH;
	}
	
	public int getVersionCode() {
		// Zero means "not loaded yet"; if the PackageManager lookup fails the field stays zero, so
		// every later call retries it.
		if(versionCode==0){
			saveVersionMsg();
		}
		return versionCode;
	}
	
	public String getVersionName(){
		if(TextUtils.isEmpty(versionName)){
			saveVersionMsg();
		}
		return versionName;
	}
	
	/**
	 * One package lookup fills both version fields; on an exception it only prints the trace and
	 * leaves them as they were.
	 */
	private void saveVersionMsg(){
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isTablet (Context context) {
        // Uses the configuration's size bucket, so large and xlarge layouts pass and small or
        // normal fail; isPad instead measures the physical diagonal.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	private boolean isPad() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Pixels divided by dpi gives inches, e.g. 1080 px at 400 dpi is 2.7 in and 1920 px is 4.8
		// in, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.5 in, below 7 and not a pad.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		// 大于等于7寸则为Pad
		if (screenInches >= 7.0) {
			return true;
		}
		return false;
	}
	
	private void setScreenWH(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// The size follows the rotation at the moment of the call and is then cached, so it is not
		// refreshed when the orientation changes.
		display.getSize(size);
		screenW = size.x;
		screenH = size.y;
	}
	public int getScreenW(){
		// Zero means the size was never read, so it is measured again.
		if(screenW==0){
			setScreenWH(this);
		}
		return screenW;
	}
	
	public int getScreenH(){
		if(screenW==0){
			setScreenWH(this);
		}
		return screenH;
	}
	
	private void initUmeng() {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		MobclickAgent.setScenarioType(PiYueApplication.this,MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.enableEncrypt(true);
		
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public Notification getNotification(Context context,UMessage msg) {
				return super.getNotification(context, msg);
			}

			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// A Handler made without arguments is bound to the looper of the thread the SDK
				// calls this method on.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						boolean isClickOrDismissed = true;
						if (isClickOrDismissed) {
							// 对自定义消息的点击统计
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						} else {
							// 对自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}
						Log.i("main", "=接收到推送消息=dealWithCustomMessage  "+msg.custom);
						try {
							// Only a non-empty custom payload sends the check broadcast; the
							// payload itself is not attached, and any exception is swallowed.
							if (!UtilMethod.isNull(msg.custom)) {
								Intent intent = new Intent();
								intent.setAction(DefaultValues.PIYUE_ACTION_CHECK_ONCE);
								sendBroadcast(intent);
							}
						} catch (Exception e) {

						}

					}
				});
			}
		};

		mPushAgent.setMessageHandler(messageHandler);
		
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Log.i("main", "=推送消息=dealWithCustomAction  "+msg.custom);
				Intent intent = new Intent(PiYueApplication.this,LaunchActivity.class);
				// The activity is started from the Application context, which has no task of its
				// own, so NEW_TASK is required.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
		// Registration completes asynchronously; onSuccess stores the token in the static field
		// that getTokenID and request URLs read.
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				device_token = deviceToken;
			}
			
			@Override
			public void onFailure(String s, String s1) {
			}
		});
		
	}
	
	
	public String getTokenID(){
		if (TextUtils.isEmpty(device_token)) {
			// Used when the registration callback has not yet run; the agent can return an id it
			// already holds.
			device_token = mPushAgent.getRegistrationId();
		}
		return device_token;
	}

	private class UmengMsgBean{
		int type;
		int allNewNums;
	}
}
