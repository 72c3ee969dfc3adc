package com.ai3.Caculator.Xiaoli;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide crash handler: logs the stack trace of an uncaught exception, then hands it on to
 * the handler that was installed before.
 */
public class MException implements Thread.UncaughtExceptionHandler {
	private static MException instance;
	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public static synchronized MException getInstance() {
		if (instance == null)
			instance = new MException();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init (a new Application in the same process) must not chain to itself.
		if (current != this)
			previous = current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("MException", context.getPackageName() + " crashed in " + thread.getName() + "\n"
				+ Log.getStackTraceString(ex));
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}
}
