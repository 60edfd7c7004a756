/*
 * Bridges native game code to in-app billing through IabHelper. setup stores the Activity and GL
 * view, init reads item ids from the skuitems.txt asset and starts the helper, loadSKUItems
 * queries the store and marks owned items, and purchase launches the buy flow on the UI thread.
 * Each asynchronous outcome goes back to native code through nativeactionFinished, with the
 * caller's callback address and one of the integer result codes. All state is static and shared,
 * so setup must run before init, and init before loadSKUItems; the Sku getters need a successful
 * inventory query first.
 */
package com.evvovan.KrealX;

import android.app.Activity;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;

public class GoogleBilling extends Activity
{
	/**
	 * Appended last to the joined key pieces that init passes to IabHelper.
	 */
	private static String base64EncodedPublicKey = "";
	private static Activity me = null;
	private static GLSurfaceView mGLSurfaceView = null;
	/**
	 * Set only by a successful query in loadSKUItems; the getSku* methods and the already-owned
	 * branch of purchase read it.
	 */
	private static Inventory _inventory = null;
	public static final boolean isDebug = true;
	/**
	 * Rebuilt from the asset on each init; ids keep file order, and each item starts unpurchased
	 * and non-consumable.
	 */
	private static List<ShopItem> shopItemList = null;
	/**
	 * Result codes passed as typeid to nativeactionFinished, so the native side must use the same
	 * numbers; 7 and 8 are not used here.
	 */
	public static int INIT_BILLING_NO = 0;
	public static int INIT_BILLING_YES = 1;
	public static int LOADSKUITEMS_ITEMS_YES = 2;
	public static int LOADSKUITEMS_ITEMS_NO = 3;
	public static int PURCHASE_SUCCESS = 4;
	public static int PURCHASE_ALREADY_PURCHASED = 5;
	public static int PURCHASE_FAIL = 6;
	public static int CONSUMEPURCHASE_YES = 9;
	public static int CONSUMEPURCHASE_NO = 10;
	public static int CONSUMEPURCHASE_NONCONSUMABLE = 11;

	public static IabHelper mHelper;

	/**
	 * Native callback that gets back the address the native caller supplied, plus one of the
	 * result codes above.
	 */
	private static native void nativeactionFinished(long address, int typeid);


	//==========================================================================
	public static void setup(Activity acti, GLSurfaceView gl)
	{
		Log.d("setup" , "setup(Activity me, GLSurfaceView vw)");
		me = acti;
		mGLSurfaceView = gl;
	}

