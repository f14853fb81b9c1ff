/*
 * Checks the alipay order screen opened with a mallvid extra: the order fields for a seeded item
 * with the signed-in user as payer, and both outcomes of tapping the pay image. PayTask.payForTest
 * decides whether the payment call reports success.
 */
package com.jaldevia.alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jaldevia.AppTestCase;
import com.jaldevia.yundali.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlipayTest extends AppTestCase {
	private alipay order;

	private void open(String mallvid) {
		order = Robolectric.buildActivity(alipay.class, new Intent().putExtra("mallvid", mallvid)).setup().get();
	}

	private String text(int id) {
		return ((TextView) order.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOrderWithTheSignedInPayer() {
		signIn("1850000001", "洱海边的风");
		open("202");
		assertEquals("周城扎染围巾", text(R.id.txtptitle));
		assertEquals("周城白族手工扎染，板蓝根植物染料，每一条花纹都不同。", text(R.id.txtpmtext));
		assertEquals("68.00", text(R.id.txtpmoney));
		assertEquals("洱海边的风", text(R.id.txtppayer));
	}

	@Test
	public void theAlipayStandInAnswersUnpaidAndTheScreenStays() {
		open("201");
		order.findViewById(R.id.imgalipay).performClick();
		// The payment answer comes back through the main looper, so waitFor pumps it until a toast
		// appears.
		waitFor(() -> toast() != null);
		assertEquals("支付未完成.", toast());
		assertFalse(order.isFinishing());
	}

	@Test
	public void aPaymentMadeByTheTestReturnsResultOk() {
		open("201");
		PayTask.payForTest(true);
		try {
			order.findViewById(R.id.imgalipay).performClick();
			waitFor(order::isFinishing);
		} finally {
			// Reset in finally so a failed assertion cannot leave later tests with payments
			// succeeding.
			PayTask.payForTest(false);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		assertEquals("支付成功.", toast());
	}
}
