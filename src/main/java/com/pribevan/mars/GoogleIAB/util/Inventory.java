/*
 * Holds one query's results in two maps keyed by sku: purchases and sku details. Adding a second
 * entry for the same sku replaces the first. The constructor and adders are package-private, so
 * only code in this package fills it, and the list getters return new lists.
 */
package com.pribevan.mars.GoogleIAB.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory()
	{
	}

	public boolean hasDetails(String sku)
	{
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	ArrayList<String> GetAllOwnedSkus()
	{
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void AddSkuDetails(SkuDetails d)
	{
		mSkuMap.put(d.getSku(), d);
	}

	void AddPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}
}
