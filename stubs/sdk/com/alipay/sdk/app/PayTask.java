/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app), which no package registry serves.
 * A billing stand-in: every payment answers unpaid (resultStatus 6001). Only a test's own call to
 * payForTest(true) makes it answer paid (9000); nothing in the app calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paidForTest = false;

	public PayTask(Activity activity) {
	}

	// 只供测试调用
	public static void payForTest(boolean paid) {
		paidForTest = paid;
	}

	// 支付订单，返回 resultStatus={..};memo={..};result={..}
	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
