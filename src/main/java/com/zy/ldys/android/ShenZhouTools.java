/*
 * China Mobile pay screen: it shows the shenzhou layout and pays everything still owed in one SMS
 * to a single billing number, whatever the card type.
 */
package com.zy.ldys.android;

import com.galvelor.xcj.R;

import android.os.Bundle;

/**
 * 中国移动短信支付界面，一条短信支付全部金额。
 */
public class ShenZhouTools extends AbstractTools {

	// 中国移动的计费号码（平台分配的号码未知，此为占位号码）
	private static final String BILLING_NUMBER = "10658000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPayView(R.layout.shenzhou_activity,
				R.id.shenzhou_textView1MainActivity,
				R.string.shenzhou_text_tip_text,
				R.id.shenzhou_button1MainActivity,
				R.id.shenzhou_button2MainActivity);
	}

	@Override
	protected String getBillingNumber() {
		return BILLING_NUMBER;
	}

	@Override
	protected int getSmsMoney(int oweMoney) {
		// The whole owed amount, e.g. 6, or the remainder when a part-paid record is resumed.
		return oweMoney;
	}
}
