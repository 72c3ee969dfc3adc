/*
 * Robolectric tests that build HomeActivity, click its key buttons by id and check the expression
 * field. They also check that the back key opens the exit list and that MException chains to the
 * previous handler. open must run first in each test, since press and showsError use the fields it
 * sets.
 */
package com.ai3.Caculator.Xiaoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.hello.ai3.caculator.R;
import com.landara.sdk.activity.LandaRaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private HomeActivity home;
	private EditText expression;

	private void open() {
		// setup takes the activity through create, start and resume, so the key pages are inflated
		// and their buttons wired before findViewById.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		expression = (EditText) home.findViewById(R.id.expressions_edit_text);
	}

	private void press(int... keys) {
		for (int key : keys)
			home.findViewById(key).performClick();
	}

	/**
	 * The error state is read from the field's background resource: expr_error means error, and
	 * any other or no background means none.
	 */
	private boolean showsError() {
		return expression.getBackground() != null
				&& shadowOf(expression.getBackground()).getCreatedFromResId() == R.drawable.expr_error;
	}

	@Test
	public void portraitKeysWorkThroughThePagerAndWrapAShownResult() {
		open();
		assertNotEquals(null, home.mPager);
		press(R.id.one, R.id.two, R.id.plus, R.id.three, R.id.multiplication, R.id.four, R.id.answer);
		// Multiplication binds first: 3x4 = 12, and 12+12 = 24. The result is shown after " = ".
		assertEquals("12+3x4 = 24", expression.getText().toString());

		home.mPager.setCurrentItem(1);
		press(R.id.sin);
		assertEquals("sin(24)", expression.getText().toString());
		// A function key after a shown result wraps it as sin(24), with the caret after the 24 at
		// index 6. The pager also returns to page 0.
		assertEquals("sin(".length() + 2, expression.getSelectionStart());
		assertEquals(0, home.mPager.getCurrentItem());

		// delete removes the 4 left of the caret and π goes in its place, so sin(2π) evaluates and
		// rounds to 0.
		press(R.id.delete, R.id.pi, R.id.answer);
		assertEquals("sin(2π) = 0", expression.getText().toString());
		// A digit after a shown result starts a new expression.
		press(R.id.five);
		assertEquals("5", expression.getText().toString());
		press(R.id.ac);
		assertEquals("", expression.getText().toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeHoldsBothPagesInOneLayout() {
		open();
		assertNull(home.mPager);
		// The delete turns 2^100 into 2^10 before the answer key, giving 1024.
		press(R.id.two, R.id.power, R.id.one, R.id.zero, R.id.zero, R.id.delete, R.id.answer);
		assertEquals("2^10 = 1024", expression.getText().toString());
		press(R.id.log);
		assertEquals("log(1024)", expression.getText().toString());
		press(R.id.ac, R.id.log, R.id.exp, R.id.answer);
		// log is base 10 here, and the answer is rounded to eight decimals.
		assertEquals("log(e) = 0.43429448", expression.getText().toString());
		press(R.id.ac);
		assertEquals("", expression.getText().toString());
	}

	@Test
	public void answersAreRoundedAndInfinityIsShown() {
		open();
		press(R.id.zero, R.id.period, R.id.one, R.id.plus, R.id.zero, R.id.period, R.id.two, R.id.answer);
		// Rounding hides the binary error of 0.1+0.2.
		assertEquals("0.1+0.2 = 0.3", expression.getText().toString());
		press(R.id.ac, R.id.two, R.id.division, R.id.three, R.id.answer);
		assertEquals("2÷3 = 0.66666667", expression.getText().toString());
		press(R.id.ac, R.id.one, R.id.division, R.id.zero, R.id.answer);
		// Division by zero shows Infinity, not the error state.
		assertEquals("1÷0 = Infinity", expression.getText().toString());
	}

	@Test
	public void parseErrorsAndRefusedKeysShowTheErrorUntilTheNextEdit() {
		open();
		press(R.id.three, R.id.plus, R.id.answer);
		// The incomplete expression stays in the field and only the background marks the error.
		assertEquals("3+", expression.getText().toString());
		assertTrue(showsError());
		press(R.id.plus);
		assertTrue(!showsError());

		// The seven is refused after "3++": the text is unchanged and the error shows. The delete
		// then both edits and clears it.
		press(R.id.seven);
		assertEquals("3++", expression.getText().toString());
		assertTrue(showsError());
		press(R.id.delete);
		assertEquals("3+", expression.getText().toString());
		assertTrue(!showsError());
	}

	@Test
	public void touchingTheFieldPlacesTheCaret() {
		open();
		press(R.id.one, R.id.two, R.id.three);
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 0, 1, 0);
		expression.dispatchTouchEvent(down);
		assertEquals(0, expression.getSelectionStart());
		press(R.id.nine);
		assertEquals("9123", expression.getText().toString());
	}

	@Test
	public void backKeyOpensTheExitListAndFinishes() {
		open();
		// true means the key was handled; the activity finishes after starting the exit list.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(home.isFinishing());
		Intent exit = shadowOf(home).getNextStartedActivity();
		assertEquals(LandaRaActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra(LandaRaActivity.EXIT_LIST, false));
	}

	@Test
	public void crashesAreLoggedAndHandedOn() {
		final Throwable[] seen = new Throwable[1];
		// Records the throwable in place of the handler installed before MException.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				seen[0] = e;
			}
		});
		MException.getInstance().init(RuntimeEnvironment.getApplication());
		// The second init finds MException already installed and keeps the recording handler as
		// previous; chaining to itself would recurse without end.
		MException.getInstance().init(RuntimeEnvironment.getApplication());
		assertSame(MException.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		RuntimeException crash = new RuntimeException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, seen[0]);
	}
}
