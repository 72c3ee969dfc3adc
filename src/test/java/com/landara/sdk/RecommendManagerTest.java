/*
 * Checks RecommendManager and related classes against the local AdServer. It covers parsing the
 * served list into ConfigInfo objects, getNextItem's rotation, icon downloads, the daily token
 * kept in the landara shared preferences and stats reports posted to the server.
 * HttpClientHelper.readBody is fed hand-built Apache HttpResponse objects to cover each content
 * encoding and charset source, and httpGet runs against a one-answer AppRun.serve() server. setUp
 * calls release() and then init(app) before each test.
 */
package com.landara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ai3.Caculator.Xiaoli.AppRun;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendManagerTest {

	private Application app;
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		app = RuntimeEnvironment.getApplication();
		RecommendManager.release();
		RecommendManager.init(app);
	}

	@Test
	public void theListIsFetchedFromTheServerIntoConfigInfos() {
		List<ConfigInfo> list = RecommendManager.getRecommendList(app);
		// The served list holds three items; the first has id 101 and the weather channel.
		assertEquals(3, list.size());
		ConfigInfo first = list.get(0);
		assertEquals(101, first.appId);
		assertEquals("天天天气", first.appName);
		assertTrue(first.description.startsWith("精准的天气预报"));
		assertEquals("weather", first.channel);
		assertEquals("com.sample.weather", first.json.optString("package"));
	}

	private static HttpResponse response(byte[] body, String contentType, String encoding) {
		// Only the entity and the two optional headers vary, so readBody sees exactly what each
		// case sets.
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new ByteArrayEntity(body));
		if (contentType != null)
			response.addHeader("Content-Type", contentType);
		if (encoding != null)
			response.addHeader("Content-Encoding", encoding);
		return response;
	}

	private static byte[] deflate(byte[] bytes, boolean zlibHeader, boolean gzip) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// gzip adds the GZIP wrapper; otherwise Deflater's nowrap flag is the inverse of
		// zlibHeader, giving zlib-wrapped or raw deflate data.
		DeflaterOutputStream stream = gzip ? new GZIPOutputStream(out)
				: new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, !zlibHeader));
		stream.write(bytes);
		stream.close();
		return out.toByteArray();
	}

	@Test
	public void bodiesAreInflatedAndReadInTheirCharset() throws Exception {
		String text = "计算器 1+1=2";
		byte[] utf8 = text.getBytes("UTF-8");
		assertEquals(text, HttpClientHelper.readBody(response(deflate(utf8, false, true), null, "gzip")));
		// Both zlib-wrapped and raw data arrive labelled deflate, so readBody must accept either
		// form under that name.
		assertEquals(text, HttpClientHelper.readBody(response(deflate(utf8, true, false), null, "deflate")));
		assertEquals(text, HttpClientHelper.readBody(response(deflate(utf8, false, false), null, "deflate")));
		// Without compression the charset comes from Content-Type here, and in the next case from
		// the page's meta tag when no header names one.
		assertEquals(text, HttpClientHelper.readBody(response(text.getBytes("GBK"), "text/html; charset=GBK", null)));
		String page = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"></head>"
				+ "<body>" + text + "</body></html>";
		assertEquals(page, HttpClientHelper.readBody(response(page.getBytes("GBK"), null, null)));
	}

	@Test
	public void aGetLeavesNoThreadBehind() throws Exception {
		HttpServer local = AppRun.serve(new int[] { 200 }, new byte[][] { "ok".getBytes("UTF-8") });
		try {
			// Threads alive before the request are noted; any thread that appears afterwards must
			// end within two seconds.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			assertEquals("ok", HttpClientHelper.httpGet("http://127.0.0.1:" + local.getAddress().getPort() + "/", 5000));
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread)) {
					thread.join(2000);
					assertFalse(thread.getName() + " lingers", thread.isAlive());
				}
			}
		} finally {
			local.stop(0);
		}
	}

	@Test
	public void nextItemsComeInTurnPassingOverInstalledOnes() {
		Set<Integer> offered = new HashSet<Integer>();
		for (int i = 0; i < 3; i++)
			offered.add(RecommendManager.getNextItem(app).appId);
		assertEquals(3, offered.size());
		// With two of the three packages installed, every call returns the remaining item, 102.
		AppRun.install("com.sample.weather", "com.sample.units");
		for (int i = 0; i < 3; i++)
			assertEquals(102, RecommendManager.getNextItem(app).appId);
	}

	@Test
	public void loadIconDownloadsTheIconIntoTempFile() throws Exception {
		ConfigInfo info = RecommendManager.getRecommendList(app).get(2);
		RecommendManager.loadIcon(info);
		// The third item's icon file must match icon3.png byte for byte.
		assertTrue(FileStore.filesEqual(info.iconFile, new File("stubs/adserver/data/icon3.png")));
	}

	@Test
	public void statsReportsReachTheServer() throws Exception {
		// The report need not have arrived when this returns; the test waits for a body in
		// AdServer.reports with both the origin and the channel as JSON fields.
		StatsReporter.reportWithOrigin("units", "origin-of-this-test");
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (String report : server.reports)
					if (report.contains("\"origin\":\"origin-of-this-test\"") && report.contains("\"channel\":\"units\""))
						return true;
				return false;
			}
		});
	}

	@Test
	public void theTokenPassesOnceADay() {
		assertTrue(RecommendManager.checkToken());
		assertFalse(RecommendManager.checkToken());
		// A second check right away fails; moving the stored time back one day and one millisecond
		// lets the next check pass, so the span is 24 hours.
		app.getSharedPreferences("landara", 0).edit()
				.putLong("token", System.currentTimeMillis() - 24L * 60 * 60 * 1000 - 1).commit();
		assertTrue(RecommendManager.checkToken());
	}
}
