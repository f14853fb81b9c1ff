/*
 * Shows one contact card, chosen by the "vid" intent extra, as a pull-to-refresh list under a
 * header that holds the name, intro text and a QR code of the card's page address. show_list
 * fetches the card's JSON on a background thread. Back on the UI thread, through mHandler, it
 * rebuilds listbook with one row per non-empty contact field plus fixed homepage and share rows,
 * fills the header and installs a new adapter. Row clicks dispatch on each row's "id": 4 and 5
 * open dial or SMS dialogs, 7 opens the web activity and 8 the share menu. The contact fields are
 * shared between the loader and these click handlers.
 */
package com.jaldevia.yundali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jaldevia.listview.MySimpleAdapter;
import com.jaldevia.listview.sListView;
import com.jaldevia.share.share_weibo;
import com.jaldevia.share.share_weixin;
import com.jaldevia.spublic.AppClose;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.swan;
import com.jaldevia.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class viewbook extends Activity{
	/**
	 * Card id from the intent; it goes into the JSON request, the QR content, the homepage row and
	 * every share link.
	 */
	private String vid;
	private Intent intent;
	private View bookhead;
	private TextView txtname,txtshowword,txtcname;
	private Dialog DialogList;//自定义的dialog
	/**
	 * Filled by show_list from the JSON and null until a load parses. When "jsonrs" has several
	 * records they end up holding the last record's values.
	 */
	private String name, weixin, weibo, tel, mobile, address, showword; // 存储读取的用户信息
	private TelephonyManager tm;// 电话对象
	private Handler mHandler;
	/**
	 * Row data behind myAdapter. Each map has "id" (row kind as a string), "txtitem" and
	 * "txtcontent" (both wrapped in <text> tags) and "imgmore" (empty or an arrow drawable).
	 */
	private List<Map<String, Object>> listbook = new ArrayList<Map<String, Object>>();

	// 自定义thidlistview
	private sListView tListView;
	/**
	 * Replaced by a new adapter on every show_list run.
	 */
	private MySimpleAdapter myAdapter;// 自定义listview的适配器
	/**
	 * Used by show_call2's dialog list.
	 */
	private sListView DListView;
	private MySimpleAdapter Dadapter;// 自定义listview的适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewbook);
		AppClose.getInstance().addActivity(this);
		vid = getIntent().getStringExtra("vid");
		// 初始化
		tListView = (sListView) findViewById(R.id.listView1);
		bookhead = LayoutInflater.from(this).inflate(R.layout.viewbook_head,
				null);
		// The false flag makes the header row not selectable.
		tListView.addHeaderView(bookhead, null, false);
		// 调用我的名片
		mHandler = new Handler();
		// Loads the card (fetched in the background) one second after creation. Any exception is printed and
		// swallowed, leaving the list and QR code unset.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					show_list();
					show_zxing();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
		//初始化TelephonyManager
		tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
		// 点击事件
		tListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // The AdapterView
															// where the click
															// happened
					View view,// The view within the AdapterView that was
								// clicked
					int position,// The position of the view in the adapter
					long id// The row id of the item that was clicked
			) {
				// Adapter positions are offset by two from listbook indices, so position 2 maps to
				// listbook[0]. Rows with ids 2, 3 and 6 (WeChat, Weibo, address) have no click
				// action.
				int curid = Integer.parseInt(listbook.get(position-2).get("id").toString());
				if(curid==4) {
					// An empty number means no action and no toast.
					if(!tel.equals(""))
					{
						// Dialing is offered only when the SIM state is READY. Any other state,
						// such as absent or locked, shows the unsupported toast.
						if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {//可以进行电话服务
							show_callTel();
						}
						else
						{
							swan.Show_Toast(viewbook.this, "您的设备不支持通话功能.");
						}
					}
				}else if(curid==5) {
					if(!mobile.equals(""))
					{
						if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {//可以进行电话服务
							show_callMobile();
						}
						else
						{
							swan.Show_Toast(viewbook.this, "您的设备不支持通话功能.");
						}
					}
				}else if(curid==7) {
					Intent intent = new Intent(viewbook.this,web.class);  
					intent.putExtra("vdata", "web");  
					// The same card page address that the QR code and the share links use.
					intent.putExtra("url", "http://www.cardbook.example/vb.php?vid=" + vid);  
					startActivityForResult(intent, 0);
				}else if(curid==8) {
					show_menu();
				}
			}
		});
		/** 设置当一个为选择的项被长点击时的回调. */
		tListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// The row's txtcontent is passed to swan.sgetStr together with the <text> and
					// </text> markers, and the result goes to the clipboard.
					clip.setText(swan.sgetStr( listbook
							.get(position - 2).get("txtcontent").toString(), "<text>",
							"</text>")); // 复制
					swan.Show_Toast(getApplicationContext(), "已复制到剪贴板！");
					// Returning false reports the long click as not consumed, so the list's own
					// long-press handling may still run.
					return false;
				}
				return false;
			}
		});
		// 刷新数据
		tListView.setOnRefreshListener(new sListView.OnRefreshListener() {
			public void onRefresh() {
				// The background step does nothing (show_list fetches on its own). The rest runs on the UI
				// thread, and show_list then rebuilds the data and installs a new adapter.
				new AsyncTask<Void, Void, Void>() {
					protected void onPreExecute() {
						super.onPreExecute();
					}
					protected Void doInBackground(Void... params) {
						return null;
					}
					protected void onPostExecute(Void result) {
						// Runs on the old adapter; show_list then swaps in a new adapter once its
						// fetch returns.
						myAdapter.notifyDataSetChanged();
						tListView.onRefreshComplete();
						show_list();
					}
				}.execute(null, null, null);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is never called, so no key reaches Activity's default onKeyDown handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}
	protected void show_callTel() {

		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		new AlertDialog.Builder(this)
				.setTitle(tel)
				.setIcon(R.drawable.sys_logo)
				.setItems(new String[] { "拨打电话" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									intent = new Intent(Intent.ACTION_DIAL,
											Uri.parse("tel:" + tel));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;
								}
							}
						}).show();

	}

	protected void show_callMobile() {

		new AlertDialog.Builder(this)
				.setTitle(mobile)
				.setIcon(R.drawable.sys_logo)
				.setItems(new String[] { "拨打手机", "发送短信" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 dials the mobile number. Item 1 opens an SMS composer
								// addressed through "smsto:" with a greeting set as "sms_body".
								switch (which) {
								case 0:
									intent = new Intent(Intent.ACTION_DIAL,
											Uri.parse("tel:" + mobile));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;
								case 1:
									Uri uri = Uri.parse("smsto:" + mobile);
									intent = new Intent(Intent.ACTION_SENDTO,
											uri);
									intent.putExtra("sms_body", "您好!");
									startActivity(intent);
									break;
								}
							}
						}).show();

	}
	// 创建PopupMenu Item的数据
	public List<Map<String, Object>> MenuData() {
		// Rows for show_call2's dialog, keyed by "item" to match the adapter's from-array.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// 1手机通话
		map.put("item", "<text>拨打手机</text>");
		list.add(map);
		// 2短信发送
		map = new HashMap<String, Object>();
		map.put("item", "<text>发送短信</text>");
		list.add(map);
		return list;
	}
	/**
	 * 通话列表
	 */
	protected void show_call2() {
		LayoutInflater inflater = getLayoutInflater();
		View DialogShow = inflater.inflate(R.layout.dialog_list, null); // 得到加载view
		// Dialog样式,点击外部可关闭.
		DialogList = new Dialog(this, R.style.sDialog);
		DialogList.setCanceledOnTouchOutside(true);
		DialogList.setContentView(DialogShow);// 设置dialog内容
		DialogList.show();// 显示dialog
		Window dialogWindow = DialogList.getWindow();
		// Clearing FLAG_DIM_BEHIND keeps the activity behind the dialog undimmed.
		dialogWindow
				.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogWindow.setGravity(Gravity.CENTER);// 设置位置
		// 在显示的view中的相关操作
		DListView = (sListView) DialogShow.findViewById(R.id.slist);
		TextView txttitle = (TextView) DialogShow.findViewById(R.id.txttitle);
		txttitle.setText(mobile);
		Dadapter = new MySimpleAdapter(
				this,
				MenuData(),// 数据源
				R.layout.card_menu, // 显示布局
				new String[] { "item" },
				new int[] { R.id.txtitem }); // 分别对应数据源的各个区域
		DListView.setAdapter(Dadapter);
		// 点击事件
		DListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // The AdapterView
															// where the click
															// happened
					View view,// The view within the AdapterView that was
								// clicked
					int position,// The position of the view in the adapter
					long id// The row id of the item that was clicked
			) {
				DialogList.dismiss();
				// Position 1 dials and position 2 opens SMS. Position 0 falls through with no
				// action.
				switch (position) {
				case 1:
					intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + mobile));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				case 2:
					Uri uri = Uri.parse("smsto:" + mobile);
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", "您好!");
					startActivity(intent);
					break;
				}
			}
		});
	}

	protected void show_zxing() {
		try {
			String contentString = "http://www.cardbook.example/vb.php?vid="+vid;
			if (!contentString.equals("")) {
				// Encodes the card page address with a size argument of 120 and shows the bitmap
				// in the list header.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
						contentString, 120);
				//显示二维码
				ImageView imgzxing = (ImageView) bookhead
						.findViewById(R.id.imgzxing);
				imgzxing.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each share option writes text, image path and link into AppConstants' static fields before
	 * calling register and then send, which receive only the activity. The text is name + ":" +
	 * showword, so name "Li" and showword "Designer" give "Li:Designer". wx_Timeline selects
	 * Moments (true) or a friend chat (false).
	 */
	protected void show_menu() {
			new AlertDialog.Builder(this).setTitle("操作菜单")
					.setIcon(R.drawable.sys_logo)
					.setItems(new String[] { "分享到微博", "分享到朋友圈", "分享到微信好友"},
									new DialogInterface.OnClickListener() {
										public void onClick(
														DialogInterface dialog,
														int which) {
											switch (which) {
											case 0:
												//微博分享
												AppConstants.APP_WeiBo.wb_mtext = name + ":"+showword; //要分享的文本
												AppConstants.APP_WeiBo.wb_mimg ="";//要分享的图片路径
												AppConstants.APP_WeiBo.wb_url = "http://www.cardbook.example/vb.php?vid=" + vid;
												share_weibo.weibo_reg(viewbook.this);
												share_weibo.weibo_send(viewbook.this); 
												break;
											case 1:
												//微信分享(朋友圈)
												AppConstants.APP_WeiXin.wx_Timeline =true; 
												AppConstants.APP_WeiXin.wx_mtext = name + ":" + showword; //要分享的文本
												AppConstants.APP_WeiXin.wx_mimg ="";//要分享的图片路径
												AppConstants.APP_WeiXin.wx_url = "http://www.cardbook.example/vb.php?vid=" + vid;
												share_weixin.weixin_reg(viewbook.this);
												share_weixin.weixin_send(viewbook.this); 
												break;
											case 2:
												//微信分享(好友列表)
												AppConstants.APP_WeiXin.wx_Timeline =false; 
												AppConstants.APP_WeiXin.wx_mtext = name + ":" + showword; //要分享的文本
												AppConstants.APP_WeiXin.wx_mimg ="";//要分享的图片路径
												AppConstants.APP_WeiXin.wx_url = "http://www.cardbook.example/vb.php?vid=" + vid;
												share_weixin.weixin_reg(viewbook.this);
												share_weixin.weixin_send(viewbook.this); 
												break;
											}
										}
									}).show();

		}
	
	
	/** 
	 * show名片信息列表
	 */
	protected void show_list() {
		// Only the network call runs off the UI thread. mHandler was created in onCreate on the
		// main thread, so all listbook and view changes run on the UI thread inside the posted
		// Runnable.
		new Thread(){ public void run(){ //--在后台联网,回到主线程显示
		String serverMessage = AppSystem
				.get_json("http://www.cardbook.example/json/get_book.php?vid="
						+ vid);
		mHandler.post(new Runnable(){ public void run(){
		// 加载json对象.
		listbook.clear();// 删除原有数据.
		// On the "conn-error" result parsing is skipped, and the list holds only the homepage and
		// share rows.
		if (!serverMessage.equals("conn-error")) {
			try {
				JSONObject jsondata = new JSONObject(serverMessage);//从字符串获取json
				JSONArray jsArray = jsondata.getJSONArray("jsonrs");
				
				// Rows are appended for every record, in the fixed order WeChat, Weibo, tel,
				// mobile, address, skipping empty fields. A record with only weixin and mobile
				// gives ids 2 and 5, followed by 7 and 8.
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject gjsonrs = jsArray.getJSONObject(i);
					name = gjsonrs.getString("shortname");
					//存储信息变量
					showword = gjsonrs.getString("showword");// 个人简介
					weixin = gjsonrs.getString("weixin");// 微信
					weibo = gjsonrs.getString("weibo");// 微博
					tel = gjsonrs.getString("tel");// 电话
					mobile = gjsonrs.getString("mobile");// 手机
					address = gjsonrs.getString("address");// 地址
					if (weixin.length() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", "2");
						map.put("txtitem", "<text>微信</text>");
						map.put("txtcontent", "<text>" + weixin + "</text>");
						map.put("imgmore", "");
						listbook.add(map);
					}
					if (weibo.length() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", "3");
						map.put("txtitem", "<text>微博</text>");
						map.put("txtcontent", "<text>" + weibo + "</text>");
						map.put("imgmore", "");
						listbook.add(map);
					}
					if (tel.length() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", "4");
						map.put("txtitem", "<text>电话</text>");
						map.put("txtcontent", "<text>" + tel + "</text>");
						map.put("imgmore", "");
						listbook.add(map);
					}
					if (mobile.length() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", "5");
						map.put("txtitem", "<text>手机</text>");
						map.put("txtcontent", "<text>" + mobile + "</text>");
						map.put("imgmore", "");
						listbook.add(map);
					}
					if (address.length() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", "6");
						map.put("txtitem", "<text>地址</text>");
						map.put("txtcontent", "<text>" + address + "</text>");
						map.put("imgmore", "");
						listbook.add(map);
					}
				}
			} catch (Exception e) {
				// Rows added before a parse or missing-key error are kept, and the fixed rows
				// below are still added.
				e.printStackTrace();
			}
		}
		// The homepage and share rows are appended on every load, whatever the fetch returned.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "7");
		map.put("txtitem", "<text>主页</text>");
		// Shows "dali." followed by swan.MD5 of vid in upper case.
		map.put("txtcontent", "<text>dali."+swan.MD5(vid).toUpperCase()+"</text>");
		map.put("imgmore", R.drawable.sys_arrow);
		listbook.add(map);
		map = new HashMap<String, Object>();
		map.put("id", "8");
		map.put("txtitem", "<text>推荐</text>");
		map.put("txtcontent", "<text>分享名片给朋友</text>");
		map.put("imgmore", R.drawable.sys_arrow);
		listbook.add(map);
		txtname = (TextView) bookhead.findViewById(R.id.txtname);
		txtshowword = (TextView) bookhead.findViewById(R.id.txtshowword);
		txtname.setText(name);
		txtshowword.setText("简介:"+showword);
		// A new adapter is built over listbook on each load, and the keys map to the views of
		// card_book_view.
		myAdapter = new MySimpleAdapter(
				viewbook.this,
				listbook,// 数据源
				R.layout.card_book_view, // 显示布局
				new String[] { "txtitem", "txtcontent", "imgmore" },
				new int[] { R.id.txtitem, R.id.txtcontent, R.id.imgmore }); // 分别对应数据源的各个区域
		tListView.setAdapter(myAdapter);
		}});
		}}.start();
	}
}
