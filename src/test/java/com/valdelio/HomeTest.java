/*
 * Exercises the home flow under Robolectric: the first-start guide and bundled books, version
 * checks and update downloads, leaving the tabs, the shelf and its database, the left menu, local
 * files, sharing and settings. Tests set the fake site's answers with site(...) and seed
 * preferences through prefs(...), then start screens and wait for the intents they launch.
 * Lifecycle steps such as pause, resume and restart go through ActivityController. An accepted
 * update ends in an ACTION_VIEW installer intent, and its file is checked on the test card.
 */
package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdelio.data.BookInfo;
import com.valdelio.data.DbHelper;
import com.valdelio.ui.BookReadAct;
import com.valdelio.ui.FileList;
import com.valdelio.ui.LoadingAct;
import com.valdelio.ui.QweiboShareAct;
import com.valdelio.ui.QzoneShareAct;
import com.valdelio.ui.SettingAct;
import com.valdelio.ui.ShareAct;
import com.valdelio.ui.SlideShelfAct;
import com.valdelio.ui.StoreAct;
import com.valdelio.ui.TabAct;
import com.valdelio.ui.VersionAct;
import com.valdelio.ui.WriteText;
import com.valdelio.util.PreferenceHelper;
import com.valdelio.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Home: first and later starts, the shelf, its left menu, sharing and settings.
 */
public class HomeTest extends AppTest {

	@Test
	public void firstStartShowsTheGuideCopiesTheBundledBooksAndOpensTheTabs() throws Exception {
		LoadingAct loading = start(LoadingAct.class);
		ViewPager guide = (ViewPager) loading.findViewById(R.id.viewpager);
		assertEquals(3, guide.getAdapter().getCount());
		// The go button is pressed on the third and last guide page.
		guide.setCurrentItem(2);
		idle();
		click(loading, R.id.btn_go);

		next(loading, TabAct.class);
		// first is cleared, so later starts skip the guide.
		assertFalse(prefs("userInfo").getBoolean("first", true));
		File book = new File(SDCARD.toFile(), "ValdeLio/Books/春日小记.txt");
		// The bundled book is copied out as GBK text.
		assertTrue(new String(Files.readAllBytes(book.toPath()), "GBK").startsWith("第一章 柳岸"));
		assertTrue(new File(SDCARD.toFile(), "ValdeLio/Books/山居笔记.txt").exists());
	}

	@Test
	public void laterStartChecksTheVersionAndDownloadsANewerOneToAFreshCard() throws Exception {
		// With first false the guide is skipped, and when the site offers no newer version the
		// start goes straight to the tabs.
		prefs("userInfo").edit().putBoolean("first", false).commit();
		waitForStarted(start(LoadingAct.class), TabAct.class);

		// A newer version on the site makes the next start ask; the negative button declines and
		// goes on to the tabs.
		site("version?version=2.2.0");
		LoadingAct later = start(LoadingAct.class);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForStarted(later, TabAct.class);

		ShadowAlertDialog.reset();
		LoadingAct update = start(LoadingAct.class);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button downloads the package and then launches the installer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstallerGetsTheDownload(waitForStarted(update, null), "2.2.0");
	}

	@Test
	public void laterStartSaysSoAndGoesOnWhenTheUpdateDownloadFails() throws Exception {
		prefs("userInfo").edit().putBoolean("first", false).commit();
		site("version?version=2.2.0");
		LoadingAct update = start(LoadingAct.class);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		site("version?version=2.2.1"); // the site now offers 2.2.1, so the 2.2.0 package is gone
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A failed download still goes on to the tabs and toasts the failure.
		waitForStarted(update, TabAct.class);
		assertEquals("下载失败!", toast());
	}

