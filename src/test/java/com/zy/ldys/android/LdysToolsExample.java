/*
 * Runs one full payment as a game would. It registers a result callback, makes the SIM read as
 * operator 46001, which PublicTools maps to card type 1, and asks for 6 yuan under billing code
 * a1. It then opens the pay screen that LdysTools started, presses pay and answers every SMS with
 * an OK sent report. DianXinTools therefore sends 4 and then 2 yuan, and the callback prints a
 * success.
 */
package com.zy.ldys.android;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.galvelor.xcj.R;

/**
 * A game paying 6 yuan on a China Unicom SIM, with Robolectric as the phone. Run with
 * mvn -B test -Dtest=LdysToolsExample
 */
@RunWith(RobolectricTestRunner.class)
public class LdysToolsExample {

	@Test
	public void pay() throws Exception {
		// The game's part
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The game id "01" goes into each SMS text, e.g. "01#a1#0#4".
		LdysTools.createLdysTools(game, "01");
		LdysTools.addLdysToolsCallBackInterface(new LdysToolsCallBackInterface() {

			@Override
			public void callBack(boolean isSuccess, String billingID, boolean isPayPart) {
				System.out.println("result: isSuccess=" + isSuccess + " billingID=" + billingID
						+ " isPayPart=" + isPayPart);
			}
		});
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("46001");
		LdysTools.getInstence().sendYB(6, "a1", false, "购买100金币");

		// The user's and the phone's part: press pay, and report each SMS as sent
		Robolectric.buildActivity(DianXinTools.class, shadowOf(game).getNextStartedActivity())
				.setup().get().findViewById(R.id.ldys_button1Tool).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		TextSmsParams sent;
		// Clearing before each report matters: the receiver sends the next SMS while it handles
		// the report, so a non-null value means another SMS, and null after 6 yuan ends the loop.
		while ((sent = sms.getLastSentTextMessageParams()) != null) {
			System.out.println("SMS to " + sent.getDestinationAddress() + ": " + sent.getText());
			sms.clearLastSentTextMessageParams();
			sent.getSentIntent().send(game, Activity.RESULT_OK, null);
			// Idling runs the queued broadcast, so sentReceiver handles the report before the next
			// check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
