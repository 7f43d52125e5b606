/*
 * Drives the deal screens under Robolectric against the backend set up by backend() in setUp,
 * switching users with loggedIn and moving through screens with open, tap and next. Most steps act
 * on the deal with deal_id 1, which the posts and screens also reach as bid 2, and then read its
 * columns back with deal() or Backend.field. The other party's moves go straight to the backend
 * through post() rather than through a screen. A screen that was already open therefore does not
 * show them, and the tests reopen it with a page extra.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.daldator.activity.Appraise;
import com.daldator.activity.AppraisePlus;
import com.daldator.activity.BidFahuo;
import com.daldator.activity.MainActivity;
import com.daldator.activity.ManagementActivity;
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.activity.MyMoney;
import com.daldator.activity.OrdersManagement;
import com.daldator.activity.SellerActivity;
import com.daldator.server.Backend;
import com.lorvenia.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buyer's purchase records, the seller's orders and the appraisals, from a chosen offer to the appraisal. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	@Before
	public void setUp() {
		backend();
	}

	/** A backend call made by the other party outside the screens under test. */
	static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// Builds a URL-encoded form body from name/value pairs and leaves a trailing '&', so
		// ("bid_id", "2") gives "bid_id=2&". kv must have an even length, or kv[i + 1] runs past
		// the end.
		for (int i = 0; i < kv.length; i += 2) b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/api/" + path).openConnection();
		// doOutput makes the connection send the body as a POST before the response is read.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		// The \A delimiter makes next() return the whole response as one token, which is then
		// parsed as a single JSON object.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	static View page(Activity a, int i) {
		// FragmentPagerAdapter tags each fragment it adds "android:switcher:<pager id>:<item id>",
		// so this finds the view of page i of id_page_vp. If the pager has not created that page
		// yet, findFragmentByTag gives null and the call throws, so callers show the page first by
		// tapping its tab or by opening the screen on it.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":" + i).getView();
	}

	/** Confirms the dialog shown last, typing text into its input if given. */
	static void sure(String... text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the first text is used, and it needs an edittext view in the dialog.
		if (text.length > 0) ((EditText) d.findViewById(R.id.edittext)).setText(text[0]);
		// Clicks the confirm view rather than dismissing, so the dialog's action runs.
		d.findViewById(R.id.confirmTV).performClick();
		settle();
	}

	static String deal(String field) {
		// Deal 1 is the deal that the bid_id 2 posts and screens in these tests act on.
		return Backend.field("deals", "deal_id", "1", field);
	}

	@Test
	public void buyerRemindsAcceptsPaysAndAppraises() throws Exception {
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		tap(main, R.id.tab_layout4);
		tap(main, R.id.seller);
		Activity m = next(main);
		assertTrue(m instanceof ManagementActivity);
		// Tapping the tab makes page 2 current, so page() can find its fragment.
		tap(m, R.id.to_be_send);
		assertTrue(texts(page(m, 2)).contains("未发货\n"));
		tap(page(m, 2), R.id.tx);
		sure();
		assertEquals("提醒成功!", toast());
		assertEquals("1", deal("remind_fahuo"));
		assertTrue(texts(page(m, 2)).contains("未发货--已提醒"));

		// The seller ships through a direct post, which the open screen does not know about;
		// reopening on page 2 loads the list again with the deal shipped.
		post("Mybid/fahuo", "user_id", SELLER, "bid_id", "2", "driver", "王师傅", "tel", "13700000001", "carnumber", "鲁Q12345", "address", "固安");
		m = open(ManagementActivity.class, new Intent().putExtra("page", 2));
		assertTrue(texts(page(m, 2)).contains("已发货"));
		tap(page(m, 2), R.id.ys);
		sure();
		assertEquals("验收成功!", toast());
		assertFalse(deal("yanshou_time").isEmpty());

		tap(m, R.id.to_be_goods);
		assertTrue(texts(page(m, 3)).contains("应付余款：2600.00元"));
		// This first attempt uses a wrong payment password; the toast and the unchanged 2600.00
		// show that nothing was paid.
		tap(page(m, 3), R.id.zfyk);
		sure("654321");
		assertEquals("密码错误!", toast());
		assertEquals("2600.00", deal("balance_money"));
		tap(page(m, 3), R.id.zfyk);
		sure("123456");
		// A right password shows two toasts, so both are checked with showedToast.
		assertTrue(ShadowToast.showedToast("支付成功!") && ShadowToast.showedToast("余款支付成功"));
		assertEquals("0.00", deal("balance_money"));
		// The 2600.00 moves from buyer to seller: ending at 2400.00 and 3800.00 means the wallets
		// held 5000.00 and 1200.00 before.
		assertEquals("2400.00", Backend.field("users", "user_id", BUYER, "balance_money"));
		assertEquals("3800.00", Backend.field("users", "user_id", SELLER, "balance_money"));

		tap(m, R.id.to_be_result);
		tap(page(m, 4), R.id.button);
		Activity ap = next(m);
		assertTrue(texts(ap.getWindow().getDecorView()).contains("对供应方评分：青山苗圃"));
		type(ap, R.id.content, "苗木很好");
		((RatingBar) ap.findViewById(R.id.ratingbar)).setRating(4);
		tap(ap, R.id.btn);
		assertEquals("评价成功!", toast());
		// A single 4-star appraisal gives a seller_grade of 4.0.
		assertEquals("4.0", Backend.field("users", "user_id", SELLER, "seller_grade"));
		// The appraised deal now sits on page 5, where the pj button opens the appraisal detail.
		m = open(ManagementActivity.class, new Intent().putExtra("page", 5));
		tap(page(m, 5), R.id.pj);
		String t = texts(next(m).getWindow().getDecorView());
		assertTrue(t, t.contains("供应方：青山苗圃\n苗木很好"));

		m = open(MerchantsMessageActivity.class, new Intent().putExtra("title", "商户信息").putExtra("user_id", SELLER));
		tap(m, R.id.merchant_e);
		Activity l = next(m);
		assertTrue(texts(l.getWindow().getDecorView()).contains("苗木很好"));
		// The placeholder for no appraisals is hidden because the seller now has one.
		assertEquals(View.GONE, l.findViewById(R.id.null_assess_layout).getVisibility());
	}

	@Test
	public void sellerShipsChangesBalanceAndConfirmsIt() throws Exception {
		loggedIn(SELLER);
		Activity main = open(MainActivity.class);
		tap(main, R.id.tab_layout4);
		tap(main, R.id.order_record);
		Activity o = next(main);
		assertTrue(o instanceof OrdersManagement);
		tap(o, R.id.to_be_pay);
		// Page 1 (to_be_pay) holds the deals not yet shipped; btn_fahuo there opens the shipping
		// form.
		tap(page(o, 1), R.id.btn_fahuo);
		Activity f = next(o);
		// The form starts with the request's address already filled in.
		assertEquals("河北省廊坊市固安县工业园区南路", ((EditText) f.findViewById(R.id.address)).getText().toString());
		type(f, R.id.driver, "王师傅");
		type(f, R.id.tel, "13700000001");
		type(f, R.id.car_info, "鲁Q12345");
		tap(f, R.id.btn_ok);
		assertEquals("发货成功!", toast());
		assertTrue(f.isFinishing());
		// The plate number is read from the goods row whose id the deal now holds in thegoods_id.
		assertEquals("鲁Q12345", Backend.field("goods", "thegoods_id", deal("thegoods_id"), "carnumber"));

		o = open(OrdersManagement.class, new Intent().putExtra("page", 2));
		assertTrue(texts(page(o, 2)).contains("发货日期：" + deal("fahuo_time")));
		// wl opens the logistics detail, which shows the address and the driver entered above.
		tap(page(o, 2), R.id.wl);
		String w = texts(next(o).getWindow().getDecorView());
		assertTrue(w, w.contains("收货地址：河北省廊坊市固安县工业园区南路") && w.contains("司机姓名：王师傅\n联系方式：13700000001"));

		// "一千" is not written in digits, so the change is refused and the balance stays 2600.00.
		tap(page(o, 2), R.id.yk);
		sure("一千");
		assertEquals("2600.00", deal("balance_money"));
		tap(page(o, 2), R.id.yk);
		// A numeric value replaces the remaining balance and marks the row 余额已修改.
		sure("2000.00");
		assertEquals("余款修改成功!", toast());
		assertEquals("2000.00", deal("balance_money"));
		assertTrue(texts(page(o, 2)).contains("余额已修改"));
		// qz confirms that the balance was received without any payment: the balance falls to 0.00
		// and end_time is set.
		tap(page(o, 2), R.id.qz);
		sure();
		assertEquals("确认收到余款成功!", toast());
		assertEquals("0.00", deal("balance_money"));
		assertFalse(deal("end_time").isEmpty());
		o = open(OrdersManagement.class, new Intent().putExtra("page", 3));
		// The total follows the changed balance of 2000.00, not the 2600.00 first due.
		assertTrue(texts(page(o, 3)).contains("合计货款：2000.00"));
		assertTrue(texts(page(o, 3)).contains("结清余款日期：" + deal("end_time")));
	}

	@Test
	public void appraisalsGivenShownAddedToAndListed() throws Exception {
		// Settles bid 2's deal first, so it shows on the seller's page 3 waiting for an appraisal.
		post("Mybid/okBalance", "bid_id", "2");
		loggedIn(SELLER);
		Activity o = open(OrdersManagement.class, new Intent().putExtra("page", 3));
		tap(page(o, 3), R.id.button);
		Activity ap = next(o);
		type(ap, R.id.content, "付款爽快");
		((RatingBar) ap.findViewById(R.id.ratingbar)).setRating(5);
		tap(ap, R.id.btn);
		assertEquals("评价成功!", toast());
		// The seller's appraisal is stored with types 2 and the buyer as receiver. As the buyer's
		// only received grade, 5 gives a buyer_grade of 5.0.
		assertEquals("5.0", Backend.field("users", "user_id", BUYER, "buyer_grade"));
		assertEquals(BUYER, Backend.field("appraises", "types", "2", "receive_id"));

		// Once appraised, the deal moves to page 4; its settlement date is the end_time that
		// okBalance set.
		o = open(OrdersManagement.class, new Intent().putExtra("page", 4));
		assertTrue(texts(page(o, 4)).contains("结清余款日期：" + Backend.field("deals", "bid_id", "2", "end_time")));
		tap(page(o, 4), R.id.pj);
		String t = texts(next(o).getWindow().getDecorView());
		// The detail is headed with the supplier's name, and here the supplier is also the author.
		assertTrue(t, t.contains("供应方：青山苗圃\n付款爽快"));

		// The addition goes onto the appraisal already made for bid 2 and is stored there as
		// content2.
		Activity plus = open(AppraisePlus.class, new Intent().putExtra("bid_id", "2"));
		type(plus, R.id.content, "再次合作");
		tap(plus, R.id.button_confirm);
		assertEquals("追加评价成功!", toast());
		assertEquals("再次合作", Backend.field("appraises", "types", "2", "content2"));

		// As the buyer, the evaluation screen under SellerActivity lists the appraisals the buyer
		// received, with the seller's name.
		loggedIn(BUYER);
		Activity s = open(SellerActivity.class);
		tap(s, R.id.evaluation);
		t = texts(next(s).getWindow().getDecorView());
		assertTrue(t, t.contains("青山苗圃") && t.contains("付款爽快"));
	}

	/** Mybid/myList pages: every stage's list loads its second page, which holds the stage's oldest deal. */
	@Test
	public void sellerListsLoadTheirNextPages() throws Exception {
		// Each pass has the buyer add a request, the seller bid on it and the buyer confirm that
		// bid, giving ten new deals. With the existing deal there are eleven, ids 1 to 11.
		for (int i = 0; i < 10; i++) {
			String r = post("Request/add", "user_id", BUYER, "desc", "采购樱花" + i).getString("request_id");
			String b = post("Bid/mod123", "user_id", SELLER, "request_id", r, "money", "100").getString("bid_id");
			post("Mybid/confirm", "user_id", BUYER, "request_id", r, "bid_id", b);
		}
		loggedIn(SELLER);
		// Before pages 2, 3 and 4, every deal gets next[p - 2] set: thegoods_id, then end_time,
		// then appraise_id2. Because the fields add up over the passes, the deals move on one
		// stage per page and each page lists all eleven.
		String[] next = { "thegoods_id", "end_time", "appraise_id2" };
		for (int p = 1; p <= 4; p++) {
			// end_time gets a timestamp, while the two id fields get "1", a non-zero id.
			for (int id = 1; p > 1 && id <= 11; id++) Backend.set("deals", "" + id, next[p - 2], p == 3 ? "2026-01-01 00:00:00" : "1");
			ListView l = (ListView) page(open(OrdersManagement.class, new Intent().putExtra("page", p)), p).findViewById(R.id.listview);
			// The count rises by exactly one when the footer is tapped: the eleventh deal, which
			// did not fit the first page.
			assertEquals(12, l.getCount());
			tap(l, R.id.xlistview_footer_content);
			assertEquals("page " + p, 13, l.getCount());
			assertTrue("page " + p, texts(l.getAdapter().getView(11, null, l)).contains("采购国槐"));
		}
	}

	/** The balance step: too little in the wallet leads to the wallet; a balance of 0.00 is settled without paying. */
	@Test
	public void buyerBalanceShortOrSettled() {
		// With yanshou_time set, deal 1 counts as accepted and sits on the buyer's page 3 with its
		// balance due.
		Backend.set("deals", "1", "yanshou_time", "2026-01-01 00:00:00");
		// 100.00 is less than the 2600.00 due, so paying shows the not-enough-money dialog instead
		// of asking for a password.
		Backend.set("users", BUYER, "balance_money", "100.00");
		loggedIn(BUYER);
		Activity m = open(ManagementActivity.class, new Intent().putExtra("page", 3));
		tap(page(m, 3), R.id.zfyk);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("抱歉您的余额不足!请去充值。"));
		// Confirming that dialog starts MyMoney and leaves the deal unsettled.
		sure();
		assertEquals(MyMoney.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", deal("end_time"));

		Backend.set("deals", "1", "balance_money", "0.00");
		m = open(ManagementActivity.class, new Intent().putExtra("page", 3));
		// With a balance of 0.00 the pay button is hidden; ykyjq settles the deal instead, and the
		// wallet stays at 100.00.
		assertEquals(View.GONE, page(m, 3).findViewById(R.id.zfyk).getVisibility());
		tap(page(m, 3), R.id.ykyjq);
		sure();
		assertEquals("余款已结清", toast());
		assertFalse(deal("end_time").isEmpty());
		assertEquals("100.00", Backend.field("users", "user_id", BUYER, "balance_money"));
	}

	/** Refused inputs: shipping needs its fields; an appraisal or its addition needs a text, and each side appraises once. */
	@Test
	public void refusedShippingAndAppraisals() throws Exception {
		loggedIn(SELLER);
		// Tapping with every field empty is refused at the driver field, so no goods row is linked
		// and thegoods_id stays "0".
		Activity f = open(BidFahuo.class, new Intent().putExtra("bid_id", "2").putExtra("location", "固安"));
		tap(f, R.id.btn_ok);
		assertEquals("请输入司机姓名!", toast());
		assertEquals("0", deal("thegoods_id"));

		// The deal is settled so that it can be appraised.
		post("Mybid/okBalance", "bid_id", "2");
		// type 2 is the seller's appraisal of the buyer; the same intent is reused later to try a
		// second one.
		Intent i = new Intent().putExtra("bid_id", "2").putExtra("bid_uid", BUYER).putExtra("type", "2");
		Activity ap = open(Appraise.class, i);
		tap(ap, R.id.btn);
		assertEquals("评价不能为空!", toast());
		type(ap, R.id.content, "好");
		tap(ap, R.id.btn);
		assertTrue(ap.isFinishing());
		ap = open(Appraise.class, i);
		type(ap, R.id.content, "再评");
		tap(ap, R.id.btn);
		// A second appraisal of the same type keeps the screen open and adds no row, so the table
		// holds just the first.
		assertFalse(ap.isFinishing());
		assertEquals(1, new JSONArray(Backend.rows("appraises")).length());

		// An empty addition is refused, and content2 of bid 2's appraisal stays "".
		Activity plus = open(AppraisePlus.class, new Intent().putExtra("bid_id", "2"));
		tap(plus, R.id.button_confirm);
		assertEquals("评价不能为空!", toast());
		assertEquals("", Backend.field("appraises", "bid_id", "2", "content2"));
	}
}
