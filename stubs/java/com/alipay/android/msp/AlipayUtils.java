// Stand-in for the Alipay MSP SDK: a payment answers unpaid (resultStatus 6001, cancelled) unless a test called answerPaidForTest(true).
package com.alipay.android.msp;

import android.app.Activity;
import android.os.Handler;

public class AlipayUtils {
	private static volatile boolean paid;

	/** For tests only: make later payments answer paid (resultStatus 9000). */
	public static void answerPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Sends the handler a Message whose obj is the raw result string: resultStatus={..};memo={..};result={..}. */
	public static void doPay(String orderInfo, Activity activity, Handler handler) {
		String status = paid ? "9000" : "6001";
		handler.obtainMessage(0, "resultStatus={" + status + "};memo={};result={" + orderInfo + "}").sendToTarget();
	}
}
