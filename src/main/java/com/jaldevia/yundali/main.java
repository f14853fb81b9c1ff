/*
 * Builds the home screen with two lists that the first two tabs toggle: cards grouped by pinyin in
 * an expandable list, and mall items in a plain list. Both are fetched in onCreate from JSON
 * endpoints. Card records are flattened into pipe-joined strings for PinyinAdapter, while mall
 * records become row maps kept in malldata so a click can find the item id. The other buttons open
 * login or the user page depending on the stored user id, settings, sharing, or the add screen,
 * whose result onActivityResult checks. Back closes every screen registered with AppClose.
 */
package com.jaldevia.yundali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jaldevia.book.PinyinAdapter;
import com.jaldevia.keeper.keeper_user;
import com.jaldevia.listview.MySimpleAdapter;
import com.jaldevia.share.share;
import com.jaldevia.spublic.AppClose;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.swan;
import com.jaldevia.user.login;
import com.jaldevia.user.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：名片列表（按拼音分组）、商城列表，以及发布、分享、我的、设置
 */
public class main extends Activity {
	private ExpandableListView exlist;
	private ListView listmall;
	/**
	 * Rows follow the same order as the mall adapter, so a click position indexes straight into
	 * this list; each map keeps the item's vid beside the displayed fields.
	 */
	private List<Map<String, Object>> malldata = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppClose.getInstance().addActivity(this);
		// 读取保存的用户
		keeper_user.readDATA(main.this);

		exlist = (ExpandableListView) findViewById(R.id.exlist);
		listmall = (ListView) findViewById(R.id.listView1);
		// show_booklist shows a toast on a connection failure, while show_malllist just leaves its
		// list empty.
		show_booklist();
		show_malllist();

		// 名片：行的id就是名片vid
		exlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so groups stay as show_booklist left them,
				// fully expanded.
				return true;
			}
		});
		exlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(main.this, viewbook.class);
				// Reads the vid from the clicked row view's id, not from the id argument, and
				// passes it on as a string extra.
				intent.putExtra("vid", String.valueOf(v.getId()));
				startActivity(intent);
				return true;
			}
		});
		// 商城
		listmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(main.this, com.jaldevia.alipay.viewmall.class);
				// The mall list has no header, so position maps one to one onto malldata.
				intent.putExtra("mallvid", malldata.get(position).get("vid").toString());
				startActivity(intent);
			}
		});

		findViewById(R.id.laytab1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tabs only swap visibility, and neither list is reloaded when shown.
				exlist.setVisibility(View.VISIBLE);
				listmall.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.laytab2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exlist.setVisibility(View.GONE);
				listmall.setVisibility(View.VISIBLE);
			}
		});
		// 我的：已登录打开资料，否则登录
		findViewById(R.id.laytab3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A non-empty slot 0 of the shared user array means a user is signed in.
				if (AppConstants.APP_USER.user[0].length() > 0) {
					startActivity(new Intent(main.this, user.class));
				} else {
					startActivity(new Intent(main.this, login.class));
				}
			}
		});
		findViewById(R.id.laytab4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(main.this, setup.class));
			}
		});
		findViewById(R.id.imgmenu_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(new Intent(main.this, add.class), 1);
			}
		});
		findViewById(R.id.imgmenu_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(main.this, share.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A toast appears only for request 1 returning RESULT_OK with a "result" extra equal to
		// "finfoadd"; putting the literal on the left keeps a missing extra from throwing.
		if (requestCode == 1 && resultCode == RESULT_OK && "finfoadd".equals(data.getStringExtra("result"))) {
			swan.Show_Toast(this, "发布成功.");
		}
	}

	// 返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exit finishes every registered activity, this one included, and returning true stops
			// the default back handling.
			AppClose.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 名片列表，记录格式 name|tag|id|head|recommend
	protected void show_booklist() {
		List<String> list = new ArrayList<String>();
		String result = AppSystem.get_json("http://www.cardbook.example/json/get_booklist.php");
		if (!result.equals("conn-error")) {
			try {
				// Each record needs all five fields; getString throws on the first one missing,
				// and records read before it stay in the list.
				JSONArray ja = new JSONObject(result).getJSONArray("jsonrs");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// For example, shortname "王", tag "a", vid "12", head "h.png" and recommend
					// "0" become "王|a|12|h.png|0".
					list.add(jo.getString("shortname") + "|" + jo.getString("tag") + "|" + jo.getString("vid") + "|" + jo.getString("head") + "|" + jo.getString("recommend"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			swan.Show_Toast(this, "连接服务出错.");
		}
		// The adapter is built even after a failure, so the list is reset to empty rather than
		// left stale.
		PinyinAdapter adapter = new PinyinAdapter(this, list);
		exlist.setAdapter(adapter);
		exlist.setGroupIndicator(null);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			exlist.expandGroup(i);
		}
	}

	// 商城列表
	protected void show_malllist() {
		// Cleared first so that a reload never duplicates rows.
		malldata.clear();
		String result = AppSystem.get_json("http://www.mall.example/json/get_malllist.php");
		if (!result.equals("conn-error")) {
			try {
				JSONArray ja = new JSONObject(result).getJSONArray("jsonrs");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("vid", jo.getString("vid"));
					// Title and price are stored wrapped in <text> tags, and the price gets a 元
					// suffix, so money2 "9.90" becomes "<text>9.90元</text>"; imgmore stays empty.
					map.put("txtitem", "<text>" + jo.getString("title") + "</text>");
					map.put("txtcontent", "<text>" + jo.getString("money2") + "元</text>");
					map.put("imgmore", "");
					malldata.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The keys map one to one, in the same order, onto the view ids in card_book_view.
		listmall.setAdapter(new MySimpleAdapter(this, malldata, R.layout.card_book_view,
				new String[] { "txtitem", "txtcontent", "imgmore" },
				new int[] { R.id.txtitem, R.id.txtcontent, R.id.imgmore }));
	}
}
