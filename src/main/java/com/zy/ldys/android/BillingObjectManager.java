/*
 * Keeps partly paid billing records in one process-wide instance, with a map cache in front of a
 * SharedPreferences file. setContext must be called before loadBilling, saveBilling or
 * removeBilling, because getStore reads the static context. loadBilling rebuilds the cache from
 * the file, while save and remove write to both cache and file.
 */
package com.zy.ldys.android;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存未完全支付的计费代码的支付进度，存储在SharedPreferences中，键为计费代码，值为"总金额,已支付金额"。
 */
public final class BillingObjectManager {

	// 保存支付进度的存储文件的名称
	private static final String STORE_NAME_BILLING = "storeBilling";

	private static BillingObjectManager instence = null;
	private static Context actMy = null;

	private final Map<String, BillingObject> billings = new HashMap<String, BillingObject>();

	public static void setContext(Context act) {
		actMy = act;
	}

	public static BillingObjectManager getInstence() {
		if (instence == null) {
			instence = new BillingObjectManager();
		}
		return instence;
	}

	private SharedPreferences getStore() {
		return actMy.getSharedPreferences(STORE_NAME_BILLING,
				Context.MODE_PRIVATE);
	}

	/**
	 * 从存储中读取所有支付进度。
	 */
	public void loadBilling() {
		// Cleared first, so records removed from the file since the last load do not remain in the
		// cache.
		billings.clear();
		for (Map.Entry<String, ?> e : getStore().getAll().entrySet()) {
			// Each value must be a String of the form "total,paid", such as "6,4"; any other value
			// throws here.
			String[] money = ((String) e.getValue()).split(",");
			billings.put(e.getKey(), new BillingObject(e.getKey(),
					Integer.parseInt(money[0]), Integer.parseInt(money[1])));
		}
	}

	public BillingObject getBillingObjectById(String billingID) {
		return billings.get(billingID);
	}

	public void saveBilling(BillingObject bo) {
		billings.put(bo.getBillingID(), bo);
		getStore().edit()
				.putString(bo.getBillingID(),
						bo.getTotleMoney() + "," + bo.getPayedMoney()).commit();
	}

	public void removeBilling(String billingID) {
		billings.remove(billingID);
		getStore().edit().remove(billingID).commit();
	}
}
