package com.zy.ldys.android;

/**
 * 计费工具对外提供的接口。
 */
public interface ToolsInterface {

	/**
	 * 设置调试模式，计费短信发往debugAddress，LdysTools.DEBUG_MODE_CLOSE为关闭。
	 */
	void setDebugMode(String debugAddress);

	/**
	 * 发起一次计费。
	 */
	void sendYB(int value, String billingID, boolean isReg, String gameSmsTip);
}
