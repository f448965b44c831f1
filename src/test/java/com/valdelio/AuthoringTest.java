/*
 * Drives the authoring screens end to end under Robolectric: logging in as the seeded writer,
 * listing works, adding volumes and chapters, publishing local chapters, handling drafts and
 * creating a new book. Each test starts a screen, waits for the intent it launches, then starts
 * the next screen with that intent. Where a screen's result matters, the test hands the result
 * back itself. Published work is checked by reading the book's index back through HttpDownloadBook
 * after its cached copies are deleted. Files under WRITE stand for the chapters and drafts kept on
 * the device.
 */
package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelio.data.Section;
import com.valdelio.net.HttpDownloadBook;
import com.valdelio.net.HttpManage;
import com.valdelio.ui.CreateBookAct;
import com.valdelio.ui.DraftsAct;
import com.valdelio.ui.ListAct;
import com.valdelio.ui.LoginAct;
import com.valdelio.ui.ManageCenter;
import com.valdelio.ui.ManageTab;
import com.valdelio.ui.TypeAct;
import com.valdelio.ui.UserInfoAct;
import com.valdelio.ui.WriteAdd;
import com.valdelio.ui.WriteRoll;
import com.valdelio.ui.WriteText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Authoring: works management, volumes, chapters, drafts and new books.
 */
public class AuthoringTest extends AppTest {
	/**
	 * Root of the writing folder on the test card: chapters live under txt/<bookid>/<title>.txt
	 * and drafts under txt/drafts, as the tests below assert.
	 */
	private static final File WRITE = new File(SDCARD.toFile(), "ValdeLio/write");

	/** 个人中心 -> 写书 -> 作品管理 or VIP作品管理, logged in as the seeded author. */
	private static ManageCenter works(boolean vip) {
		// The user centre first sends a logged-out user to the login screen. That intent is
		// started and the seeded writer logs in. The OK result is then handed back, so the centre
		// counts the user as logged in before the write button is pressed.
		UserInfoAct centre = start(UserInfoAct.class);
		click(centre, R.id.but_cancle);
		Intent toLogin = waitForStarted(centre, LoginAct.class);
		logIn(start(LoginAct.class, toLogin), "writer", "writer123");
		shadowOf(centre).receiveResult(toLogin, Activity.RESULT_OK, null);
		click(centre, R.id.but_write);
		// The write button opens a two-button dialog; del_all_btn leads to VIP works management
		// and del_one_btn to ordinary works management, as the vip flag selects.
		latestDialog().findViewById(vip ? R.id.del_all_btn : R.id.del_one_btn).performClick();
		return start(ManageCenter.class, waitForStarted(centre, ManageCenter.class));
	}

