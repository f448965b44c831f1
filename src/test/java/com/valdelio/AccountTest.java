/*
 * Drives the account screens end to end against the stub book site: logging in and out through the
 * user centre, the centre's recommended-book batches, the reader-to-author application, and the
 * three top-up routes. Screens built by start are independent, so a result from one screen is
 * handed back to its caller by hand with receiveResult. Each test compares the exact Chinese
 * strings the screens and toasts show.
 */
package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelio.data.BookInfo;
import com.valdelio.data.UserInfo;
import com.valdelio.net.Httplogin;
import com.valdelio.net.Md5;
import com.valdelio.pay.AlixPay;
import com.valdelio.ui.ApplayAct;
import com.valdelio.ui.BookDetailAct;
import com.valdelio.ui.DraftsAct;
import com.valdelio.ui.LoginAct;
import com.valdelio.ui.ManageCenter;
import com.valdelio.ui.SmsPayAct;
import com.valdelio.ui.StateAct;
import com.valdelio.ui.UnicomPayAct;
import com.valdelio.ui.UnicomSendSmsAct;
import com.valdelio.ui.UserInfoAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * Login, the user centre, becoming an author and top-ups.
 */
public class AccountTest extends AppTest {

	/** Logs in from the user centre's 未登录 button, as the reader, with the given tick boxes. */
	private static UserInfoAct loggedInCentre(boolean remember, boolean auto) {
		UserInfoAct centre = start(UserInfoAct.class);
		assertEquals("未登录", text(centre, R.id.but_cancle));
		click(centre, R.id.but_cancle);
		// The intent the centre started is used twice: to build the login screen and to match the
		// result delivered back below.
		Intent toLogin = waitForStarted(centre, LoginAct.class);
		LoginAct login = start(LoginAct.class, toLogin);
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(remember);
		((CheckBox) login.findViewById(R.id.checkBox2)).setChecked(auto);
		logIn(login, "reader", "reader123");
		// A successful login must finish the screen with RESULT_OK; both are checked before the
		// result is passed on.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The centre's onActivityResult sees this as the reply to its own request because the same
		// intent is passed back.
		shadowOf(centre).receiveResult(toLogin, Activity.RESULT_OK, null);
		return centre;
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginAct login = start(LoginAct.class, new Intent().putExtra("flag", "userinfo"));
		// An empty tap is checked first, then a wrong password. Neither may finish the screen or
		// set the stored Load flag.
		click(login, R.id.btn_login);
		assertEquals("请输入账号或密码!", toast());
		logIn(login, "reader", "wrong");
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		assertFalse(prefs("userInfo").getBoolean("Load", false));
	}

