package com.ai3.Caculator.Xiaoli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hello.ai3.caculator.R;
import com.landara.sdk.activity.LandaRaActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: starts the stand-in ad server, opens HomeActivity as the
 * manifest does (-Dorientation=land for landscape), clicks the keys of -Dkeys (key texts split by
 * spaces), prints the expression after each "=" and at the end, then opens the SDK screens that the
 * app asked for and the launcher's recommendation entry, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppRun.server();
		if ("land".equals(System.getProperty("orientation")))
			RuntimeEnvironment.setQualifiers("+land");
		final Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		EditText expression = (EditText) home.findViewById(R.id.expressions_edit_text);
		for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
			if (key.isEmpty())
				continue;
			Button button = null;
			if (home.mPager != null) {
				button = find(home.mAdapter.getItem(1).getView(), key);
				if (button != null)
					home.mPager.setCurrentItem(1);
			}
			if (button == null)
				button = find(home.getWindow().getDecorView(), key);
			if (button == null)
				throw new IllegalArgumentException("no key " + key);
			button.performClick();
			if (key.equals("="))
				System.out.println(expression.getText());
		}
		System.out.println(expression.getText());

		Intent prompt = AppRun.idleUntil(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		});
		show("prompt", prompt);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		show("exit list", shadowOf(app).getNextStartedActivity());
		show("recommendations", new Intent(Intent.ACTION_MAIN).setClass(app, LandaRaActivity.class));
	}

	private static void show(String name, Intent intent) throws Exception {
		final Activity activity = Robolectric.buildActivity(LandaRaActivity.class, intent).setup().get();
		final int[] last = { -1 };
		// the panel fills itself in the background: wait until its texts stop changing
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Thread.sleep(200);
				int now = AppRun.texts(activity.getWindow().getDecorView()).toString().hashCode();
				boolean still = now == last[0];
				last[0] = now;
				return still;
			}
		});
		System.out.println("[" + name + "]");
		for (String text : AppRun.texts(activity.getWindow().getDecorView()))
			System.out.println("  " + text);
	}

	private static Button find(View root, String text) {
		for (Button button : AppRun.all(root, Button.class))
			if (button.getText().toString().equals(text))
				return button;
		return null;
	}
}
