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
import android.view.View;

import com.valdelio.data.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import java.util.Comparator;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a mounted SD card at target/sdcard (emptied for each test), the stub
 * book site reset to its seed data, and helpers to drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();

	@Before
	public void setUpDevice() throws Exception {
		if (Files.exists(SDCARD)) {
			Files.walk(SDCARD).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		Files.createDirectories(SDCARD);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
			return new String(in.readAllBytes(), "GBK");
		}
	}

	/** Runs the main looper until the condition holds, as the app's threads report back. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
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

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen that `from` started last, checked to be `screen`, now created and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = startedIntent(from);
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	protected static Intent startedIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
