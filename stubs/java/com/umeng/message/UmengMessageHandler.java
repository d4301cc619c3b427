// Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves: what the app does with a pushed
// message. PushAgent.deliver hands a message to dealWithCustomMessage on the main thread.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** null: 桩不自己做通知样式 */
	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
