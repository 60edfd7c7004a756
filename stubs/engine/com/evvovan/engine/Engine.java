// Stands in for the game's native engine: the start. It calls GoogleBilling in the engine's order,
// printing each call with its result and each callback by its typeid's constant name.
// Run it with: mvn -q test -Dtest=Engine
package com.evvovan.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evvovan.KrealX.GoogleBilling;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Engine
{
	static void print(String call) throws IllegalAccessException
	{
		System.out.println(call);
		// the GL thread runs what was queued for it
		shadowOf(Looper.getMainLooper()).idle();
		for (long[] c : ShadowGoogleBilling.calls)
			for (Field f : GoogleBilling.class.getDeclaredFields())
				if (f.getType() == int.class && f.getInt(null) == c[1])
					System.out.println("\tnativeactionFinished(" + c[0] + ", " + f.getName() + ")");
		ShadowGoogleBilling.calls.clear();
	}

	@Test
	public void run() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GoogleBilling.setup(activity, new EngineView(activity));
		print("setup(activity, view)");
		print("init(1) = " + GoogleBilling.init(1));
		GoogleBilling.loadSKUItems(2);
		print("loadSKUItems(2)");

		List<String> skus = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("skuitems.txt")));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			skus.add(line.split(";")[0]);
		for (String sku : skus)
		{
			print("getSkuTitle(" + sku + ") = " + GoogleBilling.getSkuTitle(sku));
			print("getSkuPrice(" + sku + ") = " + GoogleBilling.getSkuPrice(sku));
			print("getSkuDescription(" + sku + ") = " + GoogleBilling.getSkuDescription(sku));
			print("getSkuType(" + sku + ") = " + GoogleBilling.getSkuType(sku));
			print("getSkuDetails(" + sku + ") = " + GoogleBilling.getSkuDetails(sku));
			print("isPurchased(" + sku + ") = " + GoogleBilling.isPurchased(sku));
		}
		print("hasPurchasedAnything(\"\") = " + GoogleBilling.hasPurchasedAnything(""));

		GoogleBilling.purchase(skus.get(0), 0, 3);
		print("purchase(" + skus.get(0) + ", 0, 3)");
		GoogleBilling.consumePurchase(GoogleBilling.GetFakePurchase(skus.get(1)), 4);
		print("consumePurchase(GetFakePurchase(" + skus.get(1) + "), 4)");
		GoogleBilling.stop();
		print("stop(): mHelper = " + GoogleBilling.mHelper);
	}
}
