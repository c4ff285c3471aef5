/*
 * Replacement for the it.gerdavax.android.bluetooth library, which no registry serves: logs the
 * platform the app runs on.
 */
package it.gerdavax.android.bluetooth.util;

import android.os.Build;
import android.util.Log;

public class PlatformChecker
{
	public static void printPlatformDescription()
	{
		Log.i( "PlatformChecker", Build.MANUFACTURER + " " + Build.MODEL + ", Android "
				+ Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")" );
	}
}
