/*
 * Robolectric tests that drive the book reader, the contents screen, the page factory and the XML
 * index parser. The reader's position is observed through the per-book preference file named after
 * the book plus "config", using its keys path, begin and section. The tests turn pages with
 * tapPage, open the menu by touching the middle of the page, and hand results from one activity to
 * another with receiveResult. Bookmarks in DbHelper, files on SDCARD and preferences carry state
 * from one step to the next, so the steps inside each test must run in the order written.
 */
package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelio.adapter.ContentsAdapter;
import com.valdelio.data.BookInfo;
import com.valdelio.data.DbHelper;
import com.valdelio.data.Section;
import com.valdelio.data.parser.PullParseXml;
import com.valdelio.net.Httplogin;
import com.valdelio.net.RollUp;
import com.valdelio.pay.AlixPay;
import com.valdelio.ui.BookReadAct;
import com.valdelio.ui.ContentsAct;
import com.valdelio.ui.LoginAct;
import com.valdelio.util.BookPageFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader, the contents and VIP chapters.
 */
public class ReaderTest extends AppTest {
	/**
	 * Book name used by most tests; its position is kept in the preference file NAME + "config".
	 */
	private static final String NAME = "时光旅人";

	private static Intent book1001() {
		return book("1001", NAME);
	}

	/**
	 * Builds an online BookInfo under the "bookids" extra, which both BookReadAct and ContentsAct
	 * are started with here.
	 */
	private static Intent book(String id, String name) {
		BookInfo book = new BookInfo();
		book.setbookid(id);
		book.setbookname(name);
		book.setbooktype("online");
		return new Intent().putExtra("bookids", book);
	}

	private static String path() {
		return path(NAME);
	}

	/**
	 * Returns "" until the reader has saved a chapter path for this book.
	 */
	private static String path(String name) {
		return prefs(name + "config").getString("path", "");
	}

	private static int begin() {
		return begin(NAME);
	}

	/**
	 * Returns -1 until a page offset is saved, so a saved first page (0) is not mistaken for
	 * "never opened".
	 */
	private static int begin(String name) {
		return prefs(name + "config").getInt("begin", -1);
	}

	/**
	 * Index of the current entry in the book's contents; -1 when nothing is saved yet.
	 */
	private static int section(String name) {
		return prefs(name + "config").getInt("section", -1);
	}

	/**
	 * Chapter files of book 1001 must lie at this path for a stored bookmark path to match a
	 * chapter the reader has open.
	 */
	private static String chapterFile(String href) {
		return new File(SDCARD.toFile(), "ValdeLio/online/1001/book/" + href).getPath();
	}

	private static void waitForChapter(String href) {
		// Only the suffix is compared because the saved path begins with the SD card root.
		waitUntil("chapter " + href, () -> path().endsWith("/book/" + href));
	}

	/** Turns forward until the reader is in another chapter or says something; returns the begins. */
	private static List<Integer> pageThrough(Activity reader) {
		return pageThrough(reader, NAME);
	}

	/**
	 * Records the begin offset before every forward tap. It stops when the saved path changes (the
	 * next chapter opened) or a toast appears, such as a VIP refusal or the end of the book. The
	 * wait watches all three outcomes so it cannot hang on the one that did not happen. The cap of
	 * 100 fails the test if a turn never moves.
	 */
	private static List<Integer> pageThrough(Activity reader, String name) {
		String chapter = path(name);
		// Clears earlier toasts so an old message does not end the loop before the first tap.
		ShadowToast.reset();
		List<Integer> begins = new ArrayList<Integer>();
		while (path(name).equals(chapter) && toast() == null) {
			int before = begin(name);
			begins.add(before);
			tapPage(reader, true);
			waitUntil("the page to turn", () -> !path(name).equals(chapter) || begin(name) != before || toast() != null);
			assertTrue("too many pages", begins.size() < 100);
		}
		return begins;
	}

