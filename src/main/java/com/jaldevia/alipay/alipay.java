/*
 * Shows one mall item's order and pays for it with the Alipay SDK. onCreate loads the title, text
 * and price into fields that the pay button later joins into the order string. PayTask runs on a
 * worker thread, and its raw result reaches mHandler, which either finishes with RESULT_OK or
 * keeps the page open.
 */
package com.jaldevia.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;

import org.json.JSONObject;

/**
 * 支付：显示mallvid商品的订单，经支付宝付款；付款成功返回RESULT_OK，否则提示并留在本页
 */
public class alipay extends Activity {
	private String vid, title, mtext, money;

	/**
	 * Built on the UI thread, so handleMessage runs there and may show toasts and finish the
	 * activity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// resultStatus 9000 为付款成功
			if (swan.sgetStr((String) msg.obj, "resultStatus={", "}").equals("9000")) {
				swan.Show_Toast(alipay.this, "支付成功.");
				setResult(RESULT_OK);
				finish();
			} else {
				swan.Show_Toast(alipay.this, "支付未完成.");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		vid = getIntent().getStringExtra("mallvid");
		show_order();

		findViewById(R.id.imgmenu_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.imgalipay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getPhotoID adds a time stamp and a counter, so repeated attempts on one item get
				// distinct trade numbers.
				final String orderInfo = "out_trade_no=\"" + vid + "_" + swan.getPhotoID() + "\"&subject=\"" + title
						+ "\"&body=\"" + mtext + "\"&total_fee=\"" + money + "\"";
				// 支付接口会阻塞，放在线程中调用
				new Thread() {
					public void run() {
						String result = new PayTask(alipay.this).pay(orderInfo);
						mHandler.sendMessage(mHandler.obtainMessage(0, result));
					}
				}.start();
			}
		});
	}

	// 订单：商品、摘要、金额、付款人
	protected void show_order() {
		String result = AppSystem.get_json("http://www.mall.example/json/get_mall.php?vid=" + vid);
		if (result.equals("conn-error")) {
			swan.Show_Toast(this, "连接服务出错.");
			return;
		}
		try {
			// Only the first "jsonrs" record is read; a missing array or field throws, and the
			// labels not yet set stay blank.
			JSONObject json = new JSONObject(result).getJSONArray("jsonrs").getJSONObject(0);
			title = json.getString("title");
			mtext = json.getString("mtext");
			money = json.getString("money2");
			((TextView) findViewById(R.id.txtptitle)).setText(title);
			((TextView) findViewById(R.id.txtpmtext)).setText(mtext);
			((TextView) findViewById(R.id.txtpmoney)).setText(money);
			((TextView) findViewById(R.id.txtppayer)).setText(AppConstants.APP_USER.user[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
