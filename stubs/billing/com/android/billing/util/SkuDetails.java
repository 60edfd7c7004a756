// Stands in for the store's in-app billing helper: a SKU's details, one line of listing.txt.
package com.android.billing.util;

public class SkuDetails
{
	String[] mFields;

	SkuDetails(String line)
	{
		// sku;type;price;title;description
		mFields = line.split(";");
	}

	public String getSku()
	{
		return mFields[0];
	}

	public String getType()
	{
		return mFields[1];
	}

	public String getPrice()
	{
		return mFields[2];
	}

	public String getTitle()
	{
		return mFields[3];
	}

	public String getDescription()
	{
		return mFields[4];
	}
}
