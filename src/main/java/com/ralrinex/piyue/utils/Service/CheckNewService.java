/*
 * Started service that broadcasts PIYUE_ACTION_CHECK_TASK once per start and then stops itself; it
 * does no other work.
 */
package com.ralrinex.piyue.utils.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrinex.piyue.utils.DefaultValues;

/**
 * 定期检查题卷任务：由首页的闹钟启动，发出检查广播后停止
 */
public class CheckNewService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent(DefaultValues.PIYUE_ACTION_CHECK_TASK));
		// Stopping by startId leaves the service running if a newer start request has already
		// arrived.
		stopSelf(startId);
		// Not sticky: if the process is killed, the system does not restart the service on its
		// own.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; only startService is used.
		return null;
	}
}
