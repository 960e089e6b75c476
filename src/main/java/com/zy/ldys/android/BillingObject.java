/*
 * Holds the payment progress of one billing code: a fixed total and a paid amount that only
 * addPayedMoney changes. BillingObjectManager stores and restores it, and AbstractTools adds each
 * reported SMS amount.
 */
package com.zy.ldys.android;

/**
 * 一个计费代码的支付进度：总金额和已支付金额，单位元。
 */
public final class BillingObject {

	private final String billingID;
	private final int totleMoney;
	private int payedMoney;

	public BillingObject(String billingID, int totleMoney, int payedMoney) {
		this.billingID = billingID;
		this.totleMoney = totleMoney;
		this.payedMoney = payedMoney;
	}

	public String getBillingID() {
		return billingID;
	}

	public int getTotleMoney() {
		return totleMoney;
	}

	public int getPayedMoney() {
		return payedMoney;
	}

	public void addPayedMoney(int money) {
		payedMoney += money;
	}
}
