/*
 * Opens LandaRaActivity under Robolectric with different intents and checks the panel it shows as
 * its content's first child. That panel is either an AdBannerView prompt holding one ad or a list
 * of ItemRowView rows. setUp calls AppRun.server() and RecommendManager.release() before each
 * test. Helpers wait until the prompt's loadTask has finished or until three rows exist; the tests
 * then click buttons and check the next started service and whether the activity is finishing.
 * Installed packages are set with AppRun.install, and pending downloads by adding ids to the
 * static DownloadNotifier.tasks set.
 */
package com.landara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ai3.Caculator.Xiaoli.AppRun;
import com.ai3.Caculator.Xiaoli.HomeActivity;
import com.landara.sdk.activity.LandaRaActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LandaRaActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		app = RuntimeEnvironment.getApplication();
		RecommendManager.release();
	}

	private Activity open(Intent intent) {
		// setup() runs create, start and resume, so the panel exists when this returns.
		return Robolectric.buildActivity(LandaRaActivity.class, intent).setup().get();
	}

	private static View panel(Activity activity) {
		// The panel is taken as the first child of the content frame.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Intent awaitStarted() throws Exception {
		return AppRun.idleUntil(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		});
	}

	private AdBannerView awaitAd(Activity activity) throws Exception {
		final AdBannerView prompt = (AdBannerView) panel(activity);
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The prompt counts as ready once its AsyncTask has finished, whether or not it
				// found an ad.
				return prompt.loadTask.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		return prompt;
	}

	private List<ItemRowView> awaitRows(final Activity activity) throws Exception {
		return AppRun.idleUntil(new Callable<List<ItemRowView>>() {
			public List<ItemRowView> call() {
				List<ItemRowView> rows = AppRun.all(panel(activity), ItemRowView.class);
				// Null while fewer than three rows exist, three being the size of the server's
				// list.
				return rows.size() == 3 ? rows : null;
			}
		});
	}

	@Test
	public void thePromptAfterStartShowsAnAdWhoseButtonDownloadsIt() throws Exception {
		// Starting HomeActivity is expected to launch the prompt, and that started intent is then
		// used to open LandaRaActivity.
		Robolectric.buildActivity(HomeActivity.class).setup();
		Activity activity = open(awaitStarted());
		AdBannerView prompt = awaitAd(activity);
		ConfigInfo ad = prompt.adInfo;
		assertEquals(ad.appName, prompt.title.getText().toString());
		assertEquals(ad.description, prompt.desc.getText().toString());
		assertEquals(View.VISIBLE, prompt.details.getVisibility());
		// Loading the ad must also have downloaded its icon to iconFile.
		assertTrue(ad.iconFile.exists());

		prompt.btn.performClick();
		// The button starts a service whose action is defaultAction followed by the ad's JSON, the
		// form DownloadServiceTest sends, and then closes the prompt.
		assertEquals(SdkConstants.defaultAction + ad.json, shadowOf(app).getNextStartedService().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTapBesideTheButtonDownloadsOnlyWithTheBoxTicked() throws Exception {
		Activity activity = open(new Intent(app, LandaRaActivity.class));
		AdBannerView prompt = awaitAd(activity);
		((View) prompt.btn.getParent()).performClick();
		// The tap on the button's parent downloads here because the check box starts out ticked.
		assertEquals(SdkConstants.defaultAction + prompt.adInfo.json, shadowOf(app).getNextStartedService().getAction());
		assertTrue(activity.isFinishing());

		activity = open(new Intent(app, LandaRaActivity.class));
		prompt = awaitAd(activity);
		// Once unticked, the same tap only closes the prompt.
		prompt.checkBox.setChecked(false);
		((View) prompt.btn.getParent()).performClick();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAnAdThePromptsButtonOnlyCloses() throws Exception {
		// With all three listed packages installed nothing is left to offer, so adInfo stays null
		// and the details are hidden.
		AppRun.install("com.sample.weather", "com.sample.ledger", "com.sample.units");
		Activity activity = open(new Intent(app, LandaRaActivity.class));
		AdBannerView prompt = awaitAd(activity);
		assertNull(prompt.adInfo);
		assertEquals(View.INVISIBLE, prompt.details.getVisibility());
		prompt.btn.performClick();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(activity.isFinishing());
	}

	private static int color(Button button) {
		return ((ColorDrawable) button.getBackground()).getColor();
	}

	@Test
	public void theLaunchersListShowsEachRowsStateAndDownloadsFromARow() throws Exception {
		// Row states come from two sources: the installed package for row 0 and task 103 for row
		// 2; the finally block removes the id again because the set is static.
		AppRun.install("com.sample.weather");
		DownloadNotifier.tasks.add(103);
		try {
			// An intent with the MAIN action opens the list form instead of the prompt.
			Activity activity = open(new Intent(Intent.ACTION_MAIN).setClass(app, LandaRaActivity.class));
			List<ItemRowView> rows = awaitRows(activity);
			Button installed = AppRun.all(rows.get(0), Button.class).get(0);
			Button available = AppRun.all(rows.get(1), Button.class).get(0);
			Button pending = AppRun.all(rows.get(2), Button.class).get(0);
			assertTrue(AppRun.texts(rows.get(1)).contains("简单记账"));
			assertEquals(Color.rgb(16, 209, 28), color(installed));
			assertEquals(Color.rgb(81, 183, 241), color(available));
			assertEquals(Color.rgb(226, 226, 226), color(pending));
			assertFalse(pending.isEnabled());
			assertEquals(Color.rgb(131, 131, 131), pending.getCurrentTextColor());

			available.performClick();
			// The click disables the row's button and starts a service whose action is startAction
			// followed by that row's JSON, here the ledger package.
			assertFalse(available.isEnabled());
			String action = shadowOf(app).getNextStartedService().getAction();
			assertTrue(action.startsWith(SdkConstants.startAction) && action.contains("com.sample.ledger"));

			// the footer button sits above the list
			AppRun.all(panel(activity), Button.class).get(0).performClick();
			assertTrue(activity.isFinishing());
		} finally {
			DownloadNotifier.tasks.remove(103);
		}
	}

	@Test
	public void withTheScreenWidthUnknownSizesAreTakenAsDp() throws Exception {
		// Reflection sets the private static width to 0 so scaleDp must work without it.
		ReflectionHelpers.setStaticField(RecommendManager.class, "screenWidth", 0);
		final int[] size = { -1 };
		// scaleDp runs on another thread because it may block while the width is 0; join allows it
		// five seconds.
		Thread scale = new Thread() {
			public void run() {
				size[0] = AdBannerView.scaleDp(app, 161);
			}
		};
		scale.start();
		scale.join(5000);
		// gives the width back, which also ends a wait for it
		RecommendManager.init(app);
		float density = app.getResources().getDisplayMetrics().density;
		// The expected size is density * 80 rounded to the nearest pixel, e.g. 80 at density 1 and
		// 120 at density 1.5.
		assertEquals((int) (density * 80 + 0.5F), size[0]);
	}

	@Test
	public void theBackKeysExitListShowsTheItemsAndItsHeaderButtonCloses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drops the activity HomeActivity started on creation, so the next started activity is the
		// one the back key opens.
		shadowOf(app).clearNextStartedActivities();
		// The back key on the home screen is expected to open the exit list instead of closing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity activity = open(shadowOf(app).getNextStartedActivity());
		List<ItemRowView> rows = awaitRows(activity);
		assertTrue(AppRun.texts(rows.get(2)).contains("单位换算大师"));
		// In the exit list the panel's first button sits in the header, and it closes the
		// activity.
		AppRun.all(panel(activity), Button.class).get(0).performClick();
		assertTrue(activity.isFinishing());
	}
}
