/*
 * Initializes the MException singleton with the application context when the application starts.
 */
package com.ai3.Caculator.Xiaoli;

import android.app.Application;

public class MApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		MException ex = MException.getInstance();
		ex.init(getApplicationContext());
	}
}
