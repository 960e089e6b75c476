/*
 * Tests the whole billing flow under Robolectric: LdysTools picks a screen from the SIM or a
 * forced carrier, the pay screens send SMS, and fake sent reports drive AbstractTools to success,
 * failure or saved partial progress. Each test starts from a fresh game activity, forced type -1,
 * debug mode off and a callback that records every result in results as "isSuccess billingID
 * isPayPart". Helpers take the started intents in order, open them as real activities and deliver
 * sent reports the way the phone would.
 */
package com.zy.ldys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galvelor.xcj.R;

@RunWith(RobolectricTestRunner.class)
public class LdysToolsTest {

	private Activity game;
	/**
	 * The last pay screen opened, kept so that a test can destroy it and unregister its receiver.
	 */
	private ActivityController<? extends Activity> opened;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The forced type is static, so it is reset here; otherwise a value from an earlier test
		// would skip SIM detection.
		LdysTools.setPhoneNetworkType((byte) -1);
		LdysTools.createLdysTools(game, "01");
		// Debug mode is off, so SMS go to the carrier billing numbers that the tests assert.
		LdysTools.getInstence().setDebugMode(LdysTools.DEBUG_MODE_CLOSE);
		LdysTools.addLdysToolsCallBackInterface(new LdysToolsCallBackInterface() {

			@Override
			public void callBack(boolean isSuccess, String billingID, boolean isPayPart) {
				results.add(isSuccess + " " + billingID + " " + isPayPart);
			}
		});
	}

	private void sim(String operator) {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(operator);
	}

	private Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// start, or null when there is none.
		return shadowOf(game).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> screen) {
		Intent intent = started();
		// Fails when LdysTools started a different screen than expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building with the started intent passes its extras to onCreate.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened = controller;
		return controller.get();
	}

	private void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Runs posted main-thread work, so the click's effects can be seen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Delivers the sent report of the last SMS, as the phone would. */
	private void report(int resultCode) throws Exception {
		// The PendingIntent is taken before clearing, because clearing drops the params that hold
		// it.
		PendingIntent sent = sms().getSentIntent();
		// Cleared first, so an SMS the receiver sends in response shows as new, and sms() returns
		// null when none follows.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		sent.send(game, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void laterCreateSwapsContextAndGameIdOfSameInstance() {
		LdysTools tools = LdysTools.getInstence();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		LdysTools.createLdysTools(other, "02");
		assertSame(tools, LdysTools.getInstence());
		LdysTools.setPhoneNetworkType((byte) 0);
		tools.sendYB(2, "a1", false, "tip");
		assertEquals("02", started().getStringExtra(LdysTools.key_gameID));
	}

	@Test
	public void simOperatorChoosesScreenAndCarriesThePayment() {
		// Each row gives a SIM operator, the expected screen and the expected key_card_type.
		String[][] cases = { { "46000", "ShenZhouTools", "0" }, { "46007", "ShenZhouTools", "0" },
				{ "46006", "DianXinTools", "1" }, { "46011", "DianXinTools", "2" },
				{ "46099", "SelectCardTypeActivity", "-1" } };
		for (String[] c : cases) {
			sim(c[0]);
			LdysTools.getInstence().sendYB(6, "a1", true, "tip");
			Intent intent = started();
			assertEquals(c[0], "com.zy.ldys.android." + c[1], intent.getComponent().getClassName());
			// The default of 9 makes a missing extra fail instead of matching by chance.
			assertEquals(Integer.parseInt(c[2]), intent.getIntExtra(LdysTools.key_card_type, 9));
			assertEquals(6, intent.getIntExtra(LdysTools.key_value, 0));
			assertEquals("a1", intent.getStringExtra(LdysTools.key_billingID));
			assertTrue(intent.getBooleanExtra(LdysTools.key_isReg, false));
			assertEquals("tip", intent.getStringExtra(LdysTools.key_gameSmsTip));
		}
	}

	@Test
	public void forcedTypeOverridesSim() {
		sim("46000");
		LdysTools.setPhoneNetworkType((byte) 2);
		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		assertEquals(2, open(DianXinTools.class).cardType);
	}

	@Test
	public void pickerReportsChoiceAndBackLeadsToRetryOrGiveUp() {
		// No SIM operator is set here, and the test expects the picker to open.
		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		SelectCardTypeActivity picker = open(SelectCardTypeActivity.class);
		// The second button is card type 1, so DianXinTools opens.
		click(picker, R.id.ldys_button2SelectCardType);
		assertTrue(picker.isFinishing());
		assertEquals(1, open(DianXinTools.class).cardType);

		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		picker = open(SelectCardTypeActivity.class);
		// Back reports -1, and the test expects a dialog whose positive button reopens the picker.
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		picker = open(SelectCardTypeActivity.class);
		click(picker, R.id.ldys_button1SelectCardType);
		assertEquals(0, open(ShenZhouTools.class).cardType);

		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		open(SelectCardTypeActivity.class).onBackPressed();
		// The negative button gives up; this is the only result recorded, because the earlier pay
		// screens were never paid or cancelled.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[false a1 false]", results.toString());
	}

	@Test
	public void payScreenShowsPaymentAndCancelReportsFailure() {
		LdysTools.setPhoneNetworkType((byte) 1);
		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		DianXinTools screen = open(DianXinTools.class);
		// The amount owed is the full 6, since nothing is stored for a1.
		assertEquals("tip\n还需支付：6元\n计费代码：a1",
				((TextView) screen.findViewById(R.id.ldys_textViewTool)).getText().toString());
		click(screen, R.id.ldys_button2Tool);
		assertTrue(screen.isFinishing());
		assertEquals("[false a1 false]", results.toString());
	}

	@Test
	public void chinaMobilePaysInOneSmsOnlyWhenReported() throws Exception {
		LdysTools.setPhoneNetworkType((byte) 0);
		LdysTools.getInstence().sendYB(6, "a1", true, "tip");
		ShenZhouTools screen = open(ShenZhouTools.class);
		click(screen, R.id.shenzhou_button1MainActivity);
		assertEquals("10658000", sms().getDestinationAddress());
		// isReg true shows as 1, and one SMS carries all 6 yuan.
		assertEquals("01#a1#1#6", sms().getText());
		// No result is reported until the sent report arrives.
		assertTrue(results.isEmpty());
		report(Activity.RESULT_OK);
		assertNull(sms());
		assertTrue(screen.isFinishing());
		assertEquals("[true a1 false]", results.toString());
	}

	@Test
	public void partPaidBillingResumesOnSameCarrierForWhatIsOwed() throws Exception {
		LdysTools.setPhoneNetworkType((byte) 1);
		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		DianXinTools screen = open(DianXinTools.class);
		click(screen, R.id.ldys_button1Tool);
		assertEquals("10655000", sms().getDestinationAddress());
		// The first SMS carries 4 of the 6 owed.
		assertEquals("01#a1#0#4", sms().getText());
		report(Activity.RESULT_OK);
		assertEquals("01#a1#0#2", sms().getText());
		// The second SMS fails after 4 were paid, so the 4 stays saved and isPayPart is true.
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(screen.isFinishing());
		assertEquals("[false a1 true]", results.toString());
		// Destroying the screen unregisters its receiver before the next screen registers its own.
		opened.destroy();

		// The finished screen was the store's context, so the store is reloaded through game to
		// read what was saved.
		BillingObjectManager.setContext(game);
		BillingObjectManager.getInstence().loadBilling();
		assertEquals(4, BillingObjectManager.getInstence().getBillingObjectById("a1").getPayedMoney());

		// A different forced carrier must not start a screen; the test expects a dialog asking the
		// user to continue with China Unicom, the carrier of the partial payment.
		LdysTools.setPhoneNetworkType((byte) 2);
		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		assertNull(started());
		assertEquals("您上次使用中国联通手机卡未完全支付，请继续使用中国联通支付",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The positive button opens DianXinTools with card type 1, the earlier carrier, not the
		// forced 2.
		screen = open(DianXinTools.class);
		assertEquals(1, screen.cardType);
		click(screen, R.id.ldys_button1Tool);
		// Only the remaining 2 is owed: a total of 6 minus the 4 already paid.
		assertEquals("01#a1#0#2", sms().getText());
		report(Activity.RESULT_OK);
		assertEquals("[false a1 true, true a1 false]", results.toString());

		BillingObjectManager.getInstence().loadBilling();
		// A completed payment removes the record, so a new request starts a screen at once.
		assertNull(BillingObjectManager.getInstence().getBillingObjectById("a1"));
		LdysTools.getInstence().sendYB(6, "a1", false, "tip");
		assertNotNull(started());
	}

	@Test
	public void debugModeSendsToDebugAddress() {
		// Any address other than DEBUG_MODE_CLOSE replaces the carrier number as the destination.
		LdysTools.getInstence().setDebugMode("5554");
		LdysTools.setPhoneNetworkType((byte) 2);
		LdysTools.getInstence().sendYB(2, "a1", false, "tip");
		click(open(DianXinTools.class), R.id.ldys_button1Tool);
		assertEquals("5554", sms().getDestinationAddress());
	}
}
