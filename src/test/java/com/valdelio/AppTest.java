/*
 * Gives each test a fresh device and site, plus steps that act as a user would. Before each test
 * the SD card folder is deleted and recreated, the shared UserInfo login fields are cleared, and
 * the stub site is reset. After each test, every screen built through launch is closed, newest
 * first. The wait helpers share one pattern: run the main looper, test a condition, sleep 10 ms
 * and retry, failing after 15 seconds, so results that the app's own threads post back get run.
 */
package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.valdelio.data.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a mounted SD card at target/sdcard (emptied for each test), the stub
 * book site reset to its seed data, and helpers to drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();
	/**
	 * Holds every controller built by launch, in start order. It is static, so closeScreens must
	 * empty it after each test or the next test would close stale screens.
	 */
	private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

	@Before
	public void setUpDevice() throws Exception {
		if (Files.exists(SDCARD)) {
			// Reverse path order puts a folder's contents before the folder itself, so each
			// directory is already empty when it is deleted.
			Files.walk(SDCARD).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		Files.createDirectories(SDCARD);
		// External storage points at a real folder on disk, so tests can check the files the app
		// writes there.
		ShadowEnvironment.setExternalStorageDirectory(SDCARD);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// UserInfo is one shared instance, so a login from an earlier test would otherwise carry
		// over.
		UserInfo.getInstance().setUserID(null);
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setPassword(null);
		site("reset");
	}

	/** Calls an admin path of the stub book site, e.g. site("credit?userid=101&gold=30"). */
	protected static String site(String pathAndQuery) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www1.reader.example/stub/" + pathAndQuery)
				.openConnection();
		try (InputStream in = conn.getInputStream()) {
			// The reply body is decoded as GBK.
			return new String(in.readAllBytes(), "GBK");
		}
	}

	/** Runs the main looper until the condition holds, as the app's threads report back. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline is 15 seconds. A condition that is already true returns after one idle,
		// without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the screens the test started, as Android would, so none of their threads outlives it. */
	@After
	public void closeScreens() {
		// Screens are closed in reverse start order, so those opened later close before the ones
		// that started them.
		for (int i = SCREENS.size() - 1; i >= 0; i--)
			SCREENS.get(i).close();
		SCREENS.clear();
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
		// setup takes the screen through creation and resume to visible, so its views are ready to
		// click.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		SCREENS.add(controller);
		return controller;
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return launch(screen, intent).get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, null);
	}

	/** The screen that `from` started last, checked to be `screen`, now created and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// The started intent itself is reused, so the new screen sees the extras the app put on
		// it.
		Intent intent = startedIntent(from);
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	protected static Intent startedIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until `from` starts a screen, checks it is `screen` (if given), returns its intent. */
	protected static Intent waitForStarted(Activity from, Class<? extends Activity> screen) {
		Intent[] started = new Intent[1];
		// The array carries the intent out of the lambda. Each poll consumes one started intent,
		// so if another screen started first, the name check fails instead of skipping it.
		waitUntil("a screen to start", () -> (started[0] = startedIntent(from)) != null);
		if (screen != null)
			assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Waits until a toast with this text shows. */
	protected static void waitForToast(String text) {
		// Only the latest toast is compared. A matching toast shown before the wait that is still
		// the latest passes at once.
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	protected static android.content.SharedPreferences prefs(String name) {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("no view " + id, view);
		// Runs the main looper once after the click, so handlers it posted have run. Work on other
		// threads still needs waitUntil.
		view.performClick();
		idle();
	}

	/** Publishes n short chapters at the end of a book through the app's Upload. */
	protected static void addChapters(String bookid, int n) throws Exception {
		// Chapter files go under the app's write folder for the book, one .txt per chapter, named
		// by title. Upload.post is then called with the title and book id and must answer success,
		// once per chapter in order.
		File folder = new File(SDCARD.toFile(), "ValdeLio/write/txt/" + bookid);
		folder.mkdirs();
		for (int i = 1; i <= n; i++) {
			String title = "追加章节" + i;
			Files.write(new File(folder, title + ".txt").toPath(), ("这是第" + i + "个追加的章节。").getBytes("UTF-8"));
			assertEquals("success", new org.json.JSONObject(new com.valdelio.net.Upload().post(title, bookid, "", ""))
					.getString("result"));
		}
	}

	/** Types the user name and password into the login screen, taps 登录 and waits for the reply. */
	protected static void logIn(Activity login, String user, String password) {
		((android.widget.EditText) login.findViewById(R.id.et_user_name)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login, R.id.btn_login);
		// Ends when the most recently shown dialog has closed, so the login tap must have shown
		// one; latestDialog returning null would fail here.
		waitUntil("the login reply", () -> !latestDialog().isShowing());
	}

	/** Taps the reader's page on its right (forward) or left (backward) side. */
	protected static void tapPage(Activity reader, boolean forward) {
		// The first child of the content frame is the view the reader screen set as its content.
		View page = ((android.view.ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		int width = reader.getResources().getDisplayMetrics().widthPixels;
		// 80% or 20% of the width lands clearly right or left of the middle: with 480 px, x is 384
		// or 96.
		float x = forward ? width * 0.8f : width * 0.2f;
		float y = reader.getResources().getDisplayMetrics().heightPixels / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a tap with no movement.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
