/*
 * Tests UtilMethod's text and time helpers and its double-tap guard under Robolectric's clock,
 * plus NoHttpDownload's failure path against a local HttpServer that answers every request with
 * 404.
 */
package com.ralrinex.piyue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrinex.piyue.TestSupport;
import com.ralrinex.piyue.utils.http.NoHttpDownload;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The common rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void textAndTimeRules() {
		assertTrue(UtilMethod.isNull(null));
		assertTrue(UtilMethod.isNull(""));
		// Only null and the empty string count as null; whitespace does not.
		assertFalse(UtilMethod.isNull(" "));
		assertEquals("00:00", UtilMethod.secToTime(0));
		// 75 s is 1 min 15 s; at 3665 s (1 h 1 min 5 s) an hour field is added in front.
		assertEquals("01:15", UtilMethod.secToTime(75));
		assertEquals("01:01:05", UtilMethod.secToTime(3665));
		TimeZone zone = TimeZone.getDefault();
		// Pinning the zone to UTC+8 makes the expected hour machine-independent; 22:13 UTC plus 8
		// h is 06:13. The old zone is put back in finally so later tests are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			// 2023-11-14 22:13:20 UTC
			assertEquals("06:13", UtilMethod.getStrTime_HHmm("1700000000"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void secondTapWithinHalfASecondIsFast() {
		UtilMethod.isFastClick(); // a tap an earlier test left is over after the 600 ms below
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		assertFalse(UtilMethod.isFastClick());
		assertTrue(UtilMethod.isFastClick());
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		// Still fast at 400 ms, although the tap at 224 was only 400 ms ago. At 228 the gap is 600
		// ms from the tap at 223 but only 200 ms from this one, and the result is not fast. So the
		// gap is measured from the last tap that was not fast, and the limit lies between 400 and
		// 600 ms.
		assertTrue(UtilMethod.isFastClick());
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		assertFalse(UtilMethod.isFastClick());
	}

	@Test
	public void downloadReportsFailure() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File dir = Files.createTempDirectory("download").toFile();
			final List<String> events = new ArrayList<>();
			// The proxy records every listener method called, by name, so a progress or success
			// callback would make the list comparison below fail.
			NoHttpDownload.DownloadFileListener listener = (NoHttpDownload.DownloadFileListener) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] { NoHttpDownload.DownloadFileListener.class },
					(proxy, method, args) -> {
						events.add(method.getName());
						return null;
					});

			new NoHttpDownload().downloadFile(base + "/missing.apk", "missing.apk", dir.getPath(), listener);
			TestSupport.await(() -> events.contains("downloadFail"));
			assertEquals(Arrays.asList("downloadFail"), events);
			// A failed download leaves no file behind in the target directory.
			assertFalse(new File(dir, "missing.apk").exists());
		} finally {
			server.stop(0);
		}
	}
}
