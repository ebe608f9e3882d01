/*
 * Stand-in for an outside SDK that MainActivity sets up and that no package registry serves.
 * It only records that it was set up, so that the app's own code runs.
 */
package org.android.sdk.core.entry;

import android.app.Activity;
import android.util.Log;

public class SdkEntry {

	public static void init(Activity activity) {
		Log.i("SdkEntry", "stand-in SDK set up for " + activity.getLocalClassName());
	}

}
