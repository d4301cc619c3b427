// Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves: click/dismiss statistics, which
// the stand-in has no server to send to, so it only logs them.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

	public static UTrack getInstance(Context context) {
		return new UTrack();
	}

	public void trackMsgClick(UMessage msg) {
		Log.i("UTrack", "click " + msg.custom);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.i("UTrack", "dismissed " + msg.custom);
	}
}
