// Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves. There is no push server: register
// answers with a device token of this install (a UUID kept in the app's SharedPreferences), deliver(UMessage)
// stands for a custom message arriving from the server and clickNotification(UMessage) for a click on the
// message's notification; both call the app's registered handler on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;
	private final Context context;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}

	public void register(final IUmengRegisterCallback callback) {
		final String deviceToken = getRegistrationId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(deviceToken);
			}
		});
	}

	public String getRegistrationId() {
		SharedPreferences preferences = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
		String deviceToken = preferences.getString("device_token", null);
		if (deviceToken == null) {
			deviceToken = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("device_token", deviceToken).commit();
		}
		return deviceToken;
	}

	/** 推送服务器发来一条自定义消息 */
	public void deliver(final UMessage msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				messageHandler.dealWithCustomMessage(context, msg);
			}
		});
	}

	/** 用户点了这条消息的通知 */
	public void clickNotification(final UMessage msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notificationClickHandler.dealWithCustomAction(context, msg);
			}
		});
	}
}
