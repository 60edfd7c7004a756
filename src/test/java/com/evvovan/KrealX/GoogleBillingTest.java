/*
 * Robolectric tests of GoogleBilling's static API, run against the stub IabHelper store and a
 * shadow that records each nativeactionFinished callback instead of reaching native code. Before
 * each test, start resets the store to available, unpaid and owning nothing, then calls setup with
 * a real activity and an EngineView. A test changes the store through IabHelper's static fields
 * and then calls GoogleBilling. calls() reads the recorded callbacks and clears them. The number
 * passed last to init, loadSKUItems, purchase or consumePurchase comes back as the callback's
 * address, so tests pass 1, 2, 3 and 4 to tell the callbacks apart.
 */
package com.evvovan.KrealX;

import static com.evvovan.KrealX.GoogleBilling.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.android.billing.util.IabHelper;
import com.evvovan.engine.EngineView;
import com.evvovan.engine.ShadowGoogleBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest
{
	/**
	 * The store fields and the shadow's list are static, so they keep their values from the last
	 * test unless they are reset here before setup.
	 */
	@Before
	public void start()
	{
		IabHelper.available = true;
		IabHelper.paid = false;
		IabHelper.owned.clear();
		ShadowGoogleBilling.calls.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		setup(activity, new EngineView(activity));
	}

	// the engine's callbacks since the last look, as "address:typeid ..."
	static String calls()
	{
		StringBuilder s = new StringBuilder();
		for (long[] call : ShadowGoogleBilling.calls)
			s.append(call[0]).append(':').append(call[1]).append(' ');
		// Clearing the list is what limits the result to new callbacks:
		// loadSKUItemsFailsWhenTheQueryFails calls calls() after init just to drop init's
		// callback.
		ShadowGoogleBilling.calls.clear();
		return s.toString().trim();
	}

	static void own(String sku)
	{
		// The item is owned without a purchase flow, so the next inventory query reports it, and a
		// purchase flow answers that it is already owned.
		IabHelper.owned.put(sku, GetFakePurchase(sku));
	}

	static void load()
	{
		assertTrue(init(1));
		loadSKUItems(2);
		// This assertion also clears the record, so a test that calls load starts with no
		// callbacks pending.
		assertEquals("1:" + INIT_BILLING_YES + " 2:" + LOADSKUITEMS_ITEMS_YES, calls());
	}

	@Test
	public void initAnswersWhetherBillingIsSetUp()
	{
		assertTrue(init(1));
		// With the store down, init still returns true and reports only INIT_BILLING_NO.
		IabHelper.available = false;
		assertTrue(init(2));
		// Without an activity, init returns false.
		setup(null, null);
		assertFalse(init(3));
		assertEquals("1:" + INIT_BILLING_YES + " 2:" + INIT_BILLING_NO + " 3:" + INIT_BILLING_NO, calls());
	}

	@Test
	public void emulatorAndKindleFireSkipBilling()
	{
		// The product is restored after the emulator check, so the Kindle check runs on an
		// ordinary product.
		String product = Build.PRODUCT;
		ShadowBuild.setProduct("sdk_gphone64_x86_64");
		assertTrue(init(1));
		ShadowBuild.setProduct(product);
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		assertTrue(init(2));
		purchase("full_version", 0, 3);
		// The expected string holds only the purchase's callback, so neither init(1) on the
		// emulator nor init(2) on the Kindle Fire reports anything. The model KFTT starts with KF,
		// which isKindleFire accepts for manufacturer Amazon.
		assertEquals("3:" + PURCHASE_FAIL, calls());
	}

	@Test
	public void loadSKUItemsMarksOwnedItemsPurchased()
	{
		own("coins_pack");
		load();
		assertTrue(isPurchased("coins_pack"));
		assertFalse(isPurchased("full_version"));
	}

	@Test
	public void loadSKUItemsFailsWhenTheQueryFails()
	{
		init(1);
		calls();
		// Billing was set up while the store was up; only the inventory query meets the
		// unavailable store.
		IabHelper.available = false;
		loadSKUItems(2);
		assertEquals("2:" + LOADSKUITEMS_ITEMS_NO, calls());
	}

	@Test
	public void skuDetailsComeFromTheStore()
	{
		load();
		assertEquals("Full version", getSkuTitle("full_version"));
		assertEquals("$2.99", getSkuPrice("full_version"));
		assertEquals("Unlocks every level", getSkuDescription("full_version"));
		assertEquals("inapp", getSkuType("full_version"));
		// The title, price, description and type are the listing's fields for full_version.
		// getSkuDetails answers with the SKU itself.
		assertEquals("full_version", getSkuDetails("full_version"));
	}

	@Test
	public void purchasedAnythingCountsListedItemsOnly()
	{
		// not_listed is owned but missing from the listing: it counts neither as purchased nor
		// toward hasPurchasedAnything. Owning full_version and loading again makes
		// hasPurchasedAnything true.
		own("not_listed");
		load();
		assertFalse(hasPurchasedAnything(""));
		assertFalse(isPurchased("not_listed"));
		own("full_version");
		load();
		assertTrue(hasPurchasedAnything(""));
	}

	@Test
	public void purchasePaidMarksTheItemPurchased()
	{
		load();
		// With paid set, the stub's purchase flow adds the SKU to owned and answers OK.
		IabHelper.paid = true;
		purchase("full_version", 0, 3);
		assertEquals("3:" + PURCHASE_SUCCESS, calls());
		assertTrue(isPurchased("full_version"));
	}

	@Test
	public void purchaseUnpaidFailsAndOwnedIsAlreadyPurchased()
	{
		load();
		purchase("coins_pack", 0, 3);
		// full_version becomes owned after load, with no reload. The ALREADY_OWNED answer alone
		// marks it purchased.
		own("full_version");
		purchase("full_version", 0, 4);
		assertEquals("3:" + PURCHASE_FAIL + " 4:" + PURCHASE_ALREADY_PURCHASED, calls());
		assertFalse(isPurchased("coins_pack"));
		assertTrue(isPurchased("full_version"));
	}

	@Test
	public void consumePurchaseCountsTheItem()
	{
		load();
		own("coins_pack");
		// The consume succeeds, and its callback arrives at once, without running the looper.
		consumePurchase(GetFakePurchase("coins_pack"), 3);
		assertEquals("3:" + PURCHASE_SUCCESS, calls());
		assertTrue(isPurchased("coins_pack"));
	}

	@Test
	public void consumeFailureAnswersThroughTheGlQueue()
	{
		load();
		consumePurchase(GetFakePurchase("coins_pack"), 3);
		assertEquals("", calls());
		// coins_pack is not owned, so the stub answers ITEM_NOT_OWNED. The failure reaches the
		// engine only after the main looper runs what EngineView queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3:" + PURCHASE_FAIL, calls());
		assertFalse(isPurchased("coins_pack"));
	}

	@Test
	public void consumeFakePurchaseMakesTheTestSkuPurchasableAgain()
	{
		load();
		own("android.test.purchased");
		purchase("android.test.purchased", 0, 3);
		// The first purchase meets an owned item and consumes it. The second therefore finds it
		// not owned, and the unpaid store fails it.
		purchase("android.test.purchased", 0, 4);
		assertEquals("3:" + PURCHASE_ALREADY_PURCHASED + " 4:" + PURCHASE_FAIL, calls());
	}

	@Test
	public void stopDisposesTheHelper()
	{
		load();
		// The helper is kept because stop sets mHelper to null.
		IabHelper helper = mHelper;
		stop();
		assertNull(mHelper);
		assertThrows(IllegalStateException.class, () -> helper.startSetup(null));
	}
}
