/*
 * AbstractTools calls this once when a pay screen ends, whether it succeeded or failed.
 */
package com.zy.ldys.android;

/**
 * 计费结果回调，isPayPart表示该计费代码已支付了一部分。
 */
public interface LdysToolsCallBackInterface {

	void callBack(boolean isSuccess, String billingID, boolean isPayPart);
}
