/*
 * Tests the profile screen of a signed-in WeChat user against the stub server. open() signs in,
 * builds the screen and idles the main looper for a second until the expandable list gets its
 * adapter. rows() flattens every child row, and edit() drives a row's dialog. The tests cover the
 * shown fields and avatar, valid edits that reach the server and the stored user, invalid edits
 * that only toast, and sign-out, which clears the user and the Weibo token and then opens login.
 */
package com.jaldevia.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.keeper.keeper_user;
import com.jaldevia.keeper.keeper_weibo;
import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The profile of a signed-in WeChat user. */
public class UserTest extends AppTestCase {
	private static final String XIAOYUN = "oDaLi-xiaoyun-7Kp2Qw9Zt4Rm8A";
	private user screen;
	private ExpandableListView list;

	private void open() {
		signIn(XIAOYUN, "小云");
		screen = Robolectric.buildActivity(user.class).setup().get();
		list = screen.findViewById(R.id.exlist);
		// Right after setup the list has no adapter yet, because its data appears only after a
		// second of looper time.
		assertNull("shown after a second", list.getExpandableListAdapter());
		answeredLater(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
		waitFor(() -> list.getExpandableListAdapter() != null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Every child row as "item=value". */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
				rows.add(text(row, R.id.txtitem) + "=" + text(row, R.id.txthint1));
			}
		}
		return rows;
	}

	private String stored(String field) throws Exception {
		synchronized (server) {
			return server.users.get(XIAOYUN).getString(field);
		}
	}

	/** Clicks a row, types into its dialog and presses 确定. */
	private void edit(int group, int child, String value) {
		// A child's packed position is converted to its flat list position, which also counts
		// group headers, so the click lands on the intended row.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, child);
		idle();
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void showsTheFieldsAndSavesCheckedEdits() throws Exception {
		open();
		// The registration row is expected in exactly the format that Sdate produces with mode 0.
		String regtime = swan.Sdate("1404172800", 0);
		assertTrue(regtime.matches("2014-0[67]-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(List.of("昵称=小云", "个性签名=风花雪月，自在大理", "手机=13800000001", "邮箱=xiaoyun@example.com", "姓名=李小云",
				"性别=女", "身份证号=532901199001010028", "地址=云南省大理市古城复兴路1号", "积分=120分", "注册时间=" + regtime), rows());
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("来自微信", text(head, R.id.txtusertype));
		waitFor(() -> ((ImageView) head.findViewById(R.id.imghead)).getDrawable() != null);
		Bitmap avatar = ((BitmapDrawable) ((ImageView) head.findViewById(R.id.imghead)).getDrawable()).getBitmap();
		// Scaling 240x160 down to 60 wide keeps the 3:2 ratio, which gives a height of 40.
		assertEquals("240x160 reduced to 60 wide", 60, avatar.getWidth());
		assertEquals(40, avatar.getHeight());
		// The downloaded avatar is cached in the userhead folder under the user's id.
		assertTrue(new File(folder("userhead"), XIAOYUN).isFile());

		// Ten digits fail the mobile check, so a toast appears and the server keeps the old
		// number.
		edit(1, 0, "1391234567");
		assertEquals("手机格式不符！", toast());
		assertEquals("13800000001", stored("mobile"));
		answeredLater(() -> edit(1, 0, "13912345678"));
		waitFor(() -> rows().contains("手机=13912345678"));
		assertEquals("修改成功", toast());
		// Group 2, child 2 is the ID card row.
		edit(2, 2, "532901199001010015");
		waitFor(() -> rows().contains("身份证号=532901199001010015"));
		assertEquals("13912345678", stored("mobile"));
		assertEquals("532901199001010015", stored("cardid"));
		// The sex follows the card's 17th digit. The new card has 1 there, which is odd, so the
		// value becomes 男; the old card had 2, which gave 女.
		assertEquals("the card's 17th digit is odd", "男", stored("sex"));
		assertEquals(List.of("昵称=小云", "个性签名=风花雪月，自在大理", "手机=13912345678", "邮箱=xiaoyun@example.com", "姓名=李小云",
				"性别=男", "身份证号=532901199001010015", "地址=云南省大理市古城复兴路1号", "积分=120分", "注册时间=" + regtime), rows());
		// Index 5 of the stored user holds the mobile number, so the local copy follows the edit
		// as well.
		assertEquals("13912345678", keeper_user.readDATA(app)[5]);
	}

	@Test
	public void badValuesAreRefusedAndNothingIsSent() throws Exception {
		open();
		// Each case lists group, child, typed value, expected toast and server field. The field is
		// read before and after the edit to show that nothing was sent.
		String[][] cases = {{"1", "1", "xiaoyun@", "邮箱格式不符！", "email"}, {"2", "2", "53290119900101002", "身份证格式不符！", "cardid"},
				{"0", "0", "", "昵称不能是空白！", "username"}};
		for (String[] c : cases) {
			String before = stored(c[4]);
			edit(Integer.parseInt(c[0]), Integer.parseInt(c[1]), c[2]);
			assertEquals(c[3], toast());
			assertEquals(before, stored(c[4]));
		}
	}

	@Test
	public void signOutClearsTheUserAndWeiboTokenAndOpensLogin() {
		// A Weibo session that expires a day ahead is stored first, so that sign-out has a valid
		// token to clear.
		app.getSharedPreferences("com.jaldevia.yundali.weibo", 0).edit().putString("uid", "1850000001")
				.putString("access_token", "2.00weibo-demo-token").putLong("expires_in", System.currentTimeMillis() + 86400000L).commit();
		open();
		screen.findViewById(R.id.imgmenu_main).performClick();
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("取消 keeps the user", XIAOYUN, keeper_user.readDATA(app)[0]);
		screen.findViewById(R.id.imgmenu_main).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", keeper_user.readDATA(app)[0]);
		assertFalse(keeper_weibo.readDATA(app).isSessionValid());
		// Sign-out empties the whole Weibo preferences file, not just the token.
		assertTrue(app.getSharedPreferences("com.jaldevia.yundali.weibo", 0).getAll().isEmpty());
		assertEquals(login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
