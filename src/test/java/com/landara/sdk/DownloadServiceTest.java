/*
 * Drives DownloadService under Robolectric with intents whose action is an SDK prefix followed by
 * a recommendation item's JSON. It then checks the outcome through DownloadNotifier's task set,
 * the shadow NotificationManager and the activities the application started. setUp calls
 * AppRun.server() and initialises RecommendManager with the application, so item() can read
 * entries of the fetched list. Each test sends intents with send(), waits with awaitEnd() until
 * the item's id leaves DownloadNotifier, and checks any installer intent with assertInstalls().
 */
package com.landara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ai3.Caculator.Xiaoli.AppRun;
import com.hello.ai3.caculator.R;
import com.landara.sdk.service.DownloadService;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		RecommendManager.init(app);
	}

	private JSONObject item(int index) {
		return RecommendManager.getRecommendList(app).get(index).json;
	}

	private void send(String prefix, JSONObject item) {
		// The action carries the whole item: the prefix with the JSON object's string form
		// appended, for example defaultAction followed by the weather item's object.
		Intent intent = new Intent(app, DownloadService.class).setAction(prefix + item);
		// Each call builds a new service instance and runs onCreate and onStartCommand once with
		// start id 1, so two sends reach two separate service objects.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private Intent awaitInstaller() throws Exception {
		return AppRun.idleUntil(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		});
	}

	private void awaitEnd(final int appId) throws Exception {
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !DownloadNotifier.hasTask(appId);
			}
		});
	}

	/**
	 * An installer intent must be a VIEW of the APK MIME type whose data path is the FileStore
	 * file /landara/<apk>, with bytes equal to the named file in the server's data folder.
	 */
	private static void assertInstalls(Intent installer, String apk, String source) {
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File file = new File(installer.getData().getPath());
		assertEquals(FileStore.getFile("/landara/" + apk), file);
		assertTrue(FileStore.filesEqual(file, new File("stubs/adserver/data/" + source)));
	}

	@Test
	public void fromThePromptTheInstallerOpensOnceTheDownloadEnds() throws Exception {
		JSONObject weather = item(0);
		send(SdkConstants.defaultAction, weather);
		// The same item is sent twice; the asserts below expect one task and one installer start
		// from the pair.
		send(SdkConstants.defaultAction, weather);
		// Task ids are the items' appId values; RecommendManagerTest shows the first item has id
		// 101.
		assertTrue(DownloadNotifier.hasTask(101));
		awaitEnd(101);
		// Once the task has ended, the installer must already be the next started activity.
		assertInstalls(shadowOf(app).getNextStartedActivity(), "com.sample.weather.apk", "app1.apk");

		Notification finished = shadowOf(notifications).getNotification(101);
		assertInstalls(shadowOf(finished.contentIntent).getSavedIntent(), "com.sample.weather.apk", "app1.apk");
		// Inflating the notification's RemoteViews lets the test read the final progress, 100, and
		// a text that begins with the app's name.
		View shown = finished.contentView.apply(app, null);
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.landara_progress)).getProgress());
		assertTrue(((TextView) shown.findViewById(R.id.landara_text)).getText().toString().startsWith("天天天气"));
		// The pause and a main looper idle give late work from the duplicate send a chance to
		// start something before the null check.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull("the second intent started nothing", shadowOf(app).getNextStartedActivity());

		// asked again once the APK is complete
		send(SdkConstants.defaultAction, weather);
		// Once the APK is complete, a further send on its own is expected to open the installer
		// again.
		assertInstalls(awaitInstaller(), "com.sample.weather.apk", "app1.apk");
	}

	@Test
	public void fromAListRowTheFinishedNotificationOpensTheInstaller() throws Exception {
		// startAction, as used by list rows, finishes without opening the installer; only the
		// finished notification's content intent leads to it.
		send(SdkConstants.startAction, item(2));
		awaitEnd(103);
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification finished = shadowOf(notifications).getNotification(103);
		assertInstalls(shadowOf(finished.contentIntent).getSavedIntent(), "com.sample.units.apk", "app3.apk");
	}

	@Test
	public void aServerErrorEndsTheTask() throws Exception {
		// put replaces the item's apk URL with a path that AdServer answers with 404, while the
		// appId stays 102.
		JSONObject missing = item(1).put("apk", "http://127.0.0.1:18089/apks/missing.apk");
		send(SdkConstants.defaultAction, missing);
		assertTrue(DownloadNotifier.hasTask(102));
		awaitEnd(102);
		// A failed download leaves no notification under its id and starts no installer.
		assertNull(shadowOf(notifications).getNotification(102));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFailureReportChangesNothingShown() throws Exception {
		ConfigInfo info = new ConfigInfo(item(1));
		// The listener gets notification id 7 and a blank Notification; a report with total 0, the
		// failure signal used in FileDownloaderTest, must post nothing.
		NotificationProgressListener listener = new NotificationProgressListener(
				new RemoteViews(app.getPackageName(), R.layout.landara_notification), R.id.landara_text, info,
				R.id.landara_progress, notifications, 7, new Notification());
		listener.onProgress(0, 0, 0);
		assertNull(shadowOf(notifications).getNotification(7));
	}
}
