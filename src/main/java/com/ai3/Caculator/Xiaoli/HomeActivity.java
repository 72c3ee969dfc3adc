/*
 * Runs a calculator screen in which key buttons edit one expression EditText and evaluation
 * rewrites it as "expression = result". onCreate reads the screen size, fills the two id-to-label
 * maps and sets the button sizes ht and wd. initBtn and initBtn2 read those maps and sizes, so
 * they must run after that. In landscape both key sets sit in the home layout and are wired
 * directly, while in portrait a ViewPager shows them as two fragment pages. Text keys go through
 * btn_click, which checks the text before the cursor and inserts the label, and get_answer
 * converts the text to parser syntax, evaluates it with jfep and formats the number.
 */
package com.ai3.Caculator.Xiaoli;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.landara.sdk.LandaRa;
import com.hello.ai3.caculator.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mbertoli.jfep.ParseError;
import org.mbertoli.jfep.Parser;

public class HomeActivity extends FragmentActivity implements FragmentPageOne.BtnEvent, FragmentPageTwo.BtnEvent2 {
	private final String font_path = "fonts/impact.ttf";
	private static final String show_expr = " = ";
	private static final String operators = "+-x÷";
	/**
	 * Checked with String.contains, so any single-digit key label matches; a digit pressed after a
	 * shown result starts a new expression.
	 */
	private static final String numerics = "0123456789";
	private static final int portNum = 5;// 纵向显示按钮的行数
	private static final int landNum = 8;// 横屏
	@ViewInject(R.id.expressions_edit_text)
	private EditText expressions;
	private boolean isPort = true;
	private static final String errorMessage = "表达式输入有误";
	/**
	 * Finite answers are rounded half up to 8 decimal places before trailing zeros are stripped.
	 */
	private static final int double_scale = 8; // 设定答案的精度
	PageAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	/**
	 * Button height and width in pixels, set in onCreate from the display metrics before any key
	 * is sized.
	 */
	private int ht, wd;// 按钮大小
	private DisplayMetrics displayMetrics;