	private static void assertInstallerGetsTheDownload(Intent install, String version) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is saved under ValdeLio/update, named after the offered version, and must
		// not be empty.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(SDCARD.toFile(), "ValdeLio/update/Valdelio v" + version + ".apk"), apk);
		assertTrue(apk.length() > 0);
	}

	@Test
	public void backTwiceOnTheTabsLogsOutAndQuits() {
		prefs("userInfo").edit().putBoolean("Load", true).putString("USER_ID", "101").putString("USER_GOLD", "0").commit();
		TabAct tabs = start(TabAct.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts and keeps the tabs open. The second finishes them and
		// clears Load, USER_ID and USER_GOLD.
		tabs.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出！", toast());
		assertFalse(tabs.isFinishing());
		tabs.dispatchKeyEvent(back);
		assertTrue(tabs.isFinishing());
		assertFalse(prefs("userInfo").getBoolean("Load", true));
		assertFalse(prefs("userInfo").contains("USER_ID"));
		assertFalse(prefs("userInfo").contains("USER_GOLD"));
	}

	@Test
	public void shelfFillsFromTheSiteOnceThenReadsItsDatabaseAndOpensABook() throws Exception {
		SlideShelfAct first = start(SlideShelfAct.class);
		GridView grid = (GridView) first.findViewById(R.id.bookShelf);
		// An empty database makes the first shelf fetch two recommended books from the site and
		// store them.
		waitUntil("the recommended books", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals(2, new DbHelper(first).selectBookList().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("a cover shows instead of the title", View.GONE, cell.findViewById(R.id.imageView1).getVisibility());
		waitUntil("the ad", () -> ((android.widget.ImageView) first.findViewById(R.id.iv_ad)).getDrawable() != null);
		// A long press and del_one_btn remove the first book.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		latestDialog().findViewById(R.id.del_one_btn).performClick();
		assertEquals("deleted from the database too", 1, new DbHelper(first).selectBookList().getCount());

		// With ads off, the later shelf reads the single remaining row from the database and
		// closes its ad area.
		site("ad?on=0");
		SlideShelfAct later = start(SlideShelfAct.class);
		GridView laterGrid = (GridView) later.findViewById(R.id.bookShelf);
		assertEquals("read from the database, not the site", 1, laterGrid.getAdapter().getCount());
		waitUntil("the ad area to close", () -> later.findViewById(R.id.rl_ad).getVisibility() == View.GONE);

		laterGrid.performItemClick(null, 0, 0);
		BookInfo book = (BookInfo) waitForStarted(later, BookReadAct.class).getSerializableExtra("bookids");
		Cursor rows = new DbHelper(later).selectBookList();
		// The grid shows the newest row first, so grid row 0 must match the last database row,
		// whose column 1 holds the book id.
		rows.moveToLast();
		assertEquals("the newest row is first on the shelf", rows.getString(1), book.getbookid());
	}

	@Test
	public void shelfListsNewestFirstAndDeletesByStoredId() {
		DbHelper db = new DbHelper(org.robolectric.RuntimeEnvironment.getApplication());
		for (String name : new String[] { "甲", "乙", "丙", "丁" })
			db.insertbookshelf("/sdcard/" + name + ".txt", name + ".txt", "", "local");
		db.deletebook(1);
		SlideShelfAct shelf = start(SlideShelfAct.class);
		GridView grid = (GridView) shelf.findViewById(R.id.bookShelf);
		assertEquals(List.of("丁", "丙", "乙"), titles(grid));

		// Deleting grid row 1 must remove the matching database row, as the freshly started shelf
		// below confirms.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		latestDialog().findViewById(R.id.del_one_btn).performClick();
		assertEquals(List.of("丁", "乙"), titles(grid));
		assertEquals(List.of("丁", "乙"), titles(start(SlideShelfAct.class).findViewById(R.id.bookShelf)));

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		// del_all_btn empties the shelf and sets deleteall to 1 in local_book preferences, which
		// stops the next start from refilling from the site.
		latestDialog().findViewById(R.id.del_all_btn).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(1, prefs("local_book").getInt("deleteall", 0));
		ActivityController<SlideShelfAct> restarted = launch(SlideShelfAct.class, null);
		SlideShelfAct after = restarted.get();
		// Waiting for the ad lets the start-up work finish before the test checks that nothing was
		// refilled.
		waitUntil("the ad thread", () -> ((android.widget.ImageView) after.findViewById(R.id.iv_ad)).getDrawable() != null);
		assertEquals("no refill after deleting all", 0, db.selectBookList().getCount());
		assertNull(((GridView) after.findViewById(R.id.bookShelf)).getAdapter());
		db.insertbookshelf("/sdcard/戊.txt", "戊.txt", "", "local");
		// A row added later shows after a pause and resume, without a new start.
		restarted.pause().resume();
		assertEquals(List.of("戊"), titles(after.findViewById(R.id.bookShelf)));
	}

	private static List<String> titles(View shelfGrid) {
		GridView grid = (GridView) shelfGrid;
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView1)).getText().toString());
		return titles;
	}

	@Test
	public void leftMenuOpensItsScreensClearsTheCacheAndQuits() {
		prefs("userInfo").edit().putBoolean("Load", true).putString("USER_ID", "101").commit();
		TabAct tabs = start(TabAct.class);
		// The tabs are started first, so the shelf's menu buttons have a tab screen to act on.
		SlideShelfAct shelf = start(SlideShelfAct.class);

		click(shelf, R.id.btn_write);
		assertEquals("drafts", waitForStarted(shelf, WriteText.class).getStringExtra("flag"));
		click(shelf, R.id.btn_usercenter);
		// The user-centre button switches the tabs to index 2.
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		// The skin button does nothing until the left menu is shown.
		click(shelf, R.id.change_skin);
		assertNull("skins only from the open menu", startedIntent(shelf));
		click(shelf, R.id.showLeft);
		click(shelf, R.id.change_skin);
		waitForStarted(shelf, SettingAct.class);
		click(shelf, R.id.version);
		waitForStarted(shelf, VersionAct.class);
		click(shelf, R.id.btn_clear);
		// Clearing the cache shows a progress dialog that closes once the done toast appears.
		assertTrue("progress shown", latestDialog() instanceof com.valdelio.view.NewProgressDialog);
		waitForToast("清理完成！");
		assertFalse(latestDialog().isShowing());

		// Quit logs out and finishes both the shelf and the tabs.
		click(shelf, R.id.btn_quit);
		assertFalse(prefs("userInfo").getBoolean("Load", true));
		assertFalse(prefs("userInfo").contains("USER_ID"));
		assertTrue(shelf.isFinishing());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void versionScreenChecksAndUpdates() throws Exception {
		VersionAct version = start(VersionAct.class);
		// While the site offers no newer version, the check only reports that the app is up to
		// date.
		click(version, R.id.btn_version);
		waitForToast("已经是最新版本！");

		site("version?version=2.3.0");
		click(version, R.id.btn_version);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstallerGetsTheDownload(waitForStarted(version, null), "2.3.0");
	}

	@Test
	public void versionScreenSaysSoWhenTheDownloadFails() throws Exception {
		site("version?version=2.3.0");
		VersionAct version = start(VersionAct.class);
		click(version, R.id.btn_version);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		site("version?version=2.3.1"); // the site now offers 2.3.1, so the 2.3.0 package is gone
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载失败!");
		assertNull("no installer", startedIntent(version));
	}

	@Test
	public void localTxtFromTheFileListGoesOnTheShelfAndReads() throws Exception {
		File folder = new File(SDCARD.toFile(), "novels");
		folder.mkdirs();
		// An extra folder, a .jpg and an empty .txt test the file list. Folders are sorted first,
		// then .txt files, and other files are hidden.
		new File(SDCARD.toFile(), "Zbooks").mkdirs();
		new File(SDCARD.toFile(), "cover.jpg").createNewFile();
		new File(SDCARD.toFile(), "notes.txt").createNewFile();
		File story = new File(folder, "故事.txt");
		try (FileOutputStream out = new FileOutputStream(story)) {
			// Sixty GBK lines give the reader more than one page to turn.
			for (int i = 0; i < 60; i++)
				out.write(("第" + i + "段：山下有一座小城，城里住着一位会修钟表的老人。\r\n").getBytes("GBK"));
		}
		ActivityController<SlideShelfAct> shelfController = launch(SlideShelfAct.class, null);
		SlideShelfAct shelf = shelfController.get();
		GridView grid = (GridView) shelf.findViewById(R.id.bookShelf);
		// The recommended books are loaded first, so their fill does not race the local book added
		// next.
		waitUntil("the recommended books", () -> grid.getAdapter() != null);

		click(shelf, R.id.btn_local);
		FileList files = next(shelf, FileList.class);
		ListView list = (ListView) files.findViewById(R.id.listview);
		assertEquals("folders first, then .txt files", List.of("Zbooks", "novels", "notes.txt"), names(list.getAdapter()));
		// Clicking a folder opens it, and clicking a .txt adds it to the shelf and closes the
		// list.
		list.performItemClick(null, 1, 1);
		assertEquals(List.of("故事.txt"), names(list.getAdapter()));
		list.performItemClick(null, 0, 0);
		assertTrue(files.isFinishing());

		// Pause and resume reload the shelf: two recommended books plus the new local one, newest
		// first.
		shelfController.pause().resume();
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent read = waitForStarted(shelf, BookReadAct.class);
		BookInfo book = (BookInfo) read.getSerializableExtra("bookids");
		assertEquals(story.getPath(), book.getbookid());
		assertEquals("local", book.getbooktype());
		BookReadAct reader = start(BookReadAct.class, read);
		idle();
		// The reader keeps per-book state in a preferences file named after the file name plus
		// config.
		assertEquals(story.getPath(), prefs("故事.txtconfig").getString("path", ""));
		tapPage(reader, true);
		// A forward tap moves the saved begin offset past 0.
		assertTrue("paged on", prefs("故事.txtconfig").getInt("begin", 0) > 0);
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((com.valdelio.filesystem.FileInfo) adapter.getItem(i)).Name);
		return names;
	}

	@Test
	public void shareHandsTheTextToEachServiceAndShowsItsAnswer() {
		SlideShelfAct shelf = start(SlideShelfAct.class);

		share(shelf, R.id.btn_sina);
		ShareAct sina = next(shelf, ShareAct.class);
		((EditText) sina.findViewById(R.id.et_content)).setText("推荐一本好书");
		((CheckBox) sina.findViewById(R.id.checkBox1)).setChecked(true);
		// The first service's screen also takes a checkbox before sharing, and finishes after
		// success.
		click(sina, R.id.btn_share);
		assertEquals("分享成功!！", toast());
		assertTrue(sina.isFinishing());

		share(shelf, R.id.btn_qweibo);
		QweiboShareAct qweibo = next(shelf, QweiboShareAct.class);
		((EditText) qweibo.findViewById(R.id.et_content)).setText("推荐一本好书");
		click(qweibo, R.id.btn_share);
		assertEquals("分享成功！", toast());

		share(shelf, R.id.btn_qzone);
		QzoneShareAct qzone = next(shelf, QzoneShareAct.class);
		((EditText) qzone.findViewById(R.id.et_content)).setText("推荐一本好书");
		click(qzone, R.id.btn_share);
		assertEquals("分享成功！", toast());

		share(shelf, R.id.btn_wechat);
		WXEntryActivity wechat = next(shelf, WXEntryActivity.class);
		((EditText) wechat.findViewById(R.id.et_content)).setText("推荐一本好书");
		click(wechat, R.id.btn_share);
		// This service's success text comes from a string resource, not a fixed literal.
		assertEquals(wechat.getString(R.string.errcode_success), toast());
	}

	private static void share(SlideShelfAct shelf, int service) {
		// The share dialog must be showing before the chosen service's button is clicked; idle
		// lets the click's start land.
		click(shelf, R.id.btn_share);
		Dialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(service).performClick();
		idle();
	}

	@Test
	public void settingsApplyTheThemeAndKeepTheShakeSensitivity() {
		ActivityController<SettingAct> controller = launch(SettingAct.class, null);
		SettingAct settings = controller.get();
		// The default theme resolves the background attribute to title_blue.
		assertEquals(R.color.title_blue, backgroundOf(settings));
		((RadioButton) settings.findViewById(R.id.rbtn_02)).setChecked(true);
		// Checking the second radio button stores the red theme and re-creates the activity, so
		// controller.get() returns a new instance.
		idle();
		assertEquals(R.style.AppTheme_Red, PreferenceHelper.getTheme(settings));
		assertNotSame("re-created", settings, controller.get());
		assertEquals(R.color.title_red, backgroundOf(controller.get()));

		((Spinner) controller.get().findViewById(R.id.spinner)).setSelection(3);
		// Spinner position 3 stores a sensitivity of 22, and a new settings screen shows both
		// choices again.
		idle();
		assertEquals(22, PreferenceHelper.getSensitivity(settings));
		SettingAct again = start(SettingAct.class);
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
		assertTrue(((RadioButton) again.findViewById(R.id.rbtn_02)).isChecked());

		StoreAct store = start(StoreAct.class);
		((RadioButton) store.findViewById(R.id.rb_rank)).setChecked(true);
		ListView ranks = (ListView) store.findViewById(R.id.lv_recommend);
		View row = ranks.getAdapter().getView(0, null, ranks);
		Drawable icon = row.findViewById(R.id.rank_iv).getBackground();
		assertEquals(R.drawable.sentiment_red, shadowOf(icon).getCreatedFromResId());
	}

	private static int backgroundOf(android.app.Activity screen) {
		TypedValue value = new TypedValue();
		// With resolveRefs false, a reference attribute is left unresolved, so value.data holds
		// the color resource id itself rather than a color value.
		screen.getTheme().resolveAttribute(R.attr.background, value, false);
		return value.data;
	}
}
