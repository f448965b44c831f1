/*
 * Runs the app from its launcher intent in one Robolectric test and walks through it as a user
 * would. A polling loop idles the main looper until the first screen starts another, tapping
 * through the guide pager whenever it shows. The started screen's tab host is then stepped through
 * one tab at a time. Each tab's own screen is started from its intent, given time to load, then
 * dumped as text and as a PNG. Screens are built from the class named in each intent, so any
 * launcher or tab screen works here without changes.
 */
package com.valdelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part of starting the app, under Robolectric. It reads the launcher
 * screen from the manifest, starts it with the SD card mounted (the stub book site must be up, see
 * README), lets it hand over to the tab screen and, for each of the four tabs, prints the visible
 * text and saves a screenshot under target/screens/. Run with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent names the start screen that the manifest declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = startScreen(launch);
		System.out.println("started " + launch.getComponent().getClassName());

		Intent next = null;
		// Up to 500 rounds of at least 20 ms each, so at least ten seconds pass before giving up.
		for (int i = 0; i < 500 && next == null; i++) {
			next = idleFor(20, screen);
			ViewPager guide = (ViewPager) screen.findViewById(R.id.viewpager);
			if (next == null && guide != null && guide.getAdapter() != null) {
				// First start: the guide pages; the user pages to the last one and taps its button.
				print("guide page", screen.getWindow().getDecorView());
				// Jumping to index count minus one shows the last guide page, which holds the
				// button: with three pages that is item 2.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				idleFor(20, screen);
				screen.findViewById(R.id.btn_go).performClick();
			}
		}
		if (next == null)
			throw new IllegalStateException("the launcher screen did not hand over");
		Activity tabs = startScreen(next);
		System.out.println("handed over to " + next.getComponent().getClassName());

		// Robolectric's TabHost keeps each tab's content intent without running it: the host
		// starts the current tab's screen itself.
		TabHost tabHost = ((android.app.TabActivity) tabs).getTabHost();
		ShadowTabHost tabShadow = Shadow.extract(tabHost);
		new File("target/screens").mkdirs();
		// The loop has no upper bound. It ends only when getCurrentTabSpec throws
		// IndexOutOfBoundsException for an index past the last tab.
		for (int tab = 0;; tab++) {
			tabHost.setCurrentTab(tab);
			TabHost.TabSpec current;
			try {
				current = tabShadow.getCurrentTabSpec();
			} catch (IndexOutOfBoundsException e) {
				break;
			}
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(current);
			Activity content = startScreen(spec.getContentAsIntent());
			// Three seconds lets the tab's screen load. idleFor returns early if that screen
			// starts another one, and that intent is dropped.
			idleFor(3000, content);
			View root = content.getWindow().getDecorView();
			print("tab " + tab + " " + tabHost.getCurrentTabTag(), root);
			// The decor view's laid-out size sets the bitmap size; createBitmap rejects a zero
			// width or height.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File file = new File("target/screens/tab" + tab + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// try-with-resources closes the file even if compress throws.
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot " + file.getPath());
		}
	}

	private static Activity startScreen(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, post-create and resume and makes the screen visible, so its
		// views have a size.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Lets the app run for a while; returns the screen it started meanwhile, if any. */
	private static Intent idleFor(long millis, Activity screen) throws InterruptedException {
		// Polls in 10 ms steps: each step runs all pending main-thread work, then checks for a
		// started screen. The body always runs at least once, even with millis of 0.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private static void print(String title, View root) {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("== " + title + " ==" + text);
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view and everything under it are skipped. Only non-empty texts are added, each
		// on its own indented line, in tree order.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), text);
		}
	}
}
