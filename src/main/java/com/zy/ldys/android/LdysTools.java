/*
 * Singleton that starts an SMS or card payment and relays its result. sendYB fills one reused
 * Intent with the payment parameters. If a partial payment left a card type saved for the billing
 * id, it asks the user to continue with that carrier; otherwise it uses the detected network type.
 * gotoPayActivity then opens ShenZhouTools, DianXinTools or SelectCardTypeActivity, and a chosen
 * type comes back through selectCardTypeCallback. Results come back through callBack, which
 * updates the saved card type before forwarding to the listener. createLdysTools must run first,
 * because every step reads actMy and gameIDMy.
 */
package com.zy.ldys.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 联动优势平台联网版/移动版SDK工具类，采用单例模式。在获取实例前需要调用LdysTools.createLdysTools(Context act, String gameID)方法。
 * 以函数方式调用，传入本次支付的计费代码、计费金额等参数。
 *
 */
public final class LdysTools implements ToolsInterface,
		SelectCardTypeCallbackInterface, LdysToolsCallBackInterface {

	/**
	 * Also serves as the default in getPayPartDataOfCardType, where it can never equal a real
	 * billing id and so yields -1.
	 */
	public static final String DEBUG_MODE_CLOSE = "none";

	// 用于存储计费代码和卡类型的键
	private static final String KEY_BILLING_ID = "billingId";
	/**
	 * Both keys are prefixes joined with the billing id, so each billing id keeps its own id and
	 * card-type pair in the store.
	 */
	private static final String KEY_CARD_TYPE = "cardType";
	// 用于保存计费代码和卡类型的数据的存储文件的名称
	private static final String STORE_NAME_PAY_MODE_PAY_PART = "storePayPartOfCardType";

	// 传递参数Key值

	protected final static String key_value = "value";
	protected final static String key_billingID = "billingID";
	protected static final String key_isReg = "isReg";
	protected static final String key_gameID = "gameID";
	protected static final String key_gameSmsTip = "gameSmsTip";
	protected static final String key_card_type = "cardType";
	protected static final String key_debugAddress = "debugAddress";

	protected static final String key_huaJian_LianTong2yuan = "huaJianLianTong2yuan";
	protected static final String key_huaJian_LianTong4yuan = "huaJianLianTong4yuan";
	protected static final String key_huaJian_DianXin2yuan = "huaJianDianXin2yuan";
	protected static final String key_huaJian_DianXin4yuan = "huaJianDianXin4yuan";

	
	/**
	 * Built only once; later createLdysTools calls only replace the context and game id that all
	 * instance methods read.
	 */
	private static LdysTools instence = null;

	private static String gameIDMy = null;
	private static Context actMy = null;
	private static LdysToolsCallBackInterface cbMy = null;

	private String debugAddressMy = DEBUG_MODE_CLOSE;
	/**
	 * Last type passed to setPayTools; savePayPartDataOfCardType stores this value, not the one
	 * detected for the current call.
	 */
	private byte cardType = -1;

	/**
	 * Reused by every payment, so class and extras set by earlier calls stay until overwritten.
	 */
	private final Intent intent = new Intent();

	/**
	 * 创建LdysTools实例。
	 */
	public static void createLdysTools(Context act, String gameID) {
		System.out.println("createLdysTools");
		if (instence == null) {
			instence = new LdysTools();
		}
		actMy = act;
		gameIDMy = gameID;
	}

	/**
	 * 获取LdysTools实例，引用必须再createLdysTools(Context act, String gameID)方法执行后。
	 * 
	 * @return LdysTools 对象
	 */
	public static LdysTools getInstence() {
		// createLdysTools()方法执行在getInstence()之前
		return instence;
	}

	/**
	 * 添加计费结果回调接口
	 * 
	 * @param cb
	 *            要添加的类
	 */
	public static void addLdysToolsCallBackInterface(LdysToolsCallBackInterface cb) {
		cbMy = cb;
	}

	@Override
	public void setDebugMode(String debugAddress) {
		debugAddressMy = debugAddress;
	}

	public static void setPhoneNetworkType(byte SIMCardType) {
		PublicTools.setPhoneNetworkType(SIMCardType);
	}

	private void send(int value, String billingID, boolean isReg, String gameSmsTip) {
		// 在调用函数时设置回调
		AbstractTools.addLdysToolsCallBackInterface(this);
		intent.putExtra(key_gameID, gameIDMy);
		intent.putExtra(key_value, value);
		intent.putExtra(key_billingID, billingID);
		intent.putExtra(key_isReg, isReg);
		intent.putExtra(key_gameSmsTip, gameSmsTip);
		intent.putExtra(key_debugAddress, debugAddressMy);

		// A saved type overrides the detected one, so a resumed payment stays on one carrier. For
		// example, saved 1 shows "中国联通" in the dialog and then takes the DianXinTools path.
		int cardType = PublicTools.getPhoneNetworkType(actMy);
		final int savedCardType = getPayPartDataOfCardType(billingID);
		System.out.println("savedCardType= " + savedCardType);
		if (savedCardType != -1) {
			// 提示上次的支付未完成
			cardType = savedCardType;
			String yunyingshangName = null;
			switch (cardType) {
			case 0:
				yunyingshangName = "中国移动";
				break;
			case 1:
				yunyingshangName = "中国联通";
				break;
			case 2:
				yunyingshangName = "中国电信";
				break;

			default:
				break;
			}

			Tools.MyDialog(
					actMy,
					"提示",
					"您上次使用" + yunyingshangName + "手机卡未完全支付，请继续使用"
							+ yunyingshangName + "支付",
					"确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The payment activity starts only after the user confirms the dialog.
							gotoPayActivity(savedCardType);
						}
					});
		} else {
			gotoPayActivity(cardType);
		}
	}

	private void gotoPayActivity(int cardType) {
		intent.putExtra(key_card_type, cardType);
		// -1 means the carrier is unknown, so the user picks it in SelectCardTypeActivity, which
		// reports back through selectCardTypeCallback.
		if (cardType != -1) {
			setPayTools(cardType);
		} else {
			SelectCardTypeActivity
					.addSelectCardTypeCallbackInterface(LdysTools.this);
			intent.setClass(actMy, SelectCardTypeActivity.class);
		}
		System.out.println("startActivity");
		actMy.startActivity(intent);
		System.out.println("sendYB");
	}

	private void setPayTools(int cardType) {
		this.cardType = (byte) cardType;

		// 按不同的卡类型启动不同的Activity
		if (cardType == 0) {
			// Type 0 opens ShenZhouTools and hands it the listener directly. Types 1 and 2 both
			// open DianXinTools. Any other value leaves whatever class the Intent already had.
			intent.setClass(actMy, ShenZhouTools.class);
			ShenZhouTools.addLdysToolsCallBackInterface(cbMy);
		} else if (cardType == 2
				|| cardType == 1) {
			intent.setClass(actMy, DianXinTools.class);
		}
	}

	@Override
	public void sendYB(int value, String billingID, boolean isReg, String gameSmsTip) {
		send(value, billingID, isReg, gameSmsTip);
	}

	/**
	 * Run after a successful payment, so the next payment with this id is not prompted to resume.
	 */
	private void deletePayPartDataOfCardType(String billingId) {
		System.out.println("deletePayPartDataOfCardType");
		SharedPreferences sp = actMy.getSharedPreferences(
				STORE_NAME_PAY_MODE_PAY_PART, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(KEY_BILLING_ID + billingId);
		ed.remove(KEY_CARD_TYPE + billingId);
		ed.commit();
	}

	private void savePayPartDataOfCardType(String billingID) {
		System.out.println("savePayPartDataOfCardType billingID= " + billingID
				+ " saveCardType= " + cardType);
		System.out.println("saveBillingId= " + billingID);
		System.out.println("savePayMode= " + cardType);
		SharedPreferences sp = actMy.getSharedPreferences(
				STORE_NAME_PAY_MODE_PAY_PART, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(KEY_BILLING_ID + billingID, billingID);
		ed.putInt(KEY_CARD_TYPE + billingID, cardType);
		ed.commit();
	}

	/**
	 * Returns the saved type only when the stored id matches billingId, and -1 otherwise. The int
	 * is narrowed to byte, which holds the values 0 to 2 that this code saves.
	 */
	private byte getPayPartDataOfCardType(String billingId) {
		byte storeCardType = -1;
		System.out.println("getPayPartDataOfPayMode billingId= " + billingId);
		SharedPreferences sp = actMy.getSharedPreferences(
				STORE_NAME_PAY_MODE_PAY_PART, Context.MODE_PRIVATE);
		String storeBillingId = sp.getString(KEY_BILLING_ID + billingId,
				DEBUG_MODE_CLOSE);
		System.out.println("storeBillingId= " + storeBillingId);
		if (billingId.equals(storeBillingId)) {
			storeCardType = (byte) sp.getInt(KEY_CARD_TYPE + billingId, -1);
			System.out.println("storeCardType= " + storeCardType);
		}
		return storeCardType;
	}

	@Override
	public void selectCardTypeCallback(int cardType) {
		// -1 here means the user left without choosing a carrier.
		if (cardType != -1) {
			intent.putExtra(key_card_type, cardType);
			setPayTools(cardType);
			actMy.startActivity(intent);
		} else {
			// 表示没选择SIM卡提供商，使用短信支付，需要提示
			Tools.MyDialog(actMy, "提示", "不选择SIM卡运营商无法使用短信支付，是否重新选择？",
					"重选", "放弃", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 重新选择卡类型
							intent.setClass(actMy, SelectCardTypeActivity.class);
							// The Intent still holds the earlier payment extras, so reselection
							// sees the same billing parameters.
							actMy.startActivity(intent);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 放弃支付，回调失败结果
							BillingObjectManager.setContext(actMy);
							BillingObjectManager bom = BillingObjectManager
									.getInstence();
							bom.loadBilling();
							String billingID = intent.getStringExtra(key_billingID);
							BillingObject bo = bom.getBillingObjectById(billingID);
							System.out.println("bo= " + bo);
							// Counts as partial only if a billing object exists and its paid
							// amount is below its total; a missing object counts as not partial.
							boolean isPayPart = bo == null ? false : bo
									.getPayedMoney() < bo.getTotleMoney();
							System.out.println("isPayPart= " + isPayPart);
							callBack(false, billingID, isPayPart);
						}
					});
		}
	}

	@Override
	public void callBack(boolean isSuccess, String billingID,
			boolean isPayPart) {
		// With no listener set, the saved card type is neither deleted nor saved.
		if (cbMy != null) {
			if (isSuccess) {
				deletePayPartDataOfCardType(billingID);
			} else if (isPayPart) {
				// Only a failure after part of the sum was paid is recorded, so the next sendYB
				// for this id resumes with the same carrier.
				savePayPartDataOfCardType(billingID);
			}
			cbMy.callBack(isSuccess, billingID, isPayPart);
		} else {
			System.out.println("没有设置支付回调监听");
		}
	}
}