	/*
	 * 用于初始化Button的大小和点击事件
	 */
	@Override
	public void initBtn(View v, boolean isAnnotation) {

		Log.d("logd_initBtn", v + "");
		if (v == null)
			return;
		if (isAnnotation)
			ViewUtils.inject(v);
		// The maps are filled by init_map in onCreate, so a call made before that sizes and wires
		// nothing.
		if (page1_map.isEmpty())
			return;
		if (v == null)
			return;

		for (int i : page1_map.keySet()) {
			Button bt = (Button) v.findViewById(i);

			// wd differs from ht only in landscape, where 10dp is added; square portrait keys get
			// 5dp. Example at density 3: portrait wd 216 gives width 231, and landscape wd 210
			// gives width 240.
			bt.getLayoutParams().height = ht;
			if (wd != ht)
				bt.getLayoutParams().width = (int) (wd + 10
						* displayMetrics.density);
			else
				bt.getLayoutParams().width = (int) (wd + 5
						* displayMetrics.density);
			final String value = page1_map.get(i);
			bt.setTextColor(Color.WHITE);
			// Every key other than c, ← and = gets the inserting listener, without returning to
			// the first page.
			if (!"c←=".contains(value)) {
				btn_click(bt, value, "", false);
				continue;
			}
			// When isAnnotation is false, the three control keys are left to the activity's
			// @OnClick handlers.
			if (!isAnnotation)
				continue;
			if (value.equals("c"))
				bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (expressions != null) {
							expressions.getText().clear();
						}
					}
				});
			else if (value.equals("←"))
				bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (expressions != null) {
							// Deletes the one character before the selection start; nothing
							// happens when the cursor is at the start.
							int st = expressions.getSelectionStart();
							Editable ep = expressions.getText();
							if (st > 0 && ep.length() > 0)
								ep.delete(st - 1, st);
						}
					}
				});
			else if (value.equals("="))
				bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The identity handler shows the parsed value unchanged.
						get_answer(v, show_expr, new HandleAnswer() {
							@Override
							public double handle(double answer) {
								return answer;
							}
						});
					}
				});

		}
	}

	@Override
	public void initBtn2(View v, boolean isAnnotation) {
		Log.d("logd_initBtn", v + "");
		if (v == null)
			return;
		if (isAnnotation)
			ViewUtils.inject(v);
		if (page2_map.isEmpty())
			return;
		if (v == null)
			return;
		for (int i : page2_map.keySet()) {
			Button bt = (Button) v.findViewById(i);
			bt.getLayoutParams().width = wd;
			bt.getLayoutParams().height = ht;
			String value = page2_map.get(i);
			bt.setTextColor(Color.WHITE);
			// "ln" and labels longer than two characters (sin, log2, sqrt and so on) get "()" so
			// the cursor lands between the brackets; π and e are inserted bare. Every function key
			// returns the pager to page 0.
			if ("ln".equals(value))
				btn_click(bt, value, "()", true);
			else if (value.length() > 2)
				btn_click(bt, value, "()", true);
			else
				btn_click(bt, value, "", true);
		}

	}

	/**
	 * 给btn添加设置表达式的功能
	 * 
	 * @param btn
	 *            要添加功能的按钮
	 * @param s1
	 *            按钮的文本
	 * @param s2
	 *            要插入EditText中的字符
	 * 
	 */
	private void btn_click(final Button btn, final String s1, final String s2,
			final boolean resetPage) {
		if (btn == null)
			return;
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable editable = expressions.getText();
				String olds = editable.toString();
				// 检测表达式语法错误
				String check = olds.substring(0,
						expressions.getSelectionEnd());

				/*
				 * check_reg 匹配以下情况： 1. {@code [\^\.\+x÷]{2}} 2. {@code
				 * \-{2}[\-\^\.]} 3. {@code \-[\^\.\+x÷]} 4. {@code
				 * [\)\]][\(\[]} 5. {@code [\(\[][\.\+x÷]}
				 */
				String check_reg = "(?:.*?(?:[\\^\\.\\+x÷]{2}|\\-{2}[\\-\\^\\.]|\\-[\\^\\.\\+x÷]|[\\)\\]][\\(\\[]|[\\(\\[][\\.\\+x÷]).*)";// 检测的正则表达式
				// For example "3+x" matches through "+x", so the key is ignored and the field is
				// marked; a deletion with ← changes the text, and the TextWatcher then clears the
				// mark.
				if (check.matches(check_reg)) {
					Log.d("logd_check: ", "Syntax error");
					Drawable dr = getResources()
							.getDrawable(R.drawable.expr_error);
					expressions.setBackgroundDrawable(dr);
					return;
				}

				boolean insert = true;
				// A positive index means a result is shown, as in "2+3 = 5" where i is 3 and ns
				// becomes "5"; a digit key discards it, any other key continues from it.
				int i = olds.indexOf(show_expr);
				if (i > 0) {
					String ns = olds.substring(i + show_expr.length());
					if (numerics.contains(s1)) {
						ns = "";
					}
					expressions.setText(ns);
					expressions.setSelection(ns.length());
					String ee = expressions.getText().toString();
					if (ee.length() > 0) {
						// A function key wraps the previous result, so sin after a result of 5
						// gives "sin(5)" with the cursor before ")".
						if ("()".equals(s2)) {
							ns = s1 + "(" + ee + ")";
							expressions.setText(ns);
							expressions.setSelection(ns.length() - 1);
							insert = false;
						} else if ("()".equals(s1)) {
							// The bracket key wraps the result as "(5)".
							ns = "(" + ee + ")";
							expressions.setText(ns);
							expressions.setSelection(ns.length() - 1);
							insert = false;
						} else if ("[]".equals(s2)) {
							ns = s1 + "[" + ee + "]";
							expressions.setText(ns);
							expressions.setSelection(ns.length() - 1);
							insert = false;
						} else if ("[]".equals(s1)) {
							ns = "[" + ee + "]";
							expressions.setText(ns);
							expressions.setSelection(ns.length() - 1);
							insert = false;
						}
					}
				}
				int st = expressions.getSelectionStart();
				int ed = expressions.getSelectionEnd();
				if (insert) {
					// Inserts at the selection start; for a bracket pair the end is read again
					// after the insert and moved back one, placing the cursor inside.
					expressions.getText().insert(st, s1 + s2);
					if ("()".equals(s2) || "()".equals(s1) || "[]".equals(s2)
							|| "[]".equals(s1)) {
						ed = expressions.getSelectionEnd();
						if (ed > 0)
							expressions.setSelection(ed - 1);
					}
				}

				if (resetPage && mPager != null)
					mPager.setCurrentItem(0);
			}
		});
	}

	private void get_answer(View v, final String show_mess,
			HandleAnswer handleWay) {
		try {
			String ase = expressions.getText().toString();
			// Text that already contains "=" is a shown result, so pressing = again changes
			// nothing.
			if (ase.length() > 0 && !ase.contains("=")) {
				// π becomes pi, x becomes *, ÷ becomes /, pi and e are wrapped in parentheses, and
				// a * is placed between a digit and a following bracket or letter. log2 is held as
				// @ meanwhile so "log2(8)" does not become "log2*(8)"; "2π" ends as "2*(pi)".
				String expr = expressions.getText().toString()
						.replace("π", "pi").replace("x", "*")
						.replace("÷", "/").replaceAll("(pi|e)", "($1)")
						.replaceAll("log2", "@").replaceAll("(\\d)([\\(\\[a-z])", "$1*$2")
						.replaceAll("@", "log2") ;
				Log.d("logd_", expr);
				Parser parser = new Parser(expr);
				// The raw parser value, not the handled one, decides the infinity and NaN check
				// below.
				Double handleRes = handleWay.handle(parser.getValue());
				String res = handleRes.toString();
				// An empty message shows only the result instead of "expression = result".
				if (show_mess.equals(""))
					ase = "";
				String as = null;
				// Example 1/3: Double text "0.3333333333333333" is rounded to 8 places as
				// "0.33333333". Infinity and NaN are appended as their Double text without
				// rounding.
				if (!Double.isInfinite(parser.getValue())
						&& !Double.isNaN(parser.getValue()))
					try {
						BigDecimal b = new BigDecimal(res);
						res = b.setScale(double_scale, BigDecimal.ROUND_HALF_UP)
								.stripTrailingZeros().toPlainString();
						as = ase + show_mess
								+ res;
					} catch (Exception e) {
						as = ase + show_mess
								+ res;
					}
				else
					as = ase + show_mess
							+ res;
				as = as.replaceAll("\\.0+$", "");
				as = as.replaceAll("(\\.[1-9]+)0+$", "$1");
				expressions.setText(as);
				expressions.setSelection(as.length());
			}
		} catch (ParseError e) {
			Drawable dr = getResources().getDrawable(
					R.drawable.expr_error);
			expressions.setBackgroundDrawable(dr);
			Log.d("logd_ParseError: ",
					e.getMessage() + "\n" + Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.d("logd_answer: ", e.getMessage() + "\n"
					+ Log.getStackTraceString(e));
		}

	}

	/*
	 * 输出答案
	 */
	@OnClick(R.id.answer)
	public void answer_click(View v) {
		get_answer(v, show_expr, new HandleAnswer() {
			@Override
			public double handle(double answer) {
				return answer;
			}
		});
	}

	/*
	 * 文本框的触屏监听事件，用于获取光标位置
	 */
	@OnTouch(R.id.expressions_edit_text)
	public boolean expressions_touch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			EditText edittext_ = (EditText) v;
			Layout layout = edittext_.getLayout();

			// 获取用户按的位置，加上scrollY就是它的真实的位置
			float x = event.getX() + expressions.getScrollX();
			float y = event.getY() + expressions.getScrollY();

			// 获得它所在行的值
			int line = layout.getLineForVertical((int) y);
			// 根据X和Y的值获得它所在的位置（具体到字符的位置）
			int offset = layout.getOffsetForHorizontal(line, x);
			if (offset > 0) {
				// 设置文本要从哪一个字符的位置开始输入
				if (x > layout.getLineMax(0)) {
					expressions.setSelection(offset);
				} else {
					expressions.setSelection(offset - 1);
				}
			}
			expressions.setSelection(offset);

			break;
		}
		// Returns true for every action, reporting the touch as handled.
		return true;
	}

	@OnClick(R.id.ac)
	public void ac_click(View v) {
		if (expressions != null) {
			expressions.getText().clear();
		}
	}

	@OnClick(R.id.delete)
	public void delete_click(View v) {
		int st = expressions.getSelectionStart();
		Editable ep = expressions.getText();
		if (st > 0 && ep.length() > 0)
			ep.delete(st - 1, st);
	}

	/**
	 * Map each key's view id to its label, which both selects the key's behavior and is the text
	 * inserted; page1 holds the basic keys, page2 the function keys.
	 */
	private final Map<Integer, String> page1_map = new HashMap<Integer, String>();
	private final Map<Integer, String> page2_map = new HashMap<Integer, String>();
	private int num;

	private void init_map() {

		page1_map.put(R.id.zero, "0");
		page1_map.put(R.id.one, "1");
		page1_map.put(R.id.two, "2");
		page1_map.put(R.id.three, "3");
		page1_map.put(R.id.four, "4");
		page1_map.put(R.id.five, "5");
		page1_map.put(R.id.six, "6");
		page1_map.put(R.id.seven, "7");
		page1_map.put(R.id.eight, "8");
		page1_map.put(R.id.nine, "9");
		page1_map.put(R.id.period, ".");
		page1_map.put(R.id.plus, "+");
		page1_map.put(R.id.substract, "-");
		page1_map.put(R.id.multiplication, "x");
		page1_map.put(R.id.division, "÷");
		page1_map.put(R.id.parenthesis, "()");
		page1_map.put(R.id.ac, "c");
		page1_map.put(R.id.delete, "←");
		page1_map.put(R.id.power, "^");
		page1_map.put(R.id.answer, "=");
		page2_map.put(R.id.ln, "ln");
		page2_map.put(R.id.log2, "log2");
		page2_map.put(R.id.pi, "π");
		page2_map.put(R.id.sqrt, "sqrt");
		page2_map.put(R.id.log, "log");
		page2_map.put(R.id.exp, "e");
		page2_map.put(R.id.sin, "sin");
		page2_map.put(R.id.cos, "cos");
		page2_map.put(R.id.tan, "tan");
		page2_map.put(R.id.asin, "asin");
		page2_map.put(R.id.acos, "acos");
		page2_map.put(R.id.atan, "atan");
		page2_map.put(R.id.asinh, "asinh");
		page2_map.put(R.id.acosh, "acosh");
		page2_map.put(R.id.atanh, "atanh");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key releases the SDK and finishes the activity instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LandaRa.release(this);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent tracks this screen's session.
		MobclickAgent.onResume(this);
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据方向设置ContentView，并获得屏幕尺寸
		View homePage = this.getLayoutInflater().inflate(R.layout.home, null);
		setContentView(homePage);
		ViewUtils.inject(this);
		// Any text change restores a transparent background, removing the error mark set by
		// btn_click or get_answer.
		expressions.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (expressions.getBackground() != null)
					expressions.setBackgroundResource(android.R.color.transparent);// 恢复背景
			}
		});

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		init_map();

		// Landscape sizes keys from height: at 1080px high and density 3, ht is 135 and wd is 135
		// plus 75, which gives 210. Both key sets are wired on the home layout, with the control
		// keys left to the annotations.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) {// 横屏
			ht = displayMetrics.heightPixels / landNum;
			wd = (int) (ht + 25 * displayMetrics.density);
			initBtn(homePage, false);
			initBtn2(homePage, false);
		} else {
			// Portrait keys are square, one fifth of the screen width.
			wd = displayMetrics.widthPixels / portNum;
			ht = wd;
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mAdapter = new PageAdapter(getSupportFragmentManager());

			mPager = (ViewPager) findViewById(R.id.viewpager);

			// The pager holds 5 key rows plus margins. For example, wd 216 gives 1080px plus 10
			// margins, which getDimension gives in pixels.
			mPager.getLayoutParams().height = (int) (portNum * ht + 10
					* getResources().getDimension(R.dimen.bt_margin));
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
		}
		UmengUpdateAgent.silentUpdate(this);
		LandaRa.init(this);
	}

	/**
	 * Hook applied to the parsed value before it is formatted and shown.
	 */
	public interface HandleAnswer {
		public double handle(double answer);
	}

	/**
	 * Two fixed pages, basic keys at position 0 and function keys at 1; the fragments are created
	 * once in the constructor and the same instances are returned.
	 */
	public class PageAdapter extends FragmentPagerAdapter {

		List<Fragment> list = new ArrayList<Fragment>();

		public PageAdapter(FragmentManager fm) {
			super(fm);
			Fragment fpage1 = new FragmentPageOne(), fpage2 = new FragmentPageTwo();
			list.add(fpage1);
			list.add(fpage2);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

}