	@Test
	public void loginFillsTheUserCentreAndAutoLoginRefreshAndLogoutWork() throws Exception {
		// Both boxes are ticked, so the later steps can check the automatic login and the
		// remembered box state.
		UserInfoAct centre = loggedInCentre(true, true);
		assertTrue(prefs("userInfo").getBoolean("Load", false));
		assertEquals("101", prefs("userInfo").getString("USER_ID", ""));
		// The stored raw reply is JSON, and its result field must read success.
		assertEquals("success", new JSONObject(prefs("userInfo").getString("result", "{}")).getString("result"));
		assertEquals("101", UserInfo.getInstance().getUserID());
		assertEquals("reader", text(centre, R.id.tv_nickname1));
		assertEquals("普通会员", text(centre, R.id.tv_group1));
		assertEquals("新手上路", text(centre, R.id.tv_honor1));
		assertEquals("0", text(centre, R.id.tv_score1));
		assertEquals("注销", text(centre, R.id.but_cancle));
		// After login the centre reloads its list. ll_loading turning GONE marks the end of the
		// reload, and the list must then hold exactly the first two books rather than four.
		waitUntil("the reloaded list", () -> centre.findViewById(R.id.ll_loading).getVisibility() == android.view.View.GONE);
		assertEquals("replaced, not added to", List.of("时光旅人", "都市夜归人"),
				StoreTest.names((ListView) centre.findViewById(R.id.lv_collect)));

		// This credits 15 gold on the site. The score changes from 0 to 15 only if the refresh
		// button fetches it.
		site("credit?userid=101&gold=15");
		click(centre, R.id.btn_refresh);
		waitUntil("the refreshed gold", () -> text(centre, R.id.tv_score1).equals("15"));

		// A new centre, with automatic login stored, must log in by itself without opening the
		// login screen.
		UserInfoAct next = start(UserInfoAct.class);
		waitUntil("the automatic login", () -> text(next, R.id.tv_nickname1).equals("reader"));
		assertEquals("注销", text(next, R.id.but_cancle));

		// Logging out turns the fields into dashes and switches off both Load and AUTO_ISCHECK, so
		// a centre started afterwards stays logged out.
		click(next, R.id.but_cancle);
		assertEquals("未登录", text(next, R.id.but_cancle));
		assertEquals("--", text(next, R.id.tv_nickname1));
		assertEquals("--", text(next, R.id.tv_score1));
		assertFalse(prefs("userInfo").getBoolean("Load", true));
		assertFalse(prefs("userInfo").getBoolean("AUTO_ISCHECK", true));
		assertEquals("not logged in again", "未登录", text(start(UserInfoAct.class), R.id.but_cancle));
		// The remember box keeps its ticked state across a logout. Logging in with it ticked
		// stores an MD5 password entry.
		LoginAct again = start(LoginAct.class, new Intent().putExtra("flag", "userinfo"));
		assertTrue("the remember box shows its stored state", ((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		logIn(again, "reader", "reader123");
		assertTrue(prefs("userInfo").contains("MD5PASSWORD"));
	}

	@Test
	public void userCentreListsRecommendationsTheAdDraftsAndBooks() {
		// Recommendations load without any login; each tap on tv_more replaces the list with the
		// next batch.
		UserInfoAct centre = start(UserInfoAct.class);
		ListView list = (ListView) centre.findViewById(R.id.lv_collect);
		waitUntil("the recommended books", () -> StoreTest.names(list).equals(List.of("时光旅人", "都市夜归人")));
		click(centre, R.id.tv_more);
		waitUntil("another batch", () -> StoreTest.names(list).equals(List.of("西湖边的咖啡馆", "北山来信")));
		waitUntil("the ad", () -> ((android.widget.ImageView) centre.findViewById(R.id.iv_ad)).getDrawable() != null);

		// Item 0 of the second batch must open the detail screen with book 1004.
		list.performItemClick(null, 0, 0);
		assertEquals("1004", ((BookInfo) waitForStarted(centre, BookDetailAct.class).getSerializableExtra("bookinfo")).getbookid());
		// These are the second to fourth more-taps. The site holds four batches of two, two, two
		// and one book, and the fourth tap wraps round to the first batch.
		for (List<String> batch : List.of(List.of("星港夜航", "云上游戏厅"), List.of("边城旧事"), List.of("时光旅人", "都市夜归人"))) {
			click(centre, R.id.tv_more);
			waitUntil("the batch " + batch, () -> StoreTest.names(list).equals(batch));
		}
		// Drafts opens without a login, while top-up refuses with a toast.
		click(centre, R.id.but_drafts);
		waitForStarted(centre, DraftsAct.class);
		click(centre, R.id.but_pay);
		assertEquals("您还未登录！不能使用该功能！", toast());
	}

	@Test
	public void moreEmptiesTheShownListUntilTheNextBatch() {
		UserInfoAct centre = start(UserInfoAct.class);
		ListView list = (ListView) centre.findViewById(R.id.lv_collect);
		waitUntil("the recommended books", () -> StoreTest.names(list).size() == 2);
		centre.findViewById(R.id.tv_more).performClick(); // the next batch has not come yet
		// This forces a layout pass on the list now, before the next batch arrives, and then
		// expects the list to hold no rows.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		assertEquals(0, list.getCount());
	}

	@Test
	public void aReaderAppliesToBecomeAnAuthorLogsInAgainAndManagesWorks() {
		UserInfoAct centre = loggedInCentre(false, false);
		// For a plain reader the write button offers the application; its first option opens the
		// rules screen.
		click(centre, R.id.but_write);
		assertEquals("申请作家", ((TextView) latestDialog().findViewById(R.id.del_one_tv)).getText().toString());
		latestDialog().findViewById(R.id.del_one_btn).performClick();
		StateAct rules = next(centre, StateAct.class);
		// Confirming without ticking the rules box is refused with a toast, and the screen stays.
		click(rules, R.id.btn_sure);
		assertEquals("申请作家须阅读并同意书香阁作家守则", toast());
		((CheckBox) rules.findViewById(R.id.checkBox1)).setChecked(true);
		click(rules, R.id.btn_sure);
		ApplayAct apply = next(rules, ApplayAct.class);
		// The user id reaches the application form through the intent extras.
		assertEquals("101", apply.getIntent().getStringExtra("userid"));
		((EditText) apply.findViewById(R.id.et_name)).setText("李明");
		((EditText) apply.findViewById(R.id.et_qq)).setText("12345678");
		((EditText) apply.findViewById(R.id.et_phone)).setText("13800138000");
		((EditText) apply.findViewById(R.id.et_username)).setText("明月");
		click(apply, R.id.btn_sure);
		// The success toast comes after the site replies, so the test waits for it before looking
		// for the re-login dialog.
		waitForToast("申请成功，请重新登录");
		Dialog again = latestDialog();
		assertEquals("重新登录", ((TextView) again.findViewById(R.id.del_one_tv)).getText().toString());
		again.findViewById(R.id.del_one_btn).performClick();
		LoginAct login = next(apply, LoginAct.class);
		logIn(login, "reader", "reader123");
		assertTrue("not left on the login screen", login.isFinishing());

		// A refresh loads the changed group. Only then does the write button offer the two
		// management options.
		click(centre, R.id.btn_refresh);
		waitUntil("the new group", () -> text(centre, R.id.tv_group1).equals("作家"));
		click(centre, R.id.but_write);
		assertEquals("作品管理", ((TextView) latestDialog().findViewById(R.id.del_one_tv)).getText().toString());
		assertEquals("VIP作品管理", ((TextView) latestDialog().findViewById(R.id.del_all_tv)).getText().toString());
		latestDialog().findViewById(R.id.del_one_btn).performClick();
		// The first option opens ManageCenter for normal works with the same user id.
		Intent works = waitForStarted(centre, ManageCenter.class);
		assertEquals("normal", works.getStringExtra("sign"));
		assertEquals("101", works.getStringExtra("userid"));
	}

	@Test
	public void applyingWorksOnWifiWithoutAMobileRadio() {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no mobile network info at all, only a connected wifi one; sending the
		// application must still succeed.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The form is opened directly with a user id, and only the name field is filled.
		ApplayAct apply = start(ApplayAct.class, new Intent().putExtra("userid", "101"));
		((EditText) apply.findViewById(R.id.et_name)).setText("李明");
		click(apply, R.id.btn_sure);
		waitForToast("申请成功，请重新登录");
	}

	@Test
	public void everyTopUpAnswersUnpaidAndTheGoldStaysTheSame() throws Exception {
		UserInfoAct centre = loggedInCentre(false, false);
		// In the top-up chooser, 0 is Alipay, 1 is SMS and 2 is the Unicom SMS flow; each choice
		// must start its matching screen.
		AlixPay alipay = start(AlixPay.class, topUp(centre, 0, AlixPay.class));
		assertEquals("101", alipay.getIntent().getStringExtra("userid"));
		((ListView) alipay.findViewById(R.id.ProductListView)).performItemClick(null, 0, 0);
		// The first product ends unpaid. Its toast arrives later, so the test waits for it.
		waitForToast("支付未完成");

		SmsPayAct sms = start(SmsPayAct.class, topUp(centre, 1, SmsPayAct.class));
		click(sms, R.id.m10);
		assertEquals("支付未完成，未扣费", toast());

		UnicomSendSmsAct unicom = start(UnicomSendSmsAct.class, topUp(centre, 2, UnicomSendSmsAct.class));
		click(unicom, R.id.btn_gopay);
		// The Unicom flow rejects an empty phone number before sending a code. It then passes the
		// amount to the payment screen, which shows it unchanged.
		assertEquals("手机号不能为空！", toast());
		((EditText) unicom.findViewById(R.id.et_phone)).setText("13800138000");
		click(unicom, R.id.btn_gopay);
		assertEquals("验证码已发送至13800138000", toast());
		Intent pay = waitForStarted(unicom, UnicomPayAct.class);
		assertEquals("5元", pay.getStringExtra("money"));
		UnicomPayAct unicomPay = start(UnicomPayAct.class, pay);
		assertEquals("5元", text(unicomPay, R.id.tv_money));
		((EditText) unicomPay.findViewById(R.id.et_sms_num)).setText("123456");
		click(unicomPay, R.id.btn_gopay);
		assertEquals("订购未完成：未支付", toast());
		assertEquals("no finished panel", View.GONE, unicomPay.findViewById(R.id.ll_end).getVisibility());

		// The account is read straight from the site with the MD5 of the password, to confirm that
		// no route added any gold.
		JSONObject user = new JSONObject(new Httplogin().getJsonFromHttp("reader", Md5.getMd5Value("reader123")));
		assertEquals("0", user.getString("jieqi_egold"));
	}

	private static Intent topUp(UserInfoAct centre, int choice, Class<? extends Activity> screen) {
		// Opens the chooser, checks that it has exactly three entries, picks one and waits for the
		// matching screen to start.
		click(centre, R.id.but_pay);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, choices.getListView().getAdapter().getCount());
		choices.getListView().performItemClick(null, choice, choice);
		idle();
		return waitForStarted(centre, screen);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
