/*
 * Lets the user pick a carrier when none was detected. Each of three buttons reports its index as
 * the card type, and back reports -1, through the static callback set by
 * addSelectCardTypeCallbackInterface.
 */
package com.zy.ldys.android;

import com.galvelor.xcj.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 无法识别手机卡时由用户选择运营商，结果通过SelectCardTypeCallbackInterface返回。
 */
public class SelectCardTypeActivity extends Activity {

	private static SelectCardTypeCallbackInterface cbMy = null;

	public static void addSelectCardTypeCallbackInterface(
			SelectCardTypeCallbackInterface cb) {
		cbMy = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_card_type_activity);
		// The array order fixes the mapping: first button 0, second 1, third 2.
		int[] buttons = { R.id.ldys_button1SelectCardType,
				R.id.ldys_button2SelectCardType, R.id.ldys_button3SelectCardType };
		for (int i = 0; i < buttons.length; i++) {
			// A final copy of i for each button, because the anonymous listener needs a final
			// value.
			final int cardType = i;
			findViewById(buttons[i]).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							selectCardType(cardType);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// 没有选择运营商
		selectCardType(-1);
	}

	private void selectCardType(int cardType) {
		// Finishes before calling back. The callback must be set before a choice is made, because
		// it is called without a null check.
		finish();
		cbMy.selectCardTypeCallback(cardType);
	}
}
