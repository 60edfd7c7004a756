/*
 * Reports whether the device is an Amazon Kindle Fire, judged only by Build's manufacturer and
 * model strings.
 */
package com.evvovan.KrealX;

import android.os.Build;

public class KrealXJNI
{
	//==========================================================================
	public static boolean isKindleFire()
	{
		return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
	}
}
