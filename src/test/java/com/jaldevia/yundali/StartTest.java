/*
 * Starts the launcher `cover` and checks what it does before it opens main. It stores the app
 * settings in the shared preferences file, creates the folder tree under external storage, records
 * the screen metrics, and signs the user out when the stored version differs. startCover() waits
 * until cover starts main and finishes itself, and both tests go through it.
 */
package com.jaldevia.yundali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jaldevia.AppTestCase;
import com.jaldevia.keeper.keeper_user;
import com.jaldevia.spublic.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

public class StartTest extends AppTestCase {
	/**
	 * This is set inside the waitFor lambda, which cannot assign a local variable.
	 */
	private Intent next;

	private cover startCover() {
		cover c = Robolectric.buildActivity(cover.class).setup().get();
		waitFor(() -> (next = shadowOf(c).getNextStartedActivity()) != null);
		assertEquals(main.class.getName(), next.getComponent().getClassName());
		assertTrue(c.isFinishing());
		return c;
	}

	@Test
	public void firstStartStoresSettingsMakesFoldersAndOpensMain() {
		// Emptying app_var makes the start behave like a fresh install.
		Arrays.fill(AppConstants.APP_SYSTEM.app_var, "");
		RuntimeEnvironment.setQualifiers("w720dp-h1280dp-mdpi");
		long begin = System.currentTimeMillis();
		startCover();
		// The 3500 ms bound leaves some slack below the four seconds.
		assertTrue("main opens about four seconds in", System.currentTimeMillis() - begin >= 3500);

		SharedPreferences sp = app.getSharedPreferences("com.jaldevia.yundali.system", 0);
		assertEquals("云大理", sp.getString("app_name", null));
		assertEquals("1.0", sp.getString("app_version", null));
		assertEquals("/sdcard/yingxing", sp.getString("rootpath_app", null));
		// Exactly nine settings are written, no more.
		assertEquals(9, sp.getAll().size());
		String root = Environment.getExternalStorageDirectory().getPath() + "/yingxing";
		assertEquals(root, AppConstants.APP_SYSTEM.app_var[4]);
		for (String folder : new String[] {"db", "share", "download", "cache", "userhead", "bookhead"}) {
			assertTrue(folder, new File(root + "/yundali/" + folder).isDirectory());
		}
		assertEquals(720, AppConstants.screen_width);
		assertEquals(2, AppConstants.screen_type);
	}

	@Test
	public void aNewVersionSignsOutButTheSameVersionKeepsTheUser() {
		signIn("1850000001", "洱海边的风");
		app.getSharedPreferences("com.jaldevia.yundali.system", 0).edit().putString("app_name", "云大理").putString("app_version", "0.9").commit();
		startCover();
		assertEquals("", keeper_user.readDATA(app)[0]);
		assertEquals("1.0", AppConstants.APP_SYSTEM.app_var[1]);

		signIn("1850000001", "洱海边的风");
		// The stored version now matches, so this start keeps the signed-in user.
		startCover();
		assertEquals("1850000001", keeper_user.readDATA(app)[0]);
	}
}
