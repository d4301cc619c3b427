/*
 * Base activity that hides the title bar, locks phones to portrait and owns a NoHttp request queue
 * that is cancelled on destroy. postFileOrStringRequest appends common query parameters to the
 * URL, adds each map entry as a file or string field and queues a POST. A non-null dialog is shown
 * when the request starts. The response body is parsed as ResultErrorBean and routed by its ok
 * flag to the HttpResultWithTag success or failure callback, along with the caller's tag, and the
 * dialog is closed afterwards.
 */
package com.ralrinex.piyue.common.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.Gson;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.utils.Encrypter;
import com.ralrinex.piyue.utils.LogUtil;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.ResultErrorBean;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class BaseActivity extends FragmentActivity {
	private static final String TAG = "PIYUE";
	public Gson gson = new Gson();
	/**
	 * Each activity gets its own queue, which onDestroy cancels so that pending requests stop with
	 * the activity.
	 */
	protected RequestQueue requestQueue = NoHttp.newRequestQueue();
	private static final String HUYI_CODE_URL = "http://106.ihuyi.cn/webservice/sms.php?method=Submit";
	private static final String HTTP_START_IMG_URL = "https://api.service.example//v3/startup";//启动页图片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// requestWindowFeature must run before any content view is set, so subclasses have to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mIsPad is set in the Application's onCreate, which runs before any activity is created.
		if (!PiYueApplication.mIsPad) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		requestQueue.cancelAll();
		super.onDestroy();
	}
	
	
	public void postFileOrStringRequest(final int requetTag, String url, final HashMap<String, Object> parameMap,
			final Dialog dialog, final HttpResultWithTag httpResult) {
		String lastUrl = addUrlCommonParams(url);
		// The device value is rewritten after the common parameters are added; the timestamp and
		// its hash do not include it, so they stay unchanged.
		if(lastUrl.startsWith(HTTP_START_IMG_URL)){
			lastUrl = lastUrl.replace("device=android", "device=ios");
		}
		// Compared by reference: only the HUYI_CODE_URL constant itself is sent without the common
		// params. The log below prints url without them and only the parameter names, so no
		// password or device token reaches the log.
		Request<String> request = NoHttp.createStringRequest((url!=HUYI_CODE_URL)?lastUrl:url, RequestMethod.POST);
		LogUtil.i(TAG,"接口路径:"+url);
		if (parameMap != null && parameMap.size()>0) {
			LogUtil.i(TAG,"接口参数:"+parameMap.keySet());
			Set<Entry<String, Object>> entries = parameMap.entrySet();
			Iterator<Entry<String, Object>> it = entries.iterator();
			while (it.hasNext()) {
				Entry<String, Object> mapEntry = it.next();
				String key = mapEntry.getKey();
				Object value = mapEntry.getValue();
				// A File value is sent as a FileBinary and raises the connect timeout of the whole
				// request to 30 s; any other value is sent as String.valueOf, so null becomes the
				// text "null".
				if ((value instanceof File)) {
					request.setConnectTimeout(30 * 1000);
					FileBinary binary = new FileBinary((File)value);
					request.add(key, binary);
				} else {
					request.add(key, String.valueOf(value));
				}
			}
		}
		// Every request uses what = 0; callers tell requests apart by the requetTag captured in
		// this listener.
		requestQueue.add(0, request, new OnResponseListener<String>() {
			@Override
			public void onStart(int what) {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
						dialog.onWindowFocusChanged(true);
					}
				}
			}

			@Override
			public void onSucceed(int what, Response<String> response) {
				String res = response.get();
				LogUtil.i(TAG,"接口返回:"+res);
				if (!TextUtils.isEmpty(res)) {
					try {
						// Any non-empty body is first read as ResultErrorBean; when ok is true the
						// raw string is passed on so the caller can parse its own type.
						// Unparseable JSON lands in the catch and reports the format-error
						// message.
						ResultErrorBean errorBean = new Gson().fromJson(res, ResultErrorBean.class);
						if (errorBean.ok) {
							httpResult.responseSuccess(requetTag, res);
						} else {
							httpResult.responseFail(requetTag, errorBean);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG,"接口返回error:"+e.getMessage());
						httpResult.responseFail(requetTag, new ResultErrorBean(false,
								PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style)));
					}
				} else {
					LogUtil.e(TAG,"接口返回为空");
					httpResult.responseFail(requetTag,
							new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_null)));
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception e, int responseCode, long networkMillis) {
				// Network errors all map to one generic message; the exception detail is only
				// logged.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
				LogUtil.e(TAG,"接口返回:"+e.getMessage());
				httpResult.responseFail(requetTag,
						new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail)));
			}

			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
			public void onFinish(int what) {
				if (dialog != null && dialog.isShowing()) {
					// Above API 17 a destroyed activity returns early and leaves the dialog alone;
					// the dismiss in onSucceed or onFailed has usually closed it already, so this
					// only acts if it is still showing.
					if (Build.VERSION.SDK_INT > 17) {
						if (isDestroyed()) {
							return;
						}
						dialog.dismiss();
						dialog.onWindowFocusChanged(true);
					} else {
						dialog.dismiss();
						dialog.onWindowFocusChanged(true);
					}
				}
			}
		});

	}
	
	private String addUrlCommonParams(String url){
		// timeSign has the form t-SHA1(t + HTTP_KEY), with the same millisecond value t on both
		// sides of the dash.
		long currentTime = System.currentTimeMillis();
		return url+"?device=android"+"&versionName="+PiYueApplication.getInstance().getVersionName()+"&deviceToken="+PiYueApplication.getInstance().getTokenID()+"&timeSign="+currentTime+"-"+Encrypter.encryptBySHA1(currentTime+Encrypter.HTTP_KEY);
	}
	
	
}