	@Test
	public void onlineBookSkipsTheVolumeHeadingPagesAcrossChaptersAndResumes() throws Exception {
		// The bookmark is on chapter 10001 at offset 0. This is why the menu in chapter 10002
		// still offers "+书签".
		new DbHelper(RuntimeEnvironment.getApplication()).insert(NAME, chapterFile("10001"), 0, "第一章的第一页");
		BookReadAct reader = start(BookReadAct.class, book1001());
		waitForChapter("10001");
		assertEquals(0, begin());
		// The offsets of every page of 10001 are kept so backward paging can be checked against
		// the same offsets.
		List<Integer> pages = pageThrough(reader);
		assertTrue("several pages", pages.size() > 3);
		waitForChapter("10002");
		assertEquals(0, begin());
		PopupWindow menu = openMenu(reader);
		assertEquals("another chapter's bookmark", "+书签", ((Button) menu.getContentView().findViewById(R.id.marks)).getText().toString());
		menu.dismiss();

		// From offset 0 of 10002, paging back lands on the last page of 10001 rather than on a
		// volume heading.
		tapPage(reader, false);
		waitForChapter("10001");
		assertEquals("back at the previous chapter's last page", pages.get(pages.size() - 1).intValue(), begin());
		tapPage(reader, false);
		assertEquals(pages.get(pages.size() - 2).intValue(), begin());
		// After the two taps above the reader is at index size-2, and this loop moves back size-2
		// more pages to index 0. For example, with 5 pages it starts at index 3 and taps three
		// times.
		for (int i = pages.size() - 2; i > 0; i--)
			tapPage(reader, false);
		assertEquals(0, begin());
		// Section 0 of book 1001 is a volume heading, so paging back from the first page of
		// section 1 only shows a toast and stays put.
		tapPage(reader, false);
		assertEquals("the volume heading is not a page", "已经是第一页", toast());
		assertEquals("stays on the chapter shown", 1, section(NAME));
		tapPage(reader, true);
		tapPage(reader, true);
		// Two pages in, this offset must come back when the book is reopened at the end of the
		// test.
		int saved = begin();

		// A book whose index starts with a chapter and ends with a volume and one chapter.
		assertEquals("success", new JSONObject(new RollUp().post("1005", "第二卷")).getString("result"));
		addChapters("1005", 1);
		String other = "月下归舟";
		BookReadAct second = start(BookReadAct.class, book("1005", other));
		waitUntil("the first chapter", () -> path(other).endsWith("/book/10009"));
		String first = path(other);
		pageThrough(second, other);
		waitUntil("the last chapter", () -> !path(other).equals(first));
		assertEquals("over the last volume heading", 2, section(other));
		tapPage(second, false);
		waitUntil("back over the heading", () -> path(other).equals(first));
		assertEquals(0, section(other));

		// A fresh reader for book 1001 must restore both the path and the begin offset from
		// preferences.
		start(BookReadAct.class, book1001());
		idle();
		assertTrue(path().endsWith("/book/10001"));
		assertEquals("resumes where it was left", saved, begin());
	}

	@Test
	public void menuAddsAndRemovesABookmarkChangesFontLightAndBackgrounds() {
		BookReadAct reader = start(BookReadAct.class, book1001());
		waitForChapter("10001");
		tapPage(reader, true);
		int page = begin();

		PopupWindow menu = openMenu(reader);
		Button mark = (Button) menu.getContentView().findViewById(R.id.marks);
		assertEquals("+书签", mark.getText().toString());
		mark.performClick();
		assertEquals("-书签", mark.getText().toString());
		// Cursor columns as used here: 1 is the book name, 2 the chapter path, 3 the begin offset
		// and 4 the excerpt text.
		Cursor marks = new DbHelper(reader).select();
		assertEquals(1, marks.getCount());
		marks.moveToFirst();
		assertEquals(NAME, marks.getString(1));
		assertEquals(page, marks.getInt(3));
		assertTrue(marks.getString(4).length() > 0);
		// A second click on the same page removes that bookmark and flips the label back.
		mark.performClick();
		assertEquals("+书签", mark.getText().toString());
		assertEquals(0, new DbHelper(reader).select().getCount());

		SeekBar light = (SeekBar) menu.getContentView().findViewById(R.id.sb_light);
		// Progress 30 gives a window brightness of 0.3, so the bar maps 0–100 onto 0–1.
		light.setProgress(30);
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		((RadioButton) menu.getContentView().findViewById(R.id.rbtn_4)).setChecked(true);
		// Choosing rbtn_4 stores background 3 with white text, and rbtn_1 stores background 1 with
		// black text.
		assertEquals(3, prefs("config").getInt("imageid", 0));
		assertEquals(Color.WHITE, prefs("config").getInt("color", 0));
		((RadioButton) menu.getContentView().findViewById(R.id.rbtn_1)).setChecked(true);
		assertEquals(1, prefs("config").getInt("imageid", 0));
		assertEquals(Color.BLACK, prefs("config").getInt("color", 0));

		// The offset of the next page at the default font size is measured first, then the reader
		// goes back so the size change happens on the original page.
		tapPage(reader, true);
		int nextAtDefaultSize = begin();
		tapPage(reader, false);
		SeekBar font = (SeekBar) menu.getContentView().findViewById(R.id.sb_fonts);
		// Changing the size re-lays out from the current begin offset instead of jumping. The next
		// page then starts further in because smaller type fits more text on a page.
		font.setProgress(5);
		assertEquals("re-paged from the same place", page, begin());
		tapPage(reader, true);
		assertTrue("smaller type holds more", begin() > nextAtDefaultSize);
	}