	/**
	 * Each row is built afresh from the adapter (null convertView), so names are read even for
	 * rows that were never laid out on screen.
	 */
	private static List<String> bookNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_bookname)).getText().toString());
		return names;
	}

	private static List<String> chapters(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The adapter is null until the tab has loaded its list, so the loop returns an empty list
		// instead of throwing; polling callers in waitUntil rely on this.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_oldname)).getText().toString());
		return titles;
	}

	/** The site's index of a book, as the reader fetches it. */
	private static List<String> siteIndex(String bookid) {
		// Removing both cached index files (the .xml and the v.xml) keeps a copy left by an
		// earlier call from hiding chapters published since.
		new File(SDCARD.toFile(), "ValdeLio/online/" + bookid + "/" + bookid + ".xml").delete();
		new File(SDCARD.toFile(), "ValdeLio/online/" + bookid + "/" + bookid + "v.xml").delete();
		List<String> titles = new ArrayList<String>();
		for (Section section : new HttpDownloadBook(bookid).parseContentsFile())
			titles.add(section.getId() + (section.getisVip() ? "(VIP)" : ""));
		return titles;
	}

	@Test
	public void worksManagementListsTheAuthorsBooksAndTheirSentAndLocalChapters() throws Exception {
		ManageCenter works = works(false);
		ListView books = (ListView) works.findViewById(R.id.lv_booklist);
		assertEquals(List.of("时光旅人", "都市夜归人"), bookNames(books));

		// A .txt file placed in the book's folder before the tab opens should show as an unsent
		// chapter, titled by its file name without .txt.
		new File(WRITE, "txt/1001").mkdirs();
		Files.write(new File(WRITE, "txt/1001/未发的一章.txt").toPath(), "还没写完".getBytes("UTF-8"));
		books.performItemClick(null, 0, 0);
		ManageTab tab = next(works, ManageTab.class);
		ListView sent = (ListView) tab.findViewById(R.id.lv_online);
		// The sent list fills asynchronously; its four rows are one volume header, prefixed 卷：,
		// and three chapters.
		waitUntil("the sent chapters", () -> chapters(sent).size() == 4);
		assertEquals(List.of("卷：第一卷 初入汴梁", "第一章 老座钟", "第二章 雨夜醒来", "第三章 州桥夜市"), chapters(sent));
		assertEquals(List.of("未发的一章"), chapters((ListView) tab.findViewById(R.id.lv_local)));
		assertEquals("时光旅人", ((TextView) tab.findViewById(R.id.tv_bookname)).getText().toString());

		// One more chapter is added on the site side; only the refresh button makes the tab
		// refetch, growing the list from 4 to 5 rows.
		addChapters("1001", 1);
		click(tab, R.id.but_refresh);
		waitUntil("the refreshed index", () -> chapters(sent).size() == 5);

		// The second book is marked finished, so opening it only toasts and the tab finishes at
		// once instead of allowing edits.
		books.performItemClick(null, 1, 1);
		ManageTab finished = next(works, ManageTab.class);
		assertEquals("此书已完结,不能操作", toast());
		assertTrue(finished.isFinishing());

		// VIP management lists only the book that has VIP chapters.
		ManageCenter vip = works(true);
		assertEquals(List.of("时光旅人"), bookNames((ListView) vip.findViewById(R.id.lv_booklist)));
	}

	/**
	 * Takes the book's real name and fullflag from the writer's list (user id 102), then starts
	 * ManageTab directly with a BookList extra, skipping the login and management screens.
	 */
	private static ManageTab openBook(String bookid, String obookid, String sign) throws Exception {
		String json = new HttpManage().getJsonFromHttp("http://read1.novel.example/api/wap/articlelist.php", "102");
		JSONObject book = null;
		// The loop ends when the matching articleid is found; an id that is not in the list runs
		// past the array's end, and getJSONObject then throws JSONException instead of looping
		// forever.
		for (int i = 0; book == null; i++) {
			JSONObject row = new JSONObject(json).getJSONArray("books").getJSONObject(i);
			if (row.getString("articleid").equals(bookid))
				book = row;
		}
		Intent intent = new Intent().putExtra("sign", sign).putExtra("id", new com.valdelio.data.BookList(bookid, obookid,
				book.getString("articlename"), book.getString("fullflag")));
		ManageTab tab = start(ManageTab.class, intent);
		ListView sent = (ListView) tab.findViewById(R.id.lv_online);
		// A non-null adapter means the tab's first index load has finished, so later clicks act on
		// a loaded list.
		waitUntil("the sent chapters", () -> sent.getAdapter() != null);
		return tab;
	}

	/** Hands a started screen's result back to the tab; shadowOf(tab) would take it for a TabActivity. */
	private static void receiveResult(ManageTab tab, Intent started, int code, Intent data) {
		((ShadowActivity) Shadow.extract(tab)).receiveResult(started, code, data);
	}

	/**
	 * Clicks a row of the newest AlertDialog's list, then idles so the choice's effects land
	 * before the caller goes on.
	 */
	private static void choose(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, item, item);
		idle();
	}

	private static List<String> choices() {
		List<String> choices = new ArrayList<String>();
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			choices.add(items.getItem(i).toString().trim());
		return choices;
	}

	/** Holds a finger on a list row past the long-press time, then lifts it. */
	private static void longPress(ListView list, int position) {
		// Letting 100 ms of looper time pass first gives the list time to lay out, so getChildAt
		// finds the row.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for one second of looper time passes the long-press timeout, so the list fires
		// its long-click handling rather than a plain click.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The UP event keeps the DOWN time as its down time, so both events belong to one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void newVolumeAndNewChapterArePublishedToTheSitesIndex() throws Exception {
		ManageTab tab = openBook("1001", "5001", "normal");
		// The create button offers a choice list: item 0 is a new volume and item 1 a new chapter.
		click(tab, R.id.btn_create);
		assertEquals("新建分卷", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		choose(0);
		WriteRoll roll = next(tab, WriteRoll.class);
		((EditText) roll.findViewById(R.id.et_roll)).setText("第二卷 归途");
		click(roll, R.id.btn_sure);
		waitForToast("分卷创建成功");
		// The new volume shows only after a refresh refetches the index.
		click(tab, R.id.but_refresh);
		ListView sent = (ListView) tab.findViewById(R.id.lv_online);
		waitUntil("the new volume", () -> chapters(sent).contains("卷：第二卷 归途"));

		click(tab, R.id.btn_create);
		choose(1);
		Intent write = waitForStarted(tab, WriteText.class);
		assertEquals("write_new", write.getStringExtra("flag"));
		WriteText text = start(WriteText.class, write);
		((EditText) text.findViewById(R.id.et_sechead)).setText("第六章 夜航船");
		((EditText) text.findViewById(R.id.et_content)).setText("船在夜里慢慢地走。");
		// The count is 9 because the body has nine characters, the final full stop included.
		assertEquals("已写字数：9", ((TextView) text.findViewById(R.id.tv_count)).getText().toString());
		click(text, R.id.but_save);
		// Saving writes the body as UTF-8 to a file named after the heading in the book's folder.
		File file = new File(WRITE, "txt/1001/第六章 夜航船.txt");
		assertEquals("船在夜里慢慢地走。", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		click(text, R.id.but_send);
		AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
		// Send offers the places to publish: item 0 the text section, item 1 the first volume,
		// item 2 the new volume, each indented by three spaces.
		assertEquals("   卷：第二卷 归途", where.getListView().getAdapter().getItem(2));
		choose(2);
		waitForToast("发表成功");
		// After a successful send the local file is removed and the editor sets result 30. The
		// test hands that result to the tab, which reloads its sent list.
		assertFalse("the local file is gone", file.exists());
		assertEquals(30, shadowOf(text).getResultCode());
		receiveResult(tab, write, 30, null);
		waitUntil("the sent list with the new chapter", () -> chapters(sent).contains("第六章 夜航船"));
		// Choice 1 is the first volume, so both notes land at that volume's end: after its third
		// chapter and before the second volume.
		sendFromEditor(tab, "补记一", 1);
		sendFromEditor(tab, "补记二", 1);
		List<String> index = siteIndex("1001");
		// The VIP chapters come after every free entry, including the new volume and its chapter.
		assertEquals(List.of("第一卷 初入汴梁", "第一章 老座钟", "第二章 雨夜醒来", "第三章 州桥夜市", "补记一", "补记二", "第二卷 归途",
				"第六章 夜航船", "第四章 相国寺的钟声(VIP)", "第五章 归途(VIP)"), index);
	}

	@Test
	public void aFailedVolumePostClosesItsProgressAndShowsNoEarlierReply() throws Exception {
		// WriteRoll is started directly with only a book id, so the first post succeeds before the
		// failure is switched on.
		WriteRoll roll = start(WriteRoll.class, new Intent().putExtra("bookid", "1001"));
		((EditText) roll.findViewById(R.id.et_roll)).setText("第二卷 归途");
		click(roll, R.id.btn_sure);
		waitForToast("分卷创建成功");
		// From here the site fails the volume-edit call, so the second post must end in the
		// connection-error toast.
		site("fail?path=/api/wap/volumeedit.php");
		// Toasts are cleared so the check sees only the failed post's reply, not the earlier
		// success toast.
		ShadowToast.reset();
		((EditText) roll.findViewById(R.id.et_roll)).setText("第三卷 远行");
		click(roll, R.id.btn_sure);
		waitUntil("the failed post's reply", () -> toast() != null);
		assertEquals("无法连接服务器！", toast());
		// The progress dialog must be closed after the failure instead of staying up.
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void theEditorOffersTextWhenTheBooksIndexWasNeverFetched() {
		WriteText text = start(WriteText.class, new Intent().putExtra("flag", "write_new").putExtra("bookid", "1001")
				.putExtra("sign", "normal"));
		((EditText) text.findViewById(R.id.et_sechead)).setText("第六章 夜航船");
		((EditText) text.findViewById(R.id.et_content)).setText("船在夜里慢慢地走。");
		// No index of book 1001 has been fetched in this test, so the send dialog can only offer
		// the text section.
		click(text, R.id.but_send);
		ListAdapter where = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals(1, where.getCount());
		assertEquals("   正文", where.getItem(0));
	}

	@Test
	public void anEditorStartedWithoutASignPublishesAsText() throws Exception {
		// Opening the book once fetches its index, so the editor started next without a sign has
		// volumes to offer as well.
		openBook("1001", "5001", "normal");
		WriteText text = start(WriteText.class, new Intent().putExtra("flag", "write_new").putExtra("bookid", "1001"));
		((EditText) text.findViewById(R.id.et_sechead)).setText("补记一");
		((EditText) text.findViewById(R.id.et_content)).setText("补记一的正文");
		click(text, R.id.but_send);
		// Choice 0 is the text section, which goes before the first volume, so the note becomes
		// the index's first entry.
		choose(0);
		waitForToast("发表成功");
		assertEquals("补记一", siteIndex("1001").get(0));
	}

	@Test
	public void aChapterIsPublishedOnADeviceWithoutMobileRadio() throws Exception {
		ManageTab tab = openBook("1001", "5001", "normal");
		org.robolectric.shadows.ShadowConnectivityManager network = shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		// The mobile entry is removed entirely while Wi-Fi stays connected; sending must still
		// work when no mobile network info exists.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		sendFromEditor(tab, "补记一", 0);
		assertEquals("补记一", siteIndex("1001").get(0));
	}

	/** Writes a chapter in the editor that the tab opens, sends it to the chosen place and hands the result back. */
	private static void sendFromEditor(ManageTab tab, String title, int choice) {
		// Choice 1 of the create list opens the editor for a new chapter.
		click(tab, R.id.btn_create);
		choose(1);
		Intent write = waitForStarted(tab, WriteText.class);
		WriteText text = start(WriteText.class, write);
		((EditText) text.findViewById(R.id.et_sechead)).setText(title);
		((EditText) text.findViewById(R.id.et_content)).setText(title + "的正文");
		click(text, R.id.but_send);
		// Toasts are reset only after the send dialog opens, so waitForToast sees this send's
		// reply rather than an earlier one.
		ShadowToast.reset();
		choose(choice);
		waitForToast("发表成功");
		// Whatever result code the editor set is forwarded, so the tab reloads as it would after a
		// real return.
		receiveResult(tab, write, shadowOf(text).getResultCode(), null);
		idle();
	}

	@Test
	public void localChaptersAreDeletedAnnotatedAndPublishedAsTextOrIntoAVolume() throws Exception {
		File folder = new File(WRITE, "txt/1001");
		folder.mkdirs();
		for (String title : new String[] { "甲章", "乙章", "丙章" })
			Files.write(new File(folder, title + ".txt").toPath(), (title + "的正文").getBytes("UTF-8"));
		ManageTab tab = openBook("1001", "5001", "normal");
		ListView local = (ListView) tab.findViewById(R.id.lv_local);
		List<String> titles = chapters(local);
		assertEquals(3, titles.size());

		// The long-click listener is called directly with a null view. Its menu offers delete, an
		// author's note, the text section and then each known volume.
		local.getOnItemLongClickListener().onItemLongClick(local, null, titles.indexOf("甲章"), 0);
		List<String> choices = new ArrayList<String>();
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			choices.add(items.getItem(i).toString().trim());
		assertEquals(List.of("删除", "我有话要说", "正文", "卷：第一卷 初入汴梁"), choices);
		choose(0);
		assertEquals("已删除", toast());
		assertFalse(new File(folder, "甲章.txt").exists());

		// Positions are looked up again after each change, because removing a file can reorder the
		// local list.
		local.getOnItemLongClickListener().onItemLongClick(local, null, chapters(local).indexOf("乙章"), 0);
		// Choice 1 opens WriteAdd. The saved note comes back with result 40 and its intent, and is
		// meant to travel with this chapter's next upload.
		choose(1);
		Intent toAdd = waitForStarted(tab, WriteAdd.class);
		WriteAdd add = start(WriteAdd.class, toAdd);
		((EditText) add.findViewById(R.id.et_content)).setText("感谢大家的支持");
		click(add, R.id.but_save);
		receiveResult(tab, toAdd, 40, shadowOf(add).getResultIntent());

		// Choice 2 publishes 乙章 as text, before the first volume.
		local.getOnItemLongClickListener().onItemLongClick(local, null, chapters(local).indexOf("乙章"), 0);
		choose(2);
		waitForToast("发表成功");
		ListView sent = (ListView) tab.findViewById(R.id.lv_online);
		waitUntil("the refreshed index", () -> chapters(sent).contains("乙章"));
		local.getOnItemLongClickListener().onItemLongClick(local, null, chapters(local).indexOf("丙章"), 0);
		ShadowToast.reset();
		// Choice 3 is the first volume, so 丙章 is appended at that volume's end.
		choose(3);
		waitForToast("发表成功");
		// Each published chapter's local file is removed, so nothing is left in the local list.
		assertEquals(List.of(), chapters(local));
		List<String> index = siteIndex("1001");
		assertEquals("正文 goes before the first volume", "乙章", index.get(0));
		// The first volume is followed by two VIP chapters, which puts its last free chapter third
		// from the end.
		assertEquals("a volume's chapter goes at its end", "丙章", index.get(index.size() - 3));
		// Both uploads' files are read back from the site as GBK. The note was sent only with the
		// first, and the second holds just its own text.
		String text = new String(new java.net.URL("http://read1.reader.example/files/article/txt/4/1/0/0/1/1001/10010")
				.openStream().readAllBytes(), "GBK");
		assertTrue("the note goes with the upload", text.startsWith("乙章的正文") && text.contains("感谢大家的支持"));
		String next = new String(new java.net.URL("http://read1.reader.example/files/article/txt/4/1/0/0/1/1001/10011")
				.openStream().readAllBytes(), "GBK");
		assertEquals("and with that upload only", "丙章的正文", next);
	}

	@Test
	public void aFailedUploadAfterASentOneKeepsTheLocalChapter() throws Exception {
		File folder = new File(WRITE, "txt/1001");
		folder.mkdirs();
		for (String title : new String[] { "甲章", "乙章" })
			Files.write(new File(folder, title + ".txt").toPath(), (title + "的正文").getBytes("UTF-8"));
		ManageTab tab = openBook("1001", "5001", "normal");
		ListView local = (ListView) tab.findViewById(R.id.lv_local);
		local.getOnItemLongClickListener().onItemLongClick(local, null, chapters(local).indexOf("甲章"), 0);
		choose(2);
		waitForToast("发表成功");
		waitUntil("the refreshed index", () -> chapters((ListView) tab.findViewById(R.id.lv_online)).contains("甲章"));
		// Only the chapter-edit call fails from here on; the first upload has already gone
		// through.
		site("fail?path=/api/wap/chapteredit.php");
		ShadowToast.reset();
		local.getOnItemLongClickListener().onItemLongClick(local, null, chapters(local).indexOf("乙章"), 0);
		choose(2);
		waitUntil("the failed upload's reply", () -> toast() != null);
		assertEquals("无法连接服务器！", toast());
		// The failed chapter keeps its file and stays listed, while the chapter that was sent is
		// gone from the list.
		assertTrue(new File(folder, "乙章.txt").exists());
		assertEquals(List.of("乙章"), chapters(local));
	}

	@Test
	public void aLocalChapterOffersItsChoicesOfflineAndALongPressOpensNoEditor() throws Exception {
		new File(WRITE, "txt/1001").mkdirs();
		Files.write(new File(WRITE, "txt/1001/甲章.txt").toPath(), "甲章的正文".getBytes("UTF-8"));
		ConnectivityManager network = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile entries are cleared on the application's ConnectivityManager, so
		// the tab opens with no network at all.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The BookList is built by hand, since no book list can be fetched offline.
		ManageTab tab = start(ManageTab.class, new Intent().putExtra("sign", "normal")
				.putExtra("id", new com.valdelio.data.BookList("1001", "5001", "", "0")));
		assertEquals("无网络，请检查网络情况", toast());
		// Tab 1 is shown so the local list is laid out and a real touch can reach its first row.
		tab.getTabHost().setCurrentTab(1);
		longPress((ListView) tab.findViewById(R.id.lv_local), 0);
		// Offline no volumes are known, so the menu ends at the text section.
		assertEquals(List.of("删除", "我有话要说", "正文"), choices());
		// A real long press must not also fire the item click that would open an editor.
		assertNull("the long press opens no editor", startedIntent(tab));
	}

	@Test
	public void vipBookPublishesThroughTheVipUpload() throws Exception {
		ManageTab tab = openBook("1001", "5001", "vip");
		ListView sent = (ListView) tab.findViewById(R.id.lv_online);
		// With sign vip the sent list holds only the VIP chapters.
		assertEquals(List.of("第四章 相国寺的钟声", "第五章 归途"), chapters(sent));
		// For a VIP book the create button opens the editor straight away, with no
		// volume-or-chapter choice.
		click(tab, R.id.btn_create);
		WriteText text = start(WriteText.class, waitForStarted(tab, WriteText.class));
		((EditText) text.findViewById(R.id.et_sechead)).setText("第六章 重逢");
		((EditText) text.findViewById(R.id.et_content)).setText("汴河边的钟声又响了。");
		click(text, R.id.but_send);
		choose(0);
		waitForToast("发表成功");
		// The editor returns 50 here, where an ordinary send returned 30.
		assertEquals(50, shadowOf(text).getResultCode());
		// Six entries come first (the volume header, three free chapters and two VIP chapters), so
		// the new VIP chapter sits at position 6.
		assertEquals("第六章 重逢(VIP)", siteIndex("1001").get(6));
	}

	@Test
	public void draftsAreSavedListedOpenedImportedAndDeleted() throws Exception {
		// The controller lets the drafts screen be paused and stopped while the editor is in
		// front, then restarted, as in real navigation.
		org.robolectric.android.controller.ActivityController<DraftsAct> box = launch(DraftsAct.class, null);
		DraftsAct drafts = box.get();
		idle();
		// The tip is visible because no draft exists yet.
		assertEquals(android.view.View.VISIBLE, drafts.findViewById(R.id.tv_tip).getVisibility());
		click(drafts, R.id.btn_write);
		box.pause().stop();
		WriteText draft = start(WriteText.class, waitForStarted(drafts, WriteText.class));
		((EditText) draft.findViewById(R.id.et_content)).setText("开头的几句话");
		// Saving with an empty heading is refused and writes no file.
		click(draft, R.id.but_save);
		assertEquals("标题为空,未能保存", toast());
		((EditText) draft.findViewById(R.id.et_sechead)).setText("灵感");
		click(draft, R.id.but_save);
		assertEquals("已保存", toast());
		File file = new File(WRITE, "txt/drafts/灵感.txt");
		assertEquals("开头的几句话", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// Restarting the drafts screen reloads its list from the drafts folder.
		box.restart().resume();
		ListView list = (ListView) drafts.findViewById(R.id.listview);
		idle();
		assertEquals(1, list.getAdapter().getCount());
		// Adapter items are maps that hold the draft's name under the key Name.
		assertEquals("灵感", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("Name"));
		// Opening a draft starts the editor filled with the saved body.
		list.performItemClick(null, 0, 0);
		WriteText open = start(WriteText.class, waitForStarted(drafts, WriteText.class));
		assertEquals("开头的几句话", ((EditText) open.findViewById(R.id.et_content)).getText().toString());
		((EditText) open.findViewById(R.id.et_content)).setText("开头的几句话，又添了一句");
		click(open, R.id.but_save);
		assertEquals("开头的几句话，又添了一句", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// The drafts button of a chapter editor lists the drafts; choice 0 fills both heading and
		// body from that draft.
		WriteText chapter = start(WriteText.class, new Intent().putExtra("flag", "write_new").putExtra("bookid", "1001")
				.putExtra("sign", "normal"));
		click(chapter, R.id.but_drafts);
		choose(0);
		assertEquals("灵感", ((EditText) chapter.findViewById(R.id.et_sechead)).getText().toString());
		assertEquals("开头的几句话，又添了一句", ((EditText) chapter.findViewById(R.id.et_content)).getText().toString());

		// Long-press menu item 1 deletes the draft, and the list empties without a restart.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		choose(1);
		assertEquals("已删除！", toast());
		assertFalse(file.exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aDraftInASubfolderIsLongPressedAndDeleted() throws Exception {
		// A draft nested one folder deeper still appears in the list at row 0 and can be deleted.
		File file = new File(WRITE, "txt/drafts/旧稿/残篇.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "半页纸".getBytes("UTF-8"));
		DraftsAct drafts = start(DraftsAct.class);
		idle();
		longPress((ListView) drafts.findViewById(R.id.listview), 0);
		assertNull("the long press opens no editor", startedIntent(drafts));
		choose(1);
		assertEquals("已删除！", toast());
		assertFalse(file.exists());
	}

	@Test
	public void anEditorStartedWithoutAFlagSavesADraft() throws Exception {
		// With no flag extra, the editor saves into the drafts folder.
		WriteText text = start(WriteText.class, new Intent());
		((EditText) text.findViewById(R.id.et_sechead)).setText("随记");
		((EditText) text.findViewById(R.id.et_content)).setText("窗外下雨了");
		click(text, R.id.but_save);
		assertEquals("已保存", toast());
		assertEquals("窗外下雨了", new String(Files.readAllBytes(new File(WRITE, "txt/drafts/随记.txt").toPath()), "UTF-8"));
	}

	@Test
	public void aNewBookIsCreatedInTheChosenCategoryAndListed() {
		ManageCenter works = works(false);
		click(works, R.id.btn_create);
		Intent toCreate = waitForStarted(works, CreateBookAct.class);
		// The management screen passes the logged-in writer's id to the create screen.
		assertEquals("102", toCreate.getStringExtra("userid"));
		CreateBookAct create = start(CreateBookAct.class, toCreate);
		((EditText) create.findViewById(R.id.et_bookname)).setText("江湖夜雨");
		// Confirming before a category is chosen is refused with a toast.
		click(create, R.id.btn_sure);
		assertEquals("请选择新书类别", toast());

		click(create, R.id.btn_type);
		// The type dialog's del_all_btn opens the 女生 category list.
		latestDialog().findViewById(R.id.del_all_btn).performClick();
		Intent toList = waitForStarted(create, ListAct.class);
		ListAct categories = start(ListAct.class, toList);
		assertEquals("女生", ((TextView) categories.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) categories.findViewById(R.id.listView1);
		// Row 4 is clicked with a built row view. The list's result intent is forwarded with code
		// 20 and sets the category text.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		shadowOf(create).receiveResult(toList, 20, shadowOf(categories).getResultIntent());
		assertEquals("女性>青春校园", ((TextView) create.findViewById(R.id.btn_type)).getText().toString());

		click(create, R.id.btn_sure);
		waitForToast("新书创建成功");
		// Back does not finish at once: the screen waits for the book list to reload, then
		// finishes with 40. That intent lets the management screen show the new book.
		create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("the back key waits for the reload", create.isFinishing());
		waitUntil("the reloaded list", () -> create.isFinishing());
		assertEquals(40, shadowOf(create).getResultCode());
		shadowOf(works).receiveResult(toCreate, 40, shadowOf(create).getResultIntent());
		assertEquals(List.of("时光旅人", "都市夜归人", "江湖夜雨"), bookNames((ListView) works.findViewById(R.id.lv_booklist)));

		// The new book also appears in the store's list for sort_id 4.
		TypeAct category = start(TypeAct.class, new Intent().putExtra("from", "type").putExtra("sort_id", "4"));
		ListView filed = (ListView) category.findViewById(R.id.lv_type);
		waitUntil("the store's 青春校园 list", () -> StoreTest.names(filed).equals(List.of("江湖夜雨")));
	}
}
