// Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves: what the app does when its push
// notification is clicked. PushAgent.clickNotification calls dealWithCustomAction on the main thread.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
