package com.ralrinex.piyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.google.gson.Gson;
import com.ralrinex.piyue.login.Bean.LoginInfoBean;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.server.MarkingServer;

/** Starts the stand-in server once per test JVM and points the app's address settings at it. */
public final class TestSupport {
	private static MarkingServer server;

	private TestSupport() {
	}

	/** Call before any app class reads HttpDefaultUrl: it is read once per class loader. */
	public static synchronized MarkingServer startServer() {
		if (server == null) {
			try {
				server = MarkingServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("piyue.server", server.baseUrl());
			System.setProperty("piyue.sms", server.smsUrl());
		}
		assertEquals("HttpDefaultUrl was read before the server started", server.baseUrl(), HttpDefaultUrl.IP);
		return server;
	}

	public static void resetServer() {
		startServer().reset();
	}

	/** Logs the teacher in at the server and stores the settings LoginActivity saves after a login. */
	public static LoginInfoBean login(String phone, String password) {
		startServer();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(HttpDefaultUrl.HTTP_LOGIN).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("account=" + phone + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
			}
			String body;
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				body = scanner.useDelimiter("\\A").next();
			}
			LoginInfoBean bean = new Gson().fromJson(body, LoginInfoBean.class);
			android.content.Context context = RuntimeEnvironment.getApplication();
			UtilSharedpreferences.setSetting(context, "s_teacher_id", bean.teacherId);
			UtilSharedpreferences.setSetting(context, "s_user_phone_num", bean.phone);
			UtilSharedpreferences.setSetting(context, "s_user_nick_name", bean.username);
			UtilSharedpreferences.setSetting(context, "account", phone);
			UtilSharedpreferences.setSetting(context, "password", password);
			return bean;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until cond holds; requests answer from a worker thread. */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
