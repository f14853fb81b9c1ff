/*
 * Drives the settings screen `setup` under Robolectric and checks four things: its four expanded
 * groups of rows, the clear-cache row, the update check against the stub server, and the
 * dial-or-text choices on the phone rows. open() sets the shared `screen` and `exlist` fields, so
 * every test calls it before child() or click(). The update test changes
 * AppConstants.APP_SYSTEM.app_var[1] and stops the server, and it restarts the server in a finally
 * block so that tests run after it still have one.
 */
package com.jaldevia.yundali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.spublic.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

public class SetupTest extends AppTestCase {
	private setup screen;
	private ExpandableListView exlist;

	/** Opens the screen; the update info arrives while it goes on. */
	private void open() {
		answeredLater(() -> screen = Robolectric.buildActivity(setup.class).setup().get());
		exlist = screen.findViewById(R.id.exlist);
		// child() and click() read this adapter, so they only work after this wait has passed.
		waitFor(() -> exlist.getExpandableListAdapter() != null);
	}

	private View child(int group, int child) {
		return exlist.getExpandableListAdapter().getChildView(group, child, false, null, exlist);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks a row the way the list does: at its flat position. */
	private void click(int group, int child) {
		// Packed group/child positions become flat positions. For example, with group 0 holding
		// one row, click(1, 0) lands on flat 3: header 0, its row 1, header 2, then row 3.
		int flat = exlist.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// The flat wrapper adapter builds the row at that position. idle() then runs the posted
		// work, so toasts and dialogs can be read right after the click.
		exlist.performItemClick(exlist.getAdapter().getView(flat, null, exlist), flat, child);
		idle();
	}

	private void simState(int state) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(state);
	}

	private static void write(File f) throws Exception {
		// Parent folders are made first, so nested paths such as old/mix2.jpg can be written. Each
		// file gets three bytes, so none is empty.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] {1, 2, 3});
		}
	}

	@Test
	public void listsTheSettingsWithTheUpdateHintAndShowsAboutAndDisclaimer() {
		open();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < 4; g++) {
			assertTrue(exlist.isGroupExpanded(g));
			for (int c = 0; c < exlist.getExpandableListAdapter().getChildrenCount(g); c++) {
				// Rows without a hint give an empty txthint1, which is why the disclaimer entry
				// ends with a space.
				rows.add(text(child(g, c), R.id.txtitem) + " " + text(child(g, c), R.id.txthint1));
			}
		}
		assertEquals(List.of("清除缓存 图片等", "关于我们 示例科技公司", "检测升级 V 1.0", "广告客服 153-00000001",
				"招商合作 137-00000002", "免责声明 "), rows);
		assertEquals("a newer release is flagged", View.VISIBLE, child(1, 1).findViewById(R.id.imghint).getVisibility());
		click(1, 0);
		assertEquals("关于我们", toast());
		click(3, 0);
		assertEquals("免责声明", toast());
	}

	@Test
	public void clearCacheEmptiesTheShareFolderUnderTheAppRoot() throws Exception {
		File share = new File(folder("share"));
		write(new File(share, "mix1.jpg"));
		write(new File(share, "old/mix2.jpg"));
		// A file in the sibling cache folder must survive the clear.
		File cached = new File(folder("cache"), "mall201_big");
		write(cached);
		open();
		click(0, 0);
		// The share folder itself stays; only its contents go.
		assertTrue(share.isDirectory());
		assertEquals(0, share.list().length);
		assertTrue("only the share folder is cleared", cached.isFile());
		assertEquals("清除缓存成功！", toast());
	}

	@Test
	public void updateCheckOffersANewerReleaseElseGivesAToast() {
		open();
		// The click asks the server for the newest release, so it is wrapped in answeredLater and
		// the test then waits for the dialog.
		answeredLater(() -> click(1, 1));
		waitFor(() -> dialog() != null);
		AlertDialog d = dialog();
		assertEquals("升级提醒", shadowOf(d).getTitle().toString());
		assertEquals("新版本:1.1,大小:3.2MB", shadowOf(d).getMessage().toString());
		// The positive button starts an ACTION_VIEW intent at the download address the server
		// reported.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.app-host.example/download/yundali_1.1.apk", download.getDataString());

		AppConstants.APP_SYSTEM.app_var[1] = "1.1";
		click(1, 1);
		waitFor(() -> "已经是最新版本.".equals(toast()));
		assertSame(d, dialog());
		// With the server stopped, the check fails. The finally block restarts it even if the wait
		// throws.
		server.stop();
		try {
			click(1, 1);
			waitFor(() -> "检测失败,请稍后再试.".equals(toast()));
		} finally {
			server = StubServer.start();
		}
		assertSame(d, dialog());
	}

	@Test
	public void serviceAndPartnerNumbersDialAndTextWhenTheSimIsReady() {
		open();
		ShadowActivity s = shadowOf(screen);
		simState(TelephonyManager.SIM_STATE_READY);
		click(2, 0);
		// The dialog title is the number without its dash: row text 153-00000001 gives
		// 15300000001.
		assertEquals("15300000001", shadowOf(dialog()).getTitle().toString());
		// Item 0 dials and item 1 texts, each with the number taken from the title.
		clickItem(0);
		Intent dial = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:15300000001", dial.getDataString());
		clickItem(1);
		Intent sms = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:15300000001", sms.getDataString());

		click(2, 1);
		clickItem(0);
		assertEquals("tel:13700000002", s.getNextStartedActivity().getDataString());

		// Without a SIM the screen shows a toast and starts no intent.
		simState(TelephonyManager.SIM_STATE_ABSENT);
		click(2, 1);
		assertEquals("您的设备不支持通话功能.", toast());
		assertNull(s.getNextStartedActivity());
	}
}
