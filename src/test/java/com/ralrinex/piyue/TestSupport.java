package com.ralrinex.piyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.ralrinex.piyue.utils.http.HttpDefaultUrl;

import org.robolectric.Shadows;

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
