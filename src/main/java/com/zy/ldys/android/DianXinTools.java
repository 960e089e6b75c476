/*
 * Pay screen that shows the ldys layout and pays the owed amount in SMS of 4 or 2 yuan to one of
 * two billing numbers, chosen by card type.
 */
package com.zy.ldys.android;

import com.galvelor.xcj.R;

import android.os.Bundle;

/**
 * 中国联通和中国电信短信支付界面，每条短信4元，不足4元时2元。
 */
public class DianXinTools extends AbstractTools {

	// 联通和电信的计费号码（平台分配的号码未知，此为占位号码）
	private static final String BILLING_NUMBER_LIANTONG = "10655000";
	private static final String BILLING_NUMBER_DIANXIN = "10659000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPayView(R.layout.ldys_tool_activity, R.id.ldys_textViewTool,
				R.string.ldys_text_tip1, R.id.ldys_button1Tool,
				R.id.ldys_button2Tool);
	}

	@Override
	protected String getBillingNumber() {
		// Card type 1 selects the first number; 2 and every other value select the second.
		return cardType == 1 ? BILLING_NUMBER_LIANTONG : BILLING_NUMBER_DIANXIN;
	}

	@Override
	protected int getSmsMoney(int oweMoney) {
		// Example: 6 owed gives 4, and then 2 when 2 is owed.
		return oweMoney >= 4 ? 4 : 2;
	}
}
