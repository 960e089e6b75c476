/*
 * Receives the carrier picked in SelectCardTypeActivity, or -1 when the user backed out.
 */
package com.zy.ldys.android;

/**
 * 选择SIM卡运营商的结果回调：0移动，1联通，2电信，-1未选择。
 */
public interface SelectCardTypeCallbackInterface {

	void selectCardTypeCallback(int cardType);
}
