/* Stand-in for the Umeng update service, which can't be had here: the check is one line of log. */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void silentUpdate(Context context) {
		Log.d("UmengUpdateAgent", "silentUpdate " + context.getPackageName());
	}
}
