package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.valdelio.data.BookInfo;
import com.valdelio.data.BookList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every screen in the manifest opens, with the extras its callers give it, without a missing view
 * or resource.
 */
public class ScreensTest extends AppTest {

	@Test
	public void everyScreenInTheManifestOpens() throws Exception {
		File txt = new File(SDCARD.toFile(), "book.txt");
		try (FileOutputStream out = new FileOutputStream(txt)) {
			out.write("第一行\n第二行\n".getBytes("GBK"));
		}
		BookInfo local = new BookInfo();
		local.setbookid(txt.getPath());
		local.setbookname("book.txt");
		local.setbooktype("local");
		BookInfo online = new BookInfo();
		online.setbookid("1001");
		online.setbookname("时光旅人");
		online.setbooktype("online");

		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] screens = pm.getPackageInfo("com.valdelio", PackageManager.GET_ACTIVITIES).activities;
		List<String> opened = new ArrayList<String>();
		for (ActivityInfo info : screens) {
			Intent intent = new Intent().setClassName("com.valdelio", info.name)
					.putExtra("bookids", local).putExtra("name", "book.txt")
					.putExtra("bookinfo", online).putExtra("bookid", "1001").putExtra("bookname", "时光旅人")
					.putExtra("id", new BookList("1001", "5001", "1001", "0")).putExtra("sign", "normal")
					.putExtra("json", "{\"books\":[]}").putExtra("siteid", "1").putExtra("userid", "101")
					.putExtra("flag", "drafts").putExtra("from", "rank").putExtra("type", "renqi");
			Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			idle();
			assertTrue(info.name + " shows nothing", activity.getWindow().getDecorView().getHeight() > 0);
			opened.add(info.name);
		}
		assertEquals(screens.length, opened.size());
		assertTrue(opened.size() >= 34);
	}
}