	/**
	 * A device counts as an emulator when Build.PRODUCT is exactly "sdk" or contains "_sdk" or
	 * "sdk_"; a null product counts as a real device.
	 */
	private static final boolean isAndroidEmulator() {
		String model = Build.MODEL;
		Log.d("isAndroidEmulator", "model="+model);
		String product = Build.PRODUCT;
		Log.d("isAndroidEmulator", "product="+product);
		boolean isEmulator = false;
		if (product != null) 
		{
			isEmulator = product.equals("sdk") || product.contains("_sdk")
					|| product.contains("sdk_");
		}
		Log.d("isAndroidEmulator", "isEmulator=" + isEmulator);
		return isEmulator;
	}
	//==========================================================================
	public static boolean init(final long callback_address)
	{
		// On an emulator or Kindle Fire, billing is skipped and true is returned without ever
		// calling the native callback.
		if (isAndroidEmulator() || KrealXJNI.isKindleFire())
		{
			return true;
		}
		
        // setup must have stored an Activity first; without one, the failure is reported
        // synchronously.
        if (me == null)
        {
        	nativeactionFinished(callback_address, INIT_BILLING_NO);
    		return false;
        }

		// load skuitems.txt into memory
        getItemList();
        
        if (shopItemList == null)
		{
        	nativeactionFinished(callback_address, INIT_BILLING_NO);
    		return false;
		}
		
		Log.d("GoogleBilling", "init start shopItemList " +  shopItemList.size());
		
		// The public key is the getkey* pieces joined in E, d, W, I, n order, followed by
		// base64EncodedPublicKey.
		mHelper = new IabHelper(me, getkeyE()+ getkeyd() + getkeyW()+ getkeyI()+getkeyn()+base64EncodedPublicKey);
		mHelper.enableDebugLogging(true, "TAG");
		// Setup finishes asynchronously, so init returns true before the real result; the listener
		// later reports INIT_BILLING_YES or INIT_BILLING_NO.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Log.d("GoogleBilling:", "Result:" + result);
				final int resultMessage;
				
				if (result.isSuccess())
				{
					resultMessage = INIT_BILLING_YES;
				}
				else
				{
					resultMessage = INIT_BILLING_NO;
				}
				Log.d("GoogleBilling", "init start " + resultMessage);
				nativeactionFinished(callback_address, resultMessage);
			}
		});

		Log.d("GoogleBilling", "init end");
		return true;
	}

	//==========================================================================
	private static void getItemList()
	{
		Log.d("GoogleBilling", "Get itemlist");
		// Replaces any earlier list, so purchase counts from a previous load are dropped.
		shopItemList = new ArrayList<ShopItem>();
		AssetManager assetManager = me.getAssets();
		InputStream is = null;
		try
		{
			is = assetManager.open("skuitems.txt");
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		InputStreamReader inputStreamReader = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = null;
		try
		{
			line = reader.readLine();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		while (line != null)
			try
			{
				Log.d("GoogleBilling", line);
				ShopItem newItem = new ShopItem();
				// The id is the text before the first semicolon, e.g. "gold_100;extra" gives
				// "gold_100"; a line without a semicolon uses the whole line, and an empty line
				// gives an empty id.
				newItem.setId(line.split(";")[0]);
				shopItemList.add(newItem);
				line = reader.readLine();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
	}

	//==========================================================================
	private static ShopItem getItemFromShopItemList(String id)
	{
		// Linear search by exact id; returns the first match, or null when no item has that id.
		ShopItem shopItem = null;
		for (int i = 0; i < shopItemList.size(); i++)
			if (shopItemList.get(i).getId().equals(id))
			{
				shopItem = shopItemList.get(i);
				break;
			}

		return shopItem;
	}
	//==========================================================================
	public static void loadSKUItems(final long callback_address)
	{
		// copy list of keys
		List<String> itemIds = new ArrayList<String>();
		// The query asks for every id loaded from the asset, in list order.
		for (int i = 0; i < shopItemList.size(); i++)
		{
			itemIds.add(shopItemList.get(i).getId());
			Log.d("Billing:", "Fetching item:" + itemIds.get(i));
		}

		// true asks the helper to fetch SKU details along with owned purchases.
		mHelper.queryInventoryAsync(true, itemIds, 
				new IabHelper.QueryInventoryFinishedListener() {
					
					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inventory)
					{
						final int resultMessage;
						if (result.isSuccess())
						{
							// Kept for the getSku* lookups and for consuming already-owned items
							// in purchase.
							_inventory = inventory;
							resultMessage = LOADSKUITEMS_ITEMS_YES;
							ListIterator<ShopItem> litr = shopItemList
									.listIterator();

								// Write all that we own to the log
								List<Purchase> purchases = _inventory.getAllPurchases();
								for (int i=0;i<purchases.size();i++)
								{
							    	Purchase iOwned=purchases.get(i);
							    	Log.d("Billing:", "I OWNED: "+ iOwned.getSku());
								}
								
								// Items the inventory shows as owned get count 1; items not owned
								// keep their current count rather than being reset.
								while (litr.hasNext())
								{
									ShopItem element = litr.next();
									
									// are we the owner?
									if (_inventory.hasPurchase(element.getId()))
									{
										Log.d("Billing:", "setPurchased ON: "+ element.getId());
										element.setPurchased(1);
									}																				
								}								
						}
						else
							resultMessage = LOADSKUITEMS_ITEMS_NO;

						nativeactionFinished(callback_address, resultMessage);

					}
				});

	}

	//==========================================================================
	public static String getSkuDescription(String item)
	{
		// Like the getters below, this requires loadSKUItems to have succeeded and the id to be
		// among the queried ones.
		return 	_inventory.getSkuDetails(item).getDescription();
	}
	
	public static String getSkuPrice(String item)
	{
		return 	_inventory.getSkuDetails(item).getPrice();
	}
	//==========================================================================
	public static String getSkuDetails(String item)
	{
		// Returns the SKU id from the details, not a combined description.
		return _inventory.getSkuDetails(item).getSku();
	}
	//==========================================================================
	public static String getSkuTitle(String item)
	{
		return _inventory.getSkuDetails(item).getTitle();
	}
	//==========================================================================
	public static String getSkuType(String item)
	{
		return _inventory.getSkuDetails(item).getType();
	}
	//==========================================================================
	public static boolean hasPurchasedAnything(String basetest)
	{
		Log.d("GoogleBilling","hasPurchasedAnything");		
		for (int index = 0; index < shopItemList.size(); index++)
		{
			if (shopItemList.get(index).getPurchased() > 0)
			{
				return true;
			
			}
		}
		
		return false;
	}
	
	//==========================================================================
	public static boolean isPurchased(String item)
	{
		// An unknown id gives false, the same as a known item that has not been bought.
		ShopItem shopItem = getItemFromShopItemList(item);
		boolean result = false;
		
		if (shopItem != null)
		{
			if (shopItem.getPurchased() > 0)
			{
				result = true;
			} else
			{
				result = false;
			}
		}
		
		Log.d("GoogleBilling","isPurchased(String item) item: " + item + " result: "+ result);
		return result;	
	}

	/**
	 * Builds a Purchase locally from a JSON string with an empty signature instead of getting one
	 * from the store. An empty sku becomes the static test product android.test.purchased. For
	 * example, sku "coin" gives orderId "transactionId.coin" and a token ending in ":coin".
	 */
	public static Purchase GetFakePurchase(String sku)
	{
		// special rules for test purchases
		if (sku.equals(""))
		{
			sku = "android.test.purchased";
		}

		final String JSON = "{'packageName':'com.evvovan.KrealX','orderId':'transactionId." + sku + "','productId':'" + sku + "','developerPayload':'123','purchaseTime':0,'purchaseState':0"+
				",'purchaseToken':'inapp:com.evvovan.KrealX:" + sku + "'" + "}";

		Purchase fakePurchase = null;
		try
		{
			// A parse failure is only printed, so the method then returns null.
			fakePurchase = new Purchase("inapp", JSON, "");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return fakePurchase;
	}

	//==========================================================================
	public static void ConsumeFakePurchase(String sku)
	{
		// Consumes the locally built purchase; the outcome is only logged, and no native callback
		// is made.
		mHelper.consumeAsync(GetFakePurchase(sku), new IabHelper.OnConsumeFinishedListener()
		{
			public void onConsumeFinished(Purchase purchase, IabResult result)
			{
				Log.d("GoogleBilling", "ConsumeFakePurchase " + purchase.getSku() + " result:" + result);
			}
		});
	}
	//==========================================================================
	public static void purchase(final String item, final int tmp, final long callback_address)
	{
		Log.d("GoogleBilling", "Trying to purchase item:" + item);

		// Kindle Fire fails at once without touching the helper.
		if (KrealXJNI.isKindleFire())
		{
			nativeactionFinished(callback_address, PURCHASE_FAIL);
			return;
		}

		final String item2 = item;
		me.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Clears any async operation the helper still marks as running, so
				// launchPurchaseFlow is not refused as a concurrent call.
				mHelper.flagEndAsync();
				final String id = "android_id";
				// 10001 is the request code for the purchase Activity result, and id is passed as
				// the developer payload.
				mHelper.launchPurchaseFlow(me, item2, 10001,
						new IabHelper.OnIabPurchaseFinishedListener()
						{
							public void onIabPurchaseFinished(IabResult result,
									Purchase purchase)
							{

								Log.d("GoogleBilling", "result:" + result);
								int resultMsg = PURCHASE_FAIL;
								ShopItem shopItem;
								// On success a consumable is consumed next, and consumePurchase
								// sends its own code. The native side can then get
								// PURCHASE_SUCCESS here and again, or PURCHASE_FAIL, from there. A
								// non-consumable is instead marked owned with count 1.
								if (result.isSuccess())
								{
									Log.d("GoogleBilling", "Purchase success");
									resultMsg = PURCHASE_SUCCESS;
									shopItem = getItemFromShopItemList(item2);
									if (shopItem.isConsumable())
									{
										consumePurchase(purchase, callback_address);
									}
									else
									{
										shopItem.setPurchased(1);
									}
								}

								// Response 7 means the store reports the item as already owned; a
								// consumable is then consumed from the stored inventory, and the
								// test product is consumed as well.
								if (result.getResponse() == 7) // ITEM_ALREADY_OWNED
								{
									resultMsg = PURCHASE_ALREADY_PURCHASED;
									Log.d("GoogleBilling", "Already purchased " + item2);
									shopItem = getItemFromShopItemList(item2);
									if (shopItem != null)
									{
										if (shopItem.isConsumable())
										{
											consumePurchase(_inventory.getPurchase(item2), callback_address);
										}
										else
										{
											shopItem.setPurchased(1);
										}
									}

									ConsumeFakePurchase("");
								}

								// Reached on every finished flow; any response other than success
								// or 7 stays PURCHASE_FAIL.
								nativeactionFinished(callback_address, resultMsg);
							}
						}, id);
			}
		});

	}

	//==========================================================================
	public static void consumePurchase(final Purchase myPurchase, final long callback_address)
	{
		// On success the item's count rises by one per consume, e.g. 0 becomes 1 after the first
		// and 2 after the second.
		Log.d("GoogleBilling", "Trying to consume item:" + myPurchase.getSku());
		mHelper.consumeAsync(myPurchase, new IabHelper.OnConsumeFinishedListener()
		{
			public void onConsumeFinished(Purchase purchase, IabResult result)
			{
				if (result.isSuccess())
				{
					Log.d("GoogleBilling", "Consumed item:" + purchase.getSku());
					ShopItem myItem = getItemFromShopItemList(purchase.getSku());
					myItem.setPurchased(myItem.getPurchased() + 1);
					nativeactionFinished(callback_address, PURCHASE_SUCCESS);

				}
				else
				{
			         // Failure is delivered on the GL thread through queueEvent, while success
			         // above is reported directly on the listener's thread.
			         mGLSurfaceView.queueEvent(new Runnable()
			            {
			                public void run()
			                {	
			        			nativeactionFinished(callback_address, PURCHASE_FAIL);
			                } 
			            });
				}

			}
		});

	}
	//==========================================================================
	public static void stop()
	{
		// Disposes of the helper on the UI thread and clears it, so init must run again before any
		// further billing call.
		me.runOnUiThread(new Runnable()
		{
			public void run()
			{

				if (mHelper != null)
					mHelper.dispose();
				mHelper = null;
			}
		});

	}
	//==========================================================================
	private static String getkeyd()
	{
		// The second of the five key pieces that init joins.
		return "YOUR_BASE64_PUBLIC_KEY";
	}
	//==========================================================================
	private static String getkeyW()
	{
		return "";
	}
	//==========================================================================
	private static String getkeyn()
	{
		return "";
	}
	
	/**
	 * The first of the five key pieces that init joins.
	 */
	private static String getkeyE()
	{
		return "";
	}

	private static String getkeyI()
	{
		return "";
	}
}
