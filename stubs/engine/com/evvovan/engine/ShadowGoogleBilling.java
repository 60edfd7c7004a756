// Stands in for the game's native engine as the receiver of GoogleBilling.nativeactionFinished,
// whose native library the JVM has not: it keeps each (address, typeid) in order.
package com.evvovan.engine;

import com.evvovan.KrealX.GoogleBilling;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleBilling.class)
public class ShadowGoogleBilling
{
	public static final List<long[]> calls = new ArrayList<long[]>();

	@Implementation
	protected static void nativeactionFinished(long address, int typeid)
	{
		calls.add(new long[] { address, typeid });
	}
}
