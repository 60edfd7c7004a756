/*
 * Mutable record of one store item: its id, whether it is consumable, and a purchase count that
 * GoogleBilling treats as owned when above zero.
 */
package com.evvovan.KrealX;

//======================================================
//holds info for shop item
public class ShopItem
{
    private boolean consumable;

	public boolean isConsumable()
	{
		return consumable;
	}

	public void setConsumable(boolean consumable)
	{
		this.consumable = consumable;
	}

	private String id;

    public String getId()
    {
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	private int purchased;
    
	ShopItem()
	{
		setId("");
		setConsumable(false);
		setPurchased(0);
	}
	
	public int getPurchased()
	{
		return purchased;
	}

	public void setPurchased(int purchased)
	{
		this.purchased = purchased;
	}
}
