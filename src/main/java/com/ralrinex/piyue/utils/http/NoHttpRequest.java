/*
 * Sends form POST requests through one request queue per instance and reports each outcome to a
 * caller callback. Each URL first gets common query parameters from addUrlCommonParams, except
 * HUYI_CODE_URL, which is sent as given. The listener shows the optional dialog on start. On
 * success it parses the body as a ResultErrorBean and calls responseSuccess with the raw text when
 * ok is true, or responseFail otherwise, and it dismisses the dialog on every outcome. Inside this
 * class, HttpResultWithTag and ResultErrorBean resolve to the nested types, not to the
 * package-level types of the same names.
 */
package com.ralrinex.piyue.utils.http;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.utils.Encrypter;
import com.ralrinex.piyue.utils.LogUtil;
import com.yolanda.nohttp.BasicBinary;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络请求
 */
public class NoHttpRequest {

	private static final String TAG = "PIYUE";

	// 语句请求队列
	private RequestQueue queueRequest = NoHttp.newRequestQueue();

	/**
	 * 取消队列接口请求
	 */
	public void cancelRequest() {
		// Cancels every request still waiting in this instance's queue; requests made through
		// other NoHttpRequest instances are not touched.
		queueRequest.cancelAll();
	}

	/**
	 * 从网络获取Post String 时候的请求
	 * 
	 * @param parameMap
	 * @param dialog
	 * @param httpResult
	 */

	public void postFileOrStringRequest(final int requetTag, String url, Map<String, Object> parameMap,
			final Dialog dialog, final HttpResultWithTag httpResult) {

		// String values become form fields and File values become file parts; requetTag is
		// captured by the listener and returned in every callback, while the queue's what argument
		// is 0 for all requests.
		String lastUrl = addUrlCommonParams(url);
		// 忽略启动页面使用版本的问题
		if (lastUrl.startsWith(HTTP_START_IMG_URL)) {
			// addUrlCommonParams always writes device=android, so for the startup URL that text is
			// swapped for device=ios, and replace changes every occurrence.
			lastUrl = lastUrl.replace("device=android", "device=ios");
		}
		// 验证码接口不加统一参数
		Request<String> request = NoHttp.createStringRequest(!HUYI_CODE_URL.equals(url) ? lastUrl : url, RequestMethod.POST);
		// Logs the caller's URL without the common parameters, and only the parameter names, not
		// their values.
		LogUtil.i(TAG, "接口路径:" + url);
		if (null != parameMap && parameMap.size() > 0) {
			LogUtil.i(TAG, "接口参数:" + parameMap.keySet());
			Iterator<Map.Entry<String, Object>> entries = parameMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Object> entry = entries.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				// Values that are neither String nor File, null included, are skipped silently;
				// any File raises the connect timeout to 30 000 ms for the whole request.
				if (value instanceof String) {
					request.add(key, (String) value);
				}
				if (value instanceof File) {
					request.setConnectTimeout(30 * 1000);
					BasicBinary fileBinary = new FileBinary((File) value);
					request.add(key, fileBinary);
				}
			}
		}

		queueRequest.add(0, request, new OnResponseListener<String>() {

			@Override
			public void onStart(int what) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					dialog.onWindowFocusChanged(true);
				}
			}

