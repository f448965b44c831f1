package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdelio.adapter.BookAdapter;
import com.valdelio.adapter.SearchBookAdapter;
import com.valdelio.data.AuthorInfo;
import com.valdelio.data.BookInfo;
import com.valdelio.data.DbHelper;
import com.valdelio.data.parser.IntroducePull;
import com.valdelio.net.HttpCreatBook;
import com.valdelio.ui.BookDetailAct;
import com.valdelio.ui.BookReadAct;
import com.valdelio.ui.CommentAct;
import com.valdelio.ui.ContentsAct;
import com.valdelio.ui.LoginAct;
import com.valdelio.ui.SameCityAuthorAct;
import com.valdelio.ui.ShowBookAct;
import com.valdelio.ui.StoreAct;
import com.valdelio.ui.TypeAct;
import com.valdelio.util.PreferenceHelper;
import com.valdelio.view.LinearLayoutListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Store, book detail, comments and same-city authors.
 */
public class StoreTest extends AppTest {

	@Test
	public void storeListsFinishedBooksPagesThemAndAddsToTheShelf() {
		StoreAct store = start(StoreAct.class);
		ListView list = (ListView) store.findViewById(R.id.lv_recommend);
		waitUntil("the finished books", () -> names(list).size() == 2);
		assertEquals(List.of("都市夜归人", "长安月下"), names(list));
		footer(list).performClick();
		waitUntil("the next page", () -> names(list).size() == 3);
		assertEquals("西湖边的咖啡馆", names(list).get(2));
		footer(list).performClick();
		waitForToast("没有更多了！");

		waitUntil("the ad", () -> store.findViewById(R.id.rl_ad).getVisibility() == View.VISIBLE);
		click(store, R.id.btn_ad);
		assertEquals(View.GONE, store.findViewById(R.id.rl_ad).getVisibility());

		list.performItemClick(null, 1, 1);
		assertEquals("1003", ((BookInfo) waitForStarted(store, BookDetailAct.class).getSerializableExtra("bookinfo")).getbookid());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("本书已添加到书架！", toast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("本书已存在书架！不必重复添加", toast());
		assertEquals(1, new DbHelper(store).selectBookList().getCount());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitForStarted(store, BookDetailAct.class);
	}

	@Test
	public void aRowReusedForABookWithoutACoverDropsTheEarlierCover() {
		BookInfo covered = new BookInfo();
		covered.setbookcover("http://img.reader.example/files/article/image/1/1001/1001s.jpg");
		List<BookInfo> books = List.of(covered, new BookInfo());
		Context context = RuntimeEnvironment.getApplication();
		for (BaseAdapter adapter : List.of(new BookAdapter(context, books), new SearchBookAdapter(context, books))) {
			View row = adapter.getView(0, null, null);
			ImageView cover = (ImageView) row.findViewById(R.id.iv_covor);
			BitmapDrawable loaded = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
			cover.setImageDrawable(loaded);
			adapter.getView(1, row, null);
			assertNotSame(adapter.getClass().getSimpleName(), loaded, cover.getDrawable());
		}
	}

	@Test
	public void searchListsHitsPagesThemAndSaysWhenThereAreNone() {
		StoreAct store = start(StoreAct.class);
		ListView list = (ListView) store.findViewById(R.id.lv_recommend);
		waitUntil("the finished books", () -> names(list).size() == 2);
		((RadioButton) store.findViewById(R.id.rb_search)).setChecked(true);
		assertEquals(View.VISIBLE, store.findViewById(R.id.rl_search_et).getVisibility());
		EditText keyword = (EditText) store.findViewById(R.id.search_et);

		click(store, R.id.search_btn);
		assertEquals("您输入的字符为空！", toast());
		keyword.setText("没有这本书");
		click(store, R.id.search_btn);
		waitForToast("没有找到相关书籍！");

		keyword.setText("江南烟雨");
		click(store, R.id.search_btn);
		waitUntil("the hits", () -> names(list).equals(List.of("长安月下", "西湖边的咖啡馆")));
		footer(list).performClick();
		waitUntil("the next page", () -> names(list).size() == 3);
		assertEquals("月下归舟", names(list).get(2));
		list.performItemClick(null, 2, 2);
		assertEquals("1005", ((BookInfo) waitForStarted(store, BookDetailAct.class).getSerializableExtra("bookinfo")).getbookid());

		store.findViewById(R.id.search_btn).performClick();
		((RadioButton) store.findViewById(R.id.rb_rank)).setChecked(true);
		waitUntil("the hits", () -> store.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertEquals("hits that arrive on the rank tab leave its list", List.of(), names(list));
		((RadioButton) store.findViewById(R.id.rb_search)).setChecked(true);
		assertEquals(List.of("长安月下", "西湖边的咖啡馆"), names(list));
	}

	@Test
	public void rankAndCategoryTabsOpenTheirLists() {
		StoreAct store = start(StoreAct.class);
		ListView list = (ListView) store.findViewById(R.id.lv_recommend);
		((RadioButton) store.findViewById(R.id.rb_rank)).setChecked(true);
		list.performItemClick(null, 0, 0);
		TypeAct rank = next(store, TypeAct.class);
		assertEquals("小说人气榜", ((TextView) rank.findViewById(R.id.tv_title)).getText().toString());
		ListView ranked = (ListView) rank.findViewById(R.id.lv_type);
		waitUntil("the rank", () -> names(ranked).size() == 9);
		assertEquals(List.of("时光旅人", "长安月下", "都市夜归人", "西湖边的咖啡馆", "月下归舟"), names(ranked).subList(0, 5));

		((RadioButton) store.findViewById(R.id.rb_type)).setChecked(true);
		list.performItemClick(null, 0, 0);
		TypeAct type = next(store, TypeAct.class);
		assertEquals("穿越时空", ((TextView) type.findViewById(R.id.tv_title)).getText().toString());
		ListView sorted = (ListView) type.findViewById(R.id.lv_type);
		waitUntil("the category", () -> names(sorted).size() == 2);
		footer(sorted).performClick();
		footer(sorted).performClick(); // while the page loads
		waitUntil("its next page", () -> names(sorted).size() == 3);
		assertEquals(List.of("时光旅人", "长安月下", "月下归舟"), names(sorted));
		footer(sorted).performClick();
		waitForToast("没有更多了！");
	}

	@Test
	public void detailShowsTheBookAndItsCommentsAndReadsIt() {
		BookDetailAct detail = start(BookDetailAct.class, detailIntent());
		waitUntil("the book's details", () -> text(detail, R.id.tv_title1).equals("时光旅人"));
		assertEquals("writer", text(detail, R.id.tv_author1));
		assertEquals("穿越时空", text(detail, R.id.tv_subject1));
		assertTrue(text(detail, R.id.tv_description1).startsWith("钟表铺学徒林晓"));
		LinearLayoutListView comments = (LinearLayoutListView) detail.findViewById(R.id.comment_lv);
		waitUntil("the comments", () -> comments.getChildCount() == 1);
		assertTrue(((TextView) comments.getChildAt(0).findViewById(R.id.info_tv)).getText().toString().startsWith("修钟的手艺"));

		click(detail, R.id.but_read);
		Intent contents = waitForStarted(detail, ContentsAct.class);
		assertEquals("detail", contents.getStringExtra("flag"));
		assertEquals("时光旅人", contents.getStringExtra("name"));
		assertEquals(1, new DbHelper(detail).selectBookList().getCount());

		prefs("时光旅人config").edit().putBoolean("hasread", true).commit();
		click(detail, R.id.but_read);
		waitForStarted(detail, BookReadAct.class);
		assertEquals("not added twice", 1, new DbHelper(detail).selectBookList().getCount());
	}

	@Test
	public void detailReadsABookWithAnEmptyDescription() throws Exception {
		String opf = "<?xml version=\"1.0\" encoding=\"GBK\"?><package><metadata><dc-metadata><dc:Title>空白</dc:Title>"
				+ "<dc:Creator>writer</dc:Creator><dc:Subject>穿越时空</dc:Subject><dc:Description></dc:Description></dc-metadata></metadata></package>";
		List<BookInfo> read = new IntroducePull().introducexml(new java.io.ByteArrayInputStream(opf.getBytes("GBK")));
		assertEquals(1, read.size());
		assertEquals("空白", read.get(0).getbookname());
		assertEquals("", read.get(0).getintroduce());
	}

	private static Intent detailIntent() {
		BookInfo book = new BookInfo();
		book.setbookid("1001");
		book.setbookname("时光旅人");
		book.setbookcover("http://img.reader.example/files/article/image/1001/1001s.jpg");
		return new Intent().putExtra("bookinfo", book);
	}

	@Test
	public void commentNeedsALoginThenPostsAndIsListed() {
		BookDetailAct detail = start(BookDetailAct.class, detailIntent());
		click(detail, R.id.btn_comment);
		assertEquals("您需要先登录才能评论！", toast());
		Intent toLogin = waitForStarted(detail, LoginAct.class);
		assertEquals("comment", toLogin.getStringExtra("flag"));
		LoginAct login = start(LoginAct.class, toLogin);
		logIn(login, "江南烟雨", "author123");
		assertTrue(login.isFinishing());
		shadowOf(detail).receiveResult(toLogin, Activity.RESULT_OK, null);

		click(detail, R.id.btn_comment);
		CommentAct comment = next(detail, CommentAct.class);
		((EditText) comment.findViewById(R.id.et_comment)).setText("第三章的夜市写得真热闹");
		click(comment, R.id.ok_btn);
		waitForToast("评论成功");
		assertTrue(comment.isFinishing());
		CommentAct blank = start(CommentAct.class, new Intent().putExtra("bookid", "1001"));
		click(blank, R.id.ok_btn);
		waitForToast("评论成功");

		LinearLayoutListView comments = (LinearLayoutListView) start(BookDetailAct.class, detailIntent()).findViewById(R.id.comment_lv);
		waitUntil("the comments", () -> comments.getChildCount() == 3);
		assertEquals(detail.getString(R.string.content_string), commentText(comments, 0));
		assertEquals("第三章的夜市写得真热闹", commentText(comments, 1));
		assertEquals("江南烟雨:", ((TextView) comments.getChildAt(1).findViewById(R.id.name_tv)).getText().toString());
	}

	@Test
	public void aChineseUserNameIsPostedWithTheComment() {
		logIn(start(LoginAct.class, new Intent().putExtra("flag", "contents")), "江南烟雨", "author123");
		CommentAct comment = start(CommentAct.class, new Intent().putExtra("bookid", "1001"));
		((EditText) comment.findViewById(R.id.et_comment)).setText("好看");
		click(comment, R.id.ok_btn);
		waitForToast("评论成功");
		LinearLayoutListView comments = (LinearLayoutListView) start(BookDetailAct.class, detailIntent()).findViewById(R.id.comment_lv);
		waitUntil("the comments", () -> comments.getChildCount() == 2);
		assertEquals("江南烟雨:", ((TextView) comments.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
	}

	@Test
	public void loginElsewhereLetsTheDetailPageCommentDirectly() {
		LoginAct login = start(LoginAct.class, new Intent().putExtra("flag", "contents"));
		logIn(login, "reader", "reader123");
		BookDetailAct detail = start(BookDetailAct.class, detailIntent());
		click(detail, R.id.btn_comment);
		next(detail, CommentAct.class);
	}

	private static String commentText(LinearLayoutListView comments, int row) {
		return ((TextView) comments.getChildAt(row).findViewById(R.id.info_tv)).getText().toString();
	}

	@Test
	public void sameCityAuthorsFollowTheLocationReloadOnAShakeAndShowTheirBooks() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		SameCityAuthorAct authors = start(SameCityAuthorAct.class);
		ListView list = (ListView) authors.findViewById(R.id.lv_recommend);
		waitUntil("the authors of 广州", () -> authorNames(list).size() == 2);
		assertEquals(List.of("writer", "岭南客"), authorNames(list));

		ListAdapter before = list.getAdapter();
		shake(sensors, 12f);
		idle();
		assertSame("below the sensitivity", before, list.getAdapter());
		SameCityAuthorAct shaken = start(SameCityAuthorAct.class);
		ListView shakenList = (ListView) shaken.findViewById(R.id.lv_recommend);
		waitUntil("the authors", () -> authorNames(shakenList).size() == 2);
		ListAdapter first = shakenList.getAdapter();
		shake(sensors, 20f);
		waitUntil("a reload", () -> shakenList.getAdapter() != first);
		ListAdapter second = shakenList.getAdapter();
		footer(shakenList).performClick();
		waitUntil("a reload from the footer", () -> shakenList.getAdapter() != second);

		list.performItemClick(null, 0, 0);
		ShowBookAct books = next(authors, ShowBookAct.class);
		ListView bookList = (ListView) books.findViewById(R.id.lv_search);
		waitUntil("the author's books", () -> names(bookList).size() == 2);
		assertEquals(List.of("时光旅人", "都市夜归人"), names(bookList));
		footer(bookList).performClick();
		waitUntil("the empty page", () -> footer(bookList).findViewById(R.id.more_tv).getVisibility() == View.VISIBLE);
		new HttpCreatBook().getJsonFromHttp("102", "", "山城雾", "0", "1");
		footer(bookList).performClick();
		waitUntil("that page again", () -> names(bookList).size() == 3);
		list.performItemClick(null, 1, 1);
		next(authors, ShowBookAct.class);
		waitForToast("非常遗憾！没有找到Ta的书！");
	}

	@Test
	public void aFailedShakeKeepsTheRowsAndALaterShakeReloads() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		SameCityAuthorAct authors = start(SameCityAuthorAct.class);
		ListView list = (ListView) authors.findViewById(R.id.lv_recommend);
		waitUntil("the authors of 广州", () -> authorNames(list).size() == 2);
		site("city?userid=102&city=");
		site("city?userid=104&city=");
		shake(sensors, 20f);
		waitForToast("无法加载数据！");
		list.performItemClick(null, 0, 0);
		assertEquals("102", startedIntent(authors).getStringExtra("id"));

		site("reset");
		ListAdapter shown = list.getAdapter();
		Thread.sleep(1600); // shakes less than 1.5 s apart count as one
		shake(sensors, 20f);
		waitUntil("a reload", () -> list.getAdapter() != shown);
	}

	@Test
	public void aFailedFirstLocationWaitsForTheNextOne() {
		System.setProperty("baidu.location.firsttype", "63");
		try {
			ListView list = (ListView) start(SameCityAuthorAct.class).findViewById(R.id.lv_recommend);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			waitUntil("the authors of 广州", () -> authorNames(list).size() == 2);
		} finally {
			System.clearProperty("baidu.location.firsttype");
		}
	}

	@Test
	public void shakeSensitivityComesFromTheSettings() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		PreferenceHelper.setSensitivity(RuntimeEnvironment.getApplication(), 22);
		ListView list = (ListView) start(SameCityAuthorAct.class).findViewById(R.id.lv_recommend);
		waitUntil("the authors", () -> authorNames(list).size() == 2);
		ListAdapter before = list.getAdapter();
		shake(sensors, 20f);
		idle();
		assertSame(before, list.getAdapter());
	}

	private static void shake(SensorManager sensors, float strength) {
		SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { strength, 0f, 9.8f }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null)
			return names;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof BookInfo)
				names.add(((BookInfo) adapter.getItem(i)).getbookname());
		}
		return names;
	}

	private static List<String> authorNames(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof AuthorInfo)
				names.add(((AuthorInfo) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** The "more" row at the end of a list. */
	static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
