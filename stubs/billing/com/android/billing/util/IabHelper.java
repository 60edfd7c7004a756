// Stands in for the store's in-app billing helper: no store is reached. It keeps the store's state here,
// the listing in listing.txt beside it and the purchases owned, and answers from it at once.
// At start billing is available, nothing is owned and a purchase flow answers unpaid;
// only a test's own call changes available, paid or owned. It checks no key.
package com.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// the store's state
	public static boolean available = true;
	public static boolean paid = false;
	public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	boolean mDisposed = false;
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The constructor ignores both arguments, whereas the sample IabHelper keeps the context and
	 * the public key for signature checks.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		mDebugLog = enable;
		mDebugTag = tag;
	}

	void checkNotDisposed()
	{
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	IabResult result(int response, String message)
	{
		if (mDebugLog)
			Log.d(mDebugTag, message);
		return new IabResult(response, message);
	}

	/**
	 * The stub allows repeated setup and does not check for a null listener. The sample throws on
	 * a second setup and skips a null listener.
	 */
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		checkNotDisposed();
		if (available)
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		else
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		checkNotDisposed();
		if (!available)
		{
			listener.onQueryInventoryFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."), null);
			return;
		}
		Inventory inv = new Inventory();
		inv.mPurchaseMap.putAll(owned);
		if (querySkuDetails)
			for (String line : readListing().split("\n"))
			{
				SkuDetails details = new SkuDetails(line);
				if (moreSkus.contains(details.getSku()))
					inv.mSkuMap.put(details.getSku(), details);
			}
		listener.onQueryInventoryFinished(result(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	static String readListing()
	{
		try (InputStream in = IabHelper.class.getResourceAsStream("listing.txt"))
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void flagEndAsync()
	{
		// every operation here ends before it returns: no async operation is left to flag
	}

	/**
	 * act, requestCode and extraData are ignored. The sample starts the store's purchase activity
	 * and answers only through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkNotDisposed();
		if (owned.containsKey(sku))
		{
			listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
			return;
		}
		if (!paid)
		{
			listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku), null);
			return;
		}
		Purchase purchase;
		try
		{
			purchase = new Purchase("inapp", new JSONObject().put("productId", sku).toString(), "");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_OK, "Purchase successful: " + sku), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		checkNotDisposed();
		if (owned.remove(purchase.getSku()) == null)
			listener.onConsumeFinished(purchase, result(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
		else
			listener.onConsumeFinished(purchase, result(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	/**
	 * Only the flag is set. The sample also unbinds from the billing service.
	 */
	public void dispose()
	{
		mDisposed = true;
	}
}