			@Override
			public void onSucceed(int what, Response<String> response) {
				String res = response.get();
				LogUtil.i(TAG, "接口返回:" + res);
				// Trace: the body {"ok":true} reaches responseSuccess as that same text, so the
				// caller parses it into its own type; {"ok":false,"errorMsg":"x"} reaches
				// responseFail with x; a body with no ok field also fails. An empty or null body
				// gives str_http_request_fail_null, and text Gson cannot read gives
				// str_http_request_fail_style.
				if (!TextUtils.isEmpty(res)) {
					try {
						ResultErrorBean resultErrorBean = new Gson().fromJson(res, ResultErrorBean.class);
						if (resultErrorBean.ok) {
							httpResult.responseSuccess(requetTag, res);
						} else {
							httpResult.responseFail(requetTag, resultErrorBean);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG, "接口返回error:" + e.getMessage());
						httpResult.responseFail(requetTag, new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style)));
					}
				} else {
					LogUtil.e(TAG, "接口返回为空");
					httpResult.responseFail(requetTag, new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_null)));
				}
				// Dismissing here and again in onFinish does no harm, because each dismissal first
				// checks isShowing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
				// Network-level failures always report the generic str_http_request_fail text; the
				// exception message is only logged and responseCode is not passed on.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
				LogUtil.e(TAG, "接口onFailed 返回:  " + exception.getMessage() + "s:" + url);
				httpResult.responseFail(requetTag, new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail)));
			}

			@Override
			public void onFinish(int what) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
			}
		});
	}

	/**
	 * 从网络获取Post String 时候的请
	 * 
	 * @param url
	 *            路径
	 * @param parameMap
	 *            参数
	 * @param dialog
	 *            加载提示框
	 * @param httpResult
	 *            回调
	 */
	public void postStringRequest(final String url, HashMap<String, String> parameMap, final Dialog dialog,
			final HttpResult httpResult) {

		// Same flow as postFileOrStringRequest, but with String values only, no tag, the msx_http
		// log tag and a separate reply path for HUYI_CODE_URL.
		String path = addUrlCommonParams(url);
		// 验证码接口不加统一参数
		Request<String> request = NoHttp.createStringRequest(!HUYI_CODE_URL.equals(url) ? path : url, RequestMethod.POST);
		LogUtil.i("msx_http", "接口路径:" + url);
		if (null != parameMap && parameMap.size() > 0) {
			LogUtil.i("msx_http", "接口参数:" + parameMap.keySet());
			Iterator<Map.Entry<String, String>> entries = parameMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, String> entry = entries.next();
				String key = entry.getKey();
				String value = entry.getValue();
				request.add(key, value);
			}
		}

		queueRequest.add(0, request, new OnResponseListener<String>() {

			@Override
			public void onStart(int what) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
					dialog.onWindowFocusChanged(true);
				}
			}

			@Override
			public void onSucceed(int what, Response<String> response) {
				String res = response.get();
				LogUtil.i("msx_http", "接口返回:" + res);
				if (!TextUtils.isEmpty(res)) {
					// HUYI_CODE_URL replies are read as text, not JSON: a reply containing
					// <code>2</code> succeeds and any other reply fails, both carrying the text
					// between <msg> and </msg>. Example: in <code>2</code><msg>ok</msg>, <msg> is
					// at 14, plus 5 for its length gives 19, and </msg> is at 21, so the message
					// is ok.
					if (url.equals(HUYI_CODE_URL)) {
						String resultMsg = "";
						if (res.contains("<code>2</code>")) {
							resultMsg = res.substring(res.indexOf("<msg>") + 5, res.indexOf("</msg>"));
							httpResult.responseSuccess(resultMsg);
							// Returning here skips the dismissal below, so for this URL the dialog
							// is left to onFinish.
							return;
						} else {
							resultMsg = res.substring(res.indexOf("<msg>") + 5, res.indexOf("</msg>"));
							httpResult.responseFail(new ResultErrorBean(false, resultMsg));
							return;
						}
					} else {
						try {
							ResultErrorBean resultErrorBean = new Gson().fromJson(res, ResultErrorBean.class);
							if (resultErrorBean.ok) {
								httpResult.responseSuccess(res);
							} else {
								httpResult.responseFail(resultErrorBean);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("msx_http", "接口返回error:" + e.getMessage());
							httpResult.responseFail(new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style)));
						}
					}
				} else {
					LogUtil.e("msx_http", "接口返回为空");
					httpResult.responseFail(new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_null)));
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
				LogUtil.e("msx_http", "接口返回:" + exception.getMessage());
				httpResult.responseFail(new ResultErrorBean(false, PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail)));
			}

			@Override
			public void onFinish(int what) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.onWindowFocusChanged(true);
				}
			}
		});
	}

	/**
	 * 网络请求回调接口
	 */
	public interface HttpResultWithTag {
		/**
		 * Nested counterpart of the package-level HttpResultWithTag, and the type
		 * postFileOrStringRequest takes; here the tag parameter is named type.
		 */
		public void responseSuccess(int type, String result);

		public void responseFail(int type, ResultErrorBean resultErrorBean);
	}

	// 网络请求回调接口
	public interface HttpResultTag {
		public void responseSuccessTag(String result, int tag);

		public void responseFail(ResultErrorBean resultErrorBean);
	}

	// 网络请求回调接口
	public interface HttpResult {
		/**
		 * Used by postStringRequest: success gets the raw response text, or the <msg> text for
		 * HUYI_CODE_URL.
		 */
		public void responseSuccess(String result);

		public void responseFail(ResultErrorBean resultErrorBean);
	}

	// 在接口请求的路径加上统一的参数
	private String addUrlCommonParams(String path) {

		// A single millisecond value serves as both the plain part of timeSign and the input to
		// the hash. With millis 1000, the query ends timeSign=1000- followed by
		// Encrypter.encryptBySHA1 of 1000 joined with Encrypter.HTTP_KEY. The path must not
		// already hold a query, since ? is appended directly.
		long timeSign = System.currentTimeMillis();
		return path + "?device=android&versionName=" + PiYueApplication.getInstance().getVersionName() + "&deviceToken=" + PiYueApplication.getInstance().getTokenID() + "&timeSign=" + timeSign
				+ "-" + Encrypter.encryptBySHA1(timeSign + Encrypter.HTTP_KEY);
	}

	/**
	 * 描述: 失败的错误集合
	 * 
	 */
	public class ResultErrorBean implements Serializable {

		/**
		 * Set from the ok field of the response JSON when Gson parses it; a reply without that
		 * field keeps false, and the request code treats that as failure.
		 */
		public boolean ok = false;
		public String errorMsg;

		ResultErrorBean(boolean ok, String errorMsg) {
			this.errorMsg = errorMsg;
		}
	}

	/**
	 * 把dip转换成对应的px值。
	 * 
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int dip2pxForHttp(Context context, float dip) {
		// Scales by screen density and adds 0.5 before the int cast so the result rounds: density
		// 1.5 and 3 dip give 4.5 + 0.5 = 5 px.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.density * dip + 0.5f);
	}

	/*****************************************
	 * 启动页面
	 ********************************************/
	private static final String HTTP_START_IMG_URL = HttpDefaultUrl.IP + "/v3/startup";

	/*****************************************
	 * 验证码
	 ********************************************/
	public static final String HUYI_CODE_URL = System.getProperty("piyue.sms", "http://106.ihuyi.cn/webservice/sms.php?method=Submit");

}
