/*
 * Runs one SMS payment for a billing code. onCreate restores any saved progress for that code
 * through BillingObjectManager, or starts a new record with the requested total and nothing paid,
 * and a subclass then calls setPayView to show it. A pay click sends one SMS whose amount the
 * subclass picks. sentReceiver adds that amount once the sent report is OK, saving progress and
 * sending the next SMS until the total is covered. A failed report or a cancel finishes the screen
 * and reports failure through the static callback.
 */
package com.zy.ldys.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

/**
 * 短信支付界面：显示提示、还需支付的金额和计费代码，按钮1逐条发送计费短信，按钮2取消。
 * 每条短信发送成功后记录支付进度，全部支付后回调成功；发送失败或取消时回调失败。
 */
public abstract class AbstractTools extends Activity {

	/**
	 * Action of the sent-report broadcast; sendSms tags every SMS with it and onCreate registers
	 * sentReceiver for it.
	 */
	private static final String ACTION_SMS_SENT = "com.zy.ldys.android.SMS_SENT";

	/**
	 * One static callback shared by all pay screens; a later add replaces the earlier one.
	 */
	private static LdysToolsCallBackInterface cbMy = null;

	/**
	 * Read from the intent, -1 when the extra is absent; subclasses use it to pick the billing
	 * number.
	 */
	protected int cardType;
	private String gameID;
	private String billingID;
	private boolean isReg;
	private String debugAddress;
	private BillingObject bo;
	// 正在发送的短信的金额
	private int smsMoney;

	/**
	 * Handles the sent report of the latest SMS, and it is the only place that sends a follow-up
	 * SMS. Example with 6 owed on DianXinTools: the first OK adds 4, 4 < 6 so "6,4" is saved and 2
	 * is sent; the second OK adds 2, 6 is not below 6, so the record is removed and success is
	 * reported.
	 */
	private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A failed report leaves payedMoney and the saved record as they were after the last
			// OK, so a later screen resumes from there.
			if (getResultCode() != Activity.RESULT_OK) {
				payEnd(false);
				return;
			}
			bo.addPayedMoney(smsMoney);
			BillingObjectManager bom = BillingObjectManager.getInstence();
			if (bo.getPayedMoney() < bo.getTotleMoney()) {
				// Saved before the next send, so a failure or exit afterwards still leaves this
				// progress stored.
				bom.saveBilling(bo);
				sendSms();
			} else {
				bom.removeBilling(billingID);
				payEnd(true);
			}
		}
	};

	/**
	 * 添加计费结果回调接口
	 */
	public static void addLdysToolsCallBackInterface(LdysToolsCallBackInterface cb) {
		cbMy = cb;
	}

	/**
	 * @return 运营商的计费号码
	 */
	protected abstract String getBillingNumber();

	/**
	 * @return 还需支付oweMoney元时下一条短信的金额
	 */
	protected abstract int getSmsMoney(int oweMoney);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		gameID = intent.getStringExtra(LdysTools.key_gameID);
		billingID = intent.getStringExtra(LdysTools.key_billingID);
		isReg = intent.getBooleanExtra(LdysTools.key_isReg, false);
		debugAddress = intent.getStringExtra(LdysTools.key_debugAddress);
		cardType = intent.getIntExtra(LdysTools.key_card_type, -1);
		// 上次未完全支付时只需支付剩余的金额
		BillingObjectManager.setContext(this);
		BillingObjectManager bom = BillingObjectManager.getInstence();
		bom.loadBilling();
		bo = bom.getBillingObjectById(billingID);
		// With no saved record the total comes from key_value (0 if missing) and nothing is paid;
		// nothing is stored until the first OK report.
		if (bo == null) {
			bo = new BillingObject(billingID,
					intent.getIntExtra(LdysTools.key_value, 0), 0);
		}
		// Paired with the unregister in onDestroy, so reports that arrive after the screen is
		// destroyed are not counted.
		registerReceiver(sentReceiver, new IntentFilter(ACTION_SMS_SENT));
	}

	/**
	 * 设置界面并显示支付信息，tipId为格式为"提示、金额、计费代码"的字符串。
	 */
	protected void setPayView(int layoutId, int textViewId, int tipId,
			int payButtonId, int cancelButtonId) {
		// Must run after onCreate, because bo is read here. The format arguments are the game
		// hint, the amount owed (total minus paid) and the billing code, e.g. "tip", 6, "a1".
		setContentView(layoutId);
		((TextView) findViewById(textViewId)).setText(getString(tipId,
				getIntent().getStringExtra(LdysTools.key_gameSmsTip),
				bo.getTotleMoney() - bo.getPayedMoney(), billingID));
		findViewById(payButtonId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSms();
			}
		});
		findViewById(cancelButtonId).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						payEnd(false);
					}
				});
	}

	private void sendSms() {
		smsMoney = getSmsMoney(bo.getTotleMoney() - bo.getPayedMoney());
		// Only DEBUG_MODE_CLOSE sends to the carrier number; any other debug value is used as the
		// destination itself.
		String address = LdysTools.DEBUG_MODE_CLOSE.equals(debugAddress) ? getBillingNumber()
				: debugAddress;
		// Example: game "01", code "a1", not reg, 4 yuan gives "01#a1#0#4".
		String text = gameID + "#" + billingID + "#" + (isReg ? 1 : 0) + "#"
				+ smsMoney;
		// The request code and the intent are the same for every SMS, so each send reuses one
		// PendingIntent; setPackage limits the broadcast to this app.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(ACTION_SMS_SENT).setPackage(getPackageName()),
				PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(address, null, text,
				sentIntent, null);
	}

	/**
	 * Finishes first, then calls back. isPayPart is true only on failure with something already
	 * paid, which can be from an earlier screen, because bo may be restored.
	 */
	private void payEnd(boolean isSuccess) {
		finish();
		if (cbMy != null) {
			cbMy.callBack(isSuccess, billingID, !isSuccess
					&& bo.getPayedMoney() > 0);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sentReceiver);
		super.onDestroy();
	}
}
