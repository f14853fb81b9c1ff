package com.jaldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.jaldevia.keeper.keeper_user;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.yundali.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Each test starts with the server replacement on its seed data and with what cover sets up on a
 * start (settings, storage folders, screen size); AppConstants is static, so it is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;
	protected Application app;

	@Before
	public void startApp() {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		Arrays.fill(AppConstants.APP_USER.user, "");
		AppConstants.APP_SYSTEM.app_var[1] = app.getString(R.string.app_version);
		AppConstants.APP_SYSTEM.app_var[4] = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.app_commany;
		for (String folder : new String[] {"share", "cache", "userhead", "bookhead"}) {
			new File(folder(folder)).mkdirs();
		}
		AppConstants.screen_width = 480;
		AppConstants.screen_height = 800;
		AppConstants.screen_type = 0;
		AppConstants.wxlogin_do = 0;
	}

	/** A folder under the app root, as the screens build it. */
	protected static String folder(String name) {
		return AppConstants.APP_SYSTEM.app_var[4] + "/" + AppConstants.app_project + "/" + name;
	}

	/** Stores a signed-in user the way WXEntryActivity and user do. */
	protected void signIn(String userid, String username) {
		AppConstants.APP_USER.user[0] = userid;
		AppConstants.APP_USER.user[1] = username;
		keeper_user.writeDATA(app, AppConstants.APP_USER.user);
	}

	/** Runs the main looper until done holds: answers from real threads arrive as messages. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs open while the server holds its answers: the app's request must reach the server while
	 * open returns (the main thread waits on no network); then the server answers.
	 */
	protected void answeredLater(Runnable open) {
		server.hold();
		open.run();
		assertEquals("the main thread waited for the server", 0, server.timedOut.get());
		waitFor(() -> server.held.get() > 0);
		server.release();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickItem(int which) {
		shadowOf(dialog()).clickOnItem(which);
		idle();
	}
}