	private static PopupWindow openMenu(BookReadAct reader) {
		// Touches down at the horizontal middle of the content's first child, 200 px from the top.
		// The menu that opens is fetched as the latest popup from the application shadow.
		View page = ((android.view.ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		float x = reader.getResources().getDisplayMetrics().widthPixels / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 200, 0));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	@Test
	public void shakeCyclesTheBackground() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer has to exist before the reader starts, or the reader has no sensor to
		// listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Background 2 is stored first, so one shake is expected to advance it to 3 with white
		// text.
		prefs("config").edit().putInt("imageid", 2).commit();
		BookReadAct reader = start(BookReadAct.class, book1001());
		waitForChapter("10001");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 25f, 0f, 9.8f }).build());
		idle();
		assertEquals(3, prefs("config").getInt("imageid", 0));
		assertEquals(Color.WHITE, prefs("config").getInt("color", 0));
	}

	@Test
	public void localBookResumesWhereItWasLeft() throws Exception {
		File txt = new File(SDCARD.toFile(), "山居.txt");
		// 40 GBK-encoded lines ending in CRLF make a local file longer than one page.
		try (FileOutputStream out = new FileOutputStream(txt)) {
			for (int i = 0; i < 40; i++)
				out.write(("第" + i + "段：雪落在松针上，山里静得只听见风声。\r\n").getBytes("GBK"));
		}
		BookInfo book = new BookInfo();
		// For a local book the id is the file path and the preference file is keyed by the file
		// name.
		book.setbookid(txt.getPath());
		book.setbookname("山居.txt");
		book.setbooktype("local");
		BookReadAct reader = start(BookReadAct.class, new Intent().putExtra("bookids", book));
		idle();
		tapPage(reader, true);
		tapPage(reader, true);
		// Default 0 here, so a value above 0 proves that two forward turns were saved.
		int left = prefs("山居.txtconfig").getInt("begin", 0);
		assertTrue(left > 0);
		start(BookReadAct.class, new Intent().putExtra("bookids", book));
		idle();
		assertEquals(left, prefs("山居.txtconfig").getInt("begin", 0));
		assertEquals(txt.getPath(), prefs("山居.txtconfig").getString("path", ""));
	}

	@Test
	public void contentsListTenAPageWithThePageBarAndOpenAChapter() throws Exception {
		// With 16 chapters added, the index fills pages of 10, 10 and 2 rows, so the page bar
		// reads "3".
		addChapters("1001", 16);
		ContentsAct contents = start(ContentsAct.class, book1001().putExtra("flag", "detail").putExtra("name", NAME));
		ListView chapters = (ListView) contents.findViewById(R.id.lv_contents);
		waitUntil("the contents", () -> chapters.getAdapter() != null);
		assertEquals(10, chapters.getAdapter().getCount());
		assertEquals("第一卷 初入汴梁", title(chapters, 0));
		assertEquals("3", ((TextView) contents.findViewById(R.id.pager_count)).getText().toString());
		// An adapter over an empty list must survive gotoPage and report no rows.
		ContentsAdapter none = new ContentsAdapter(contents, new ArrayList<Section>());
		none.gotoPage(1);
		assertEquals(0, none.getCount());

		click(contents, R.id.pager_next);
		assertEquals("追加章节7", title(chapters, 0));
		assertEquals(View.VISIBLE, contents.findViewById(R.id.pager_last).getVisibility());
		click(contents, R.id.pager_last);
		// The last page holds the remaining 2 rows, with "第五章 归途" as the final entry.
		assertEquals(2, chapters.getAdapter().getCount());
		assertEquals("第五章 归途", title(chapters, 1));
		click(contents, R.id.pager_prev);
		assertEquals(10, chapters.getAdapter().getCount());
		click(contents, R.id.pager_first);
		assertEquals("第一卷 初入汴梁", title(chapters, 0));

		click(contents, R.id.pager_turn);
		// Entering "3" jumps straight to the third page, whose first row is "第四章 相国寺的钟声".
		AlertDialog go = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) go.findViewById(R.id.et_page)).setText("3");
		go.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("第四章 相国寺的钟声", title(chapters, 0));
		click(contents, R.id.pager_turn);
		((EditText) go.findViewById(R.id.et_page)).setText("");
		go.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("第一卷 初入汴梁", title(chapters, 0));

		// Row 0 is a volume heading, so no activity starts. Row 3 starts the reader with
		// section_num 3, which opens chapter 10003.
		chapters.performItemClick(null, 0, 0);
		assertEquals("a volume heading does nothing", null, startedIntent(contents));
		chapters.performItemClick(null, 3, 3);
		Intent read = waitForStarted(contents, BookReadAct.class);
		assertEquals(3, read.getIntExtra("section_num", 0));
		start(BookReadAct.class, read);
		waitForChapter("10003");
	}

	private static String title(ListView chapters, int row) {
		return ((Section) chapters.getAdapter().getItem(row)).getId();
	}

	@Test
	public void contentsFromTheReaderReturnAChapterAndListThisBooksBookmarks() {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		String chapter1 = chapterFile("10001");
		// Two bookmarks belong to this book and one to another book. The newer one, inserted last,
		// is expected at the top of the list.
		db.insert(NAME, chapter1, 120, "较早的书签");
		db.insert("别的书", "/y/1", 5, "别的书的书签");
		db.insert(NAME, "/x/10002", 240, "较新的书签");
		BookReadAct reader = start(BookReadAct.class, book1001());
		waitForChapter("10001");
		PopupWindow menu = openMenu(reader);
		menu.getContentView().findViewById(R.id.contents).performClick();
		Intent toContents = waitForStarted(reader, ContentsAct.class);
		ContentsAct contents = start(ContentsAct.class, toContents);
		ListView chapters = (ListView) contents.findViewById(R.id.lv_contents);
		waitUntil("the contents", () -> chapters.getAdapter() != null);
		// In contents opened from the reader, row 2 is chapter 10002. The click finishes
		// ContentsAct with a result, which is handed back to the reader as result code 1.
		chapters.performItemClick(null, 2, 2);
		assertTrue(contents.isFinishing());
		shadowOf(reader).receiveResult(toContents, 1, shadowOf(contents).getResultIntent());
		waitForChapter("10002");

		ContentsAct marks = start(ContentsAct.class, toContents);
		((RadioButton) marks.findViewById(R.id.bookmark)).setChecked(true);
		ListView list = (ListView) marks.findViewById(R.id.lv_bookmarks);
		waitUntil("the bookmarks", () -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("较新的书签", markText(list, 0));
		// Returning true consumes the long press, so the row click does not also fire and jump.
		assertTrue("the long press is consumed, no jump", list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		// Deleting row 0 removes the newer bookmark and leaves the one at offset 120 in chapter
		// 10001.
		latestDialog().findViewById(R.id.del_one_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Clicking a bookmark returns RESULT_OK carrying its begin and path extras.
		list.performItemClick(null, 0, 0);
		Intent jump = shadowOf(marks).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(marks).getResultCode());
		assertEquals(120, jump.getIntExtra("begin", 0));
		assertEquals(chapter1, jump.getStringExtra("path"));

		ContentsAct again = start(ContentsAct.class, toContents);
		ListView left = (ListView) again.findViewById(R.id.lv_bookmarks);
		waitUntil("the bookmarks", () -> left.getAdapter() != null);
		assertEquals("the deleted one stays deleted", 1, left.getAdapter().getCount());
		left.getOnItemLongClickListener().onItemLongClick(left, null, 0, 0);
		// "Delete all" clears only this book's bookmarks; the other book's row stays in the table.
		latestDialog().findViewById(R.id.del_all_btn).performClick();
		assertEquals(0, left.getAdapter().getCount());
		Cursor rest = db.select();
		assertEquals("another book's bookmark stays", 1, rest.getCount());
		rest.moveToFirst();
		assertEquals("别的书", rest.getString(1));

		// Delivering the bookmark result moves the reader to section 1 at offset 120. The next
		// turn saves chapter1 as the path.
		shadowOf(reader).receiveResult(toContents, Activity.RESULT_OK, jump);
		assertEquals(1, section(NAME));
		tapPage(reader, true);
		assertEquals("the turn saves the bookmarked chapter", chapter1, path());
		openMenu(reader).getContentView().findViewById(R.id.marks).performClick();
		Cursor added = db.select();
		// The last row is the bookmark just added, and its path column must be the bookmarked
		// chapter.
		added.moveToLast();
		assertEquals(chapter1, added.getString(2));
	}

	private static String markText(ListView list, int row) {
		// Builds a row view through the adapter to read the text shown for that bookmark.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.bookmarktxt)).getText().toString();
	}

	@Test
	public void vipChapterNeedsALoginThenGoldAndShowsOnceBought() throws Exception {
		// Starting at section 3 means that paging off the end of chapter 10003 reaches the VIP
		// chapter 10004.
		prefs(NAME + "config").edit().putInt("section", 3).commit();
		BookReadAct reader = start(BookReadAct.class, book1001());
		waitForChapter("10003");
		pageThrough(reader);
		assertEquals("该章节需付费，请先登录！", toast());
		Intent toLogin = waitForStarted(reader, LoginAct.class);
		LoginAct login = start(LoginAct.class, toLogin);
		logIn(login, "reader", "reader123");
		// The login result is handed to the reader by hand. The reader then tries to buy and finds
		// too little gold.
		shadowOf(reader).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());

		waitForToast("金币不足，请先充值");
		AlertDialog recharge = (AlertDialog) latestDialog();
		assertTrue(recharge.isShowing());
		assertEquals("充值", ((TextView) recharge.findViewById(R.id.del_one_tv)).getText().toString());
		recharge.findViewById(R.id.del_one_btn).performClick();
		// The recharge dialog's button opens the payment screen for user id 101, the account just
		// logged in.
		assertEquals("101", waitForStarted(reader, AlixPay.class).getStringExtra("userid"));

		reader = start(BookReadAct.class, book1001());
		waitForChapter("10003");
		// The reader reopens on section 3 because the VIP chapter was never shown.
		assertEquals("reopens on the chapter shown", 3, section(NAME));
		// After this credit the next forward turn buys and opens 10004. Its GBK text is read from
		// the saved path, and the balance then reads 20.
		site("credit?userid=101&gold=30");
		tapPage(reader, true);
		waitForChapter("10004");
		assertEquals("购买成功", toast());
		String text = new String(Files.readAllBytes(new File(path()).toPath()), "GBK");
		assertTrue(text.length() > 100);
		JSONObject user = new JSONObject(new Httplogin().getJsonFromHttp("reader", com.valdelio.net.Md5.getMd5Value("reader123")));
		assertEquals("20", user.getString("jieqi_egold"));
	}

	@Test
	public void contentsSendAVipChapterToLoginOrBuyIt() throws Exception {
		ContentsAct contents = start(ContentsAct.class, book1001().putExtra("flag", "detail").putExtra("name", NAME));
		ListView chapters = (ListView) contents.findViewById(R.id.lv_contents);
		waitUntil("the contents", () -> chapters.getAdapter() != null);
		// Row 4 is the VIP chapter. Before login, clicking it only shows a toast and opens
		// LoginAct.
		chapters.performItemClick(null, 4, 4);
		assertEquals("请登录后再购买", toast());
		LoginAct login = start(LoginAct.class, waitForStarted(contents, LoginAct.class));
		logIn(login, "reader", "reader123");
		assertTrue(login.isFinishing());

		// Once logged in, the first click fails for lack of gold. After a credit of 10 the same
		// row starts the reader on href 10004, section 4.
		chapters.performItemClick(null, 4, 4);
		waitForToast("金币不足，请先充值");
		assertTrue(latestDialog().isShowing());
		site("credit?userid=101&gold=10");
		chapters.performItemClick(null, 4, 4);
		Intent read = waitForStarted(contents, BookReadAct.class);
		assertEquals("10004", read.getStringExtra("href"));
		assertEquals(4, read.getIntExtra("section_num", 0));
	}

	@Test
	public void pageFactoryCoversTheTextExactlyAndPagesBackToTheSameBegins() throws Exception {
		File file = new File(SDCARD.toFile(), "pages.txt");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 30; i++)
			text.append("第").append(i).append("段 ABC：江水向东流去，岸边的柳树在风里轻轻摇着。\r\n");
		// A final line with no trailing CRLF tests that the end of the file is still paged.
		text.append("\r\n最后一行");
		byte[] bytes = text.toString().getBytes("GBK");
		Files.write(file.toPath(), bytes);

		BookPageFactory pages = new BookPageFactory(320, 470, 30);
		pages.openbook(file.getPath(), 0);
		List<Integer> begins = new ArrayList<Integer>();
		while (true) {
			int begin = pages.getM_mbBufBegin();
			String first = pages.getFirstLoneWord();
			// Each page's first line must be the text that starts at its byte offset.
			assertTrue("page starts at its first line", new String(bytes, begin, bytes.length - begin, "GBK").startsWith(first));
			begins.add(begin);
			pages.nextPage();
			// The loop stops when nextPage on the last page sets the last-page flag. The offset
			// stays where it was, which the assertion after the loop checks.
			if (pages.islastPage())
				break;
			assertTrue(pages.getM_mbBufBegin() > begin);
		}
		assertEquals(0, begins.get(0).intValue());
		assertTrue(begins.size() > 3);
		assertEquals(begins.get(begins.size() - 1).intValue(), pages.getM_mbBufBegin());
		// Computing the last page's begin from the file alone must agree with paging forward. A
		// missing file gives -1.
		assertEquals(begins.get(begins.size() - 1).intValue(), pages.getLastPageBeginBuffer(file.getPath()));
		// Paging back must revisit exactly the offsets recorded going forward. Only one more step
		// back, at offset 0, sets the first-page flag.
		for (int i = begins.size() - 2; i >= 0; i--) {
			pages.prePage();
			assertFalse(pages.isfirstPage());
			assertEquals(begins.get(i).intValue(), pages.getM_mbBufBegin());
		}
		pages.prePage();
		assertTrue(pages.isfirstPage());
		assertEquals(0, pages.getM_mbBufBegin());
		// Moving forward clears both flags and returns to the second recorded offset. Changing the
		// font size keeps that offset.
		pages.nextPage();
		assertFalse(pages.isfirstPage());
		assertFalse(pages.islastPage());
		assertEquals(begins.get(1).intValue(), pages.getM_mbBufBegin());
		pages.setFontSize(20);
		assertEquals(begins.get(1).intValue(), pages.getM_mbBufBegin());
		assertEquals(-1, pages.getLastPageBeginBuffer(new File(SDCARD.toFile(), "missing.txt").getPath()));
	}

	@Test
	public void pullParserReadsItemAttributesByPositionAndMarksVip() throws Exception {
		// The second item lists its attributes in reverse order. Its id comes out as "第二章" and its
		// roll as "10", which shows that values are taken by position, not by name.
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><package><item a=\"第一卷\" b=\"v1\" c=\"x\" d=\"volume\"/>"
				+ "<item d=\"第二章\" c=\"2.txt\" b=\"y\" a=\"10\"/></package>";
		// The boolean marks every parsed section as VIP when true and none when false.
		List<Section> sections = new PullParseXml().pullParseXml(new ByteArrayInputStream(xml.getBytes("GBK")), true);
		assertEquals(2, sections.size());
		assertEquals("第一卷", sections.get(0).getId());
		assertEquals("v1", sections.get(0).getHref());
		assertEquals("volume", sections.get(0).getRoll());
		assertEquals("第二章", sections.get(1).getId());
		assertEquals("10", sections.get(1).getRoll());
		assertTrue(sections.get(0).getisVip() && sections.get(1).getisVip());
		assertFalse(new PullParseXml().pullParseXml(new ByteArrayInputStream(xml.getBytes("GBK")), false).get(0).getisVip());
	}
}
