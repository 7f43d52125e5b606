/*
 * Exercises the demand screens under Robolectric: the square list on the main screen with its
 * sorting, paging, search and nearby map, posting a demand, the detail screen seen by a seller and
 * by the owner, quoting, favourites and notice views. setUp calls backend() and fixes a location
 * through system properties before any screen opens. The helpers find rows among a list's laid-out
 * children, hand a child screen's result back to the screen that started it, and confirm dialogs.
 * With them each test chains screens with next() and checks both screen text and backend rows.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.daldator.activity.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.daldator.server.Backend;
import com.lorvenia.R;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The demand square, posting a demand, a demand's detail, quoting on it, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DemandsTest {
	/**
	 * Demand texts that row() looks up in lists. Their order in the square shows which sort is
	 * active.
	 */
	static final String GINKGO = "采购银杏", PHOTINIA = "红叶石楠", LOCUST = "采购国槐";

	@Before
	public void setUp() {
		backend();
		// System properties carry a fixed position and address for location. They are set in
		// setUp, before any screen in a test opens.
		System.setProperty("baidu.location.lat", "39.98");
		System.setProperty("baidu.location.lng", "116.31");
		System.setProperty("baidu.location.addr", "北京市海淀区");
	}

	/** The visible row of a list that shows the text. */
	static View row(Activity a, int list, String text) {
		// Only the list's current children are searched, which are the rows laid out on screen;
		// the h3000dp qualifier gives a tall screen so more rows get laid out. A missing text
		// fails with an AssertionError that quotes the whole list's text.
		ListView l = (ListView) a.findViewById(list);
		for (int i = 0; i < l.getChildCount(); i++) if (texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		throw new AssertionError(text + " not in " + texts(l));
	}

	static String all(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Hands the result of a screen started for a result back to the screen that started it. */
	static void result(Activity from, Activity child) {
		// Robolectric matches the result to the startActivityForResult call by the child's intent,
		// then passes the child's result code and data to the starter's onActivityResult.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** Taps the row of a user's demand list that shows the text, and opens what it starts. */
	static Activity pick(Activity a, String text) {
		ListView l = (ListView) a.findViewById(R.id.list);
		View r = row(a, R.id.list, text);
		// getPositionForView gives the adapter position, header rows included, which is the
		// position performItemClick hands to the list's listener.
		l.performItemClick(r, l.getPositionForView(r), 0);
		return next(a);
	}

	static void confirmDialog() {
		// Unlike DealsTest.sure, this confirms without typing anything into the dialog first.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		settle();
	}

	/**
	 * Shorthand for Backend.field, with the arguments in the same order: table, key column, key
	 * value, then the column returned.
	 */
	static String field(String table, String key, String value, String field) {
		return Backend.field(table, key, value, field);
	}

	@Test
	public void squarePagesSearchAndNearby() throws Exception {
		loggedIn(SELLER);
		// The controller is kept so the main screen can later be paused, stopped and restarted in
		// place.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = c.get();
		settle();
		ListView square = (ListView) main.findViewById(R.id.list);
		String t = texts(square);
		// In the default sort photinia comes before locust, which comes before ginkgo. One page
		// holds them all, so the footer only reports that there is no more.
		assertTrue(t, t.indexOf(PHOTINIA) < t.indexOf(LOCUST) && t.indexOf(LOCUST) < t.indexOf(GINKGO));
		tap(square, R.id.xlistview_footer_content);
		assertEquals("没有更多!", toast());

		// Nine more demands allow a second page. nav_title1 switches to a sort that puts ginkgo
		// first and shows distances, and the footer then loads the rest; getCount includes the
		// header and footer views.
		for (int i = 0; i < 9; i++) DealsTest.post("Request/add", "user_id", BUYER, "desc", "采购樱花" + i);
		tap(main, R.id.nav_title1);
		t = texts(square);
		assertTrue(t, t.indexOf(GINKGO) < t.indexOf(PHOTINIA) && t.indexOf(PHOTINIA) < t.indexOf(LOCUST) && t.contains("20km"));
		tap(square, R.id.xlistview_footer_content);
		assertEquals(14, square.getCount());

		// Search filters by the typed text, and a seller tapping a row gets
		// DemandDetailsActivity2. With a second search text and a footer tap, the list reaches the
		// same count the square had.
		tap(main, R.id.image_qt);
		Activity search = next(main);
		type(search, R.id.search_content_edittext, "国槐");
		settle();
		assertFalse(texts(search.findViewById(R.id.listview)).contains(GINKGO));
		tap(row(search, R.id.listview, LOCUST), R.id.details_layout);
		Activity detail = next(search);
		assertTrue(detail instanceof DemandDetailsActivity2 && all(detail).contains("工业园区南路"));
		tap(search, R.id.xlistview_footer_content);
		type(search, R.id.search_content_edittext, "绿源");
		settle();
		tap(search, R.id.xlistview_footer_content);
		assertEquals(14, ((ListView) search.findViewById(R.id.listview)).getCount());
		// Pausing, stopping and restarting the main screen must keep the distance sort and must
		// never render a missing distance as "nullm".
		c.pause().stop().restart().start().resume();
		settle();
		t = texts(square);
		assertTrue(t, t.indexOf(GINKGO) < t.indexOf(PHOTINIA) && !t.contains("nullm"));

		// The nearby map shows three markers. Clicking one fills the info text, and clicking the
		// shown info window opens the detail. Reopening the map must still show three, so markers
		// are not added twice.
		tap(main, R.id.pic_back);
		Activity rim = next(main);
		BaiduMap map = ((MapView) rim.findViewById(R.id.id_bmapView)).getMap();
		assertEquals(3, map.getOverlays().size());
		map.performMarkerClick((Marker) map.getOverlays().get(0));
		assertTrue(((TextView) rim.findViewById(R.id.desc)).getText().toString().contains("公分"));
		map.getShownInfoWindow().performClick();
		assertTrue(next(rim) instanceof DemandDetailsActivity2);
		tap(main, R.id.pic_back);
		assertEquals(3, ((MapView) next(main).findViewById(R.id.id_bmapView)).getMap().getOverlays().size());
	}

	@Test
	public void postDemand() {
		// Both the confirm image and the second tab open the posting form. Its checks run in a
		// fixed order: description, deadline, site address, then whether the wallet covers the
		// intention money.
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		tap(main, R.id.image_confirm);
		assertTrue(next(main) instanceof AddDemandActivity);
		tap(main, R.id.tab_layout2);
		Activity add = next(main);
		tap(add, R.id.id_ok);
		assertEquals("请输入需求描述!", toast());
		type(add, R.id.content_textview, "采购樱花 胸径8公分 200棵");
		tap(add, R.id.id_ok);
		assertEquals("请选择截止日期!", toast());
		tap(add, R.id.date_textview);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 0 is January. The saved over_time is the end
		// of the picked day.
		date.updateDate(2030, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		tap(add, R.id.id_ok);
		assertEquals("请选择工地地址!", toast());
		tap(add, R.id.select_address);
		Activity site = next(add);
		ListView sites = (ListView) site.findViewById(R.id.list);
		// The site is picked in its own screen by clicking row 1. result() carries it back, giving
		// the form an address and the district it later saves.
		sites.performItemClick(sites.getChildAt(1), 1, 0);
		result(add, site);
		// An intention amount above the wallet saves no request and keeps the form open. 100 posts
		// the demand and takes 100.00 from the 5000.00 wallet, leaving 4900.00.
		type(add, R.id.yxj, "99999");
		tap(add, R.id.id_ok);
		assertEquals("抱歉您的余额不足!", toast());
		assertNull(field("requests", "desc", "采购樱花 胸径8公分 200棵", "request_id"));
		assertFalse(add.isFinishing());
		type(add, R.id.yxj, "100");
		tap(add, R.id.id_ok);
		assertEquals("发布成功!", toast());
		assertTrue(add.isFinishing());
		assertEquals("2030-01-15 23:59:59", field("requests", "desc", "采购樱花 胸径8公分 200棵", "over_time"));
		assertEquals("固安县", field("requests", "desc", "采购樱花 胸径8公分 200棵", "district"));
		assertEquals("4900.00", field("users", "user_id", BUYER, "balance_money"));

		// The new demand shows its intention money in the square and also appears in the owner's
		// management screen.
		main = open(MainActivity.class);
		assertTrue(texts(row(main, R.id.list, "采购樱花")).contains("意向金：100.00元"));
		assertTrue(all(open(ManagementActivity.class)).contains("采购樱花"));
	}

	@Test
	public void demandDetailForOthersAndOwner() throws Exception {
		loggedIn(SELLER);
		// Cleared first so that the later check reads only the share made in this test.
		WXAPIFactory.lastSent = null;
		Activity main = open(MainActivity.class);
		tap(row(main, R.id.list, GINKGO), R.id.square_layout);
		Activity d = next(main);
		assertTrue(d instanceof DemandDetailsActivity2 && all(d).contains("需要带土球"));
		// A plain reply is sent first, then a reply to the row showing another reply. The second
		// is stored with puid "1" as its parent.
		type(d, R.id.replyET, "土球六十公分没问题");
		tap(d, R.id.sendImg);
		tap(row(d, R.id.listview, "土球直径"), R.id.reply_layout);
		type(d, R.id.replyET, "好的");
		tap(d, R.id.sendImg);
		assertTrue(all(d).contains("土球六十公分没问题") && all(d).contains("回复绿源园林:好的"));
		assertEquals("1", field("replies", "content", "好的", "puid"));

		// Collecting saves a favourite for demand 1. Sharing to friends sends a web page whose
		// link ends with the demand's id.
		tap(d, R.id.collect_img);
		assertEquals("1", field("favs", "user_id", SELLER, "request_id"));
		tap(d, R.id.transpond_layout);
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.ll_friends).performClick();
		assertTrue(((WXWebpageObject) WXAPIFactory.lastSent.message.mediaObject).webpageUrl.endsWith("id=1"));
		((GridView) d.findViewById(R.id.grid)).performItemClick(null, 1, 0);
		// Clicking image position 1 opens the viewer at the second of two images.
		assertEquals("2/2", ((TextView) next(d).findViewById(R.id.ids)).getText().toString());
		// An empty complaint is refused; a filled one is stored against demand 1.
		tap(d, R.id.image_confirm);
		Activity complain = next(d);
		tap(complain, R.id.button_confirm);
		assertEquals("投诉内容不能为空", toast());
		type(complain, R.id.content_edittext, "虚假需求");
		tap(complain, R.id.button_confirm);
		assertEquals("提交成功", toast());
		assertEquals("1", field("complaints", "content", "虚假需求", "request_id"));
		// The third user is made identity-authenticated so the API accepts its quote of 7600 on
		// demand 1. This gives the owner two quotes to choose from.
		Backend.set("users", NEWCOMER, "identity_auth", "1");
		DealsTest.post("Bid/mod123", "user_id", NEWCOMER, "request_id", "1", "money", "7600", "content", "二级银杏，可带土球");

		// The owner gets DemandDetailsActivity instead. On the quotes tab both quotes are selected
		// and confirmed, and each becomes a deal carrying its own quoted money.
		loggedIn(BUYER);
		main = open(MainActivity.class);
		tap(row(main, R.id.list, GINKGO), R.id.square_layout);
		d = next(main);
		assertTrue(d instanceof DemandDetailsActivity && all(d).contains("土球六十公分没问题"));
		type(d, R.id.replyET, "欢迎看苗");
		tap(d, R.id.sendImg);
		assertTrue(all(d).contains("欢迎看苗"));
		tap(d, R.id.radio2);
		tap(row(d, R.id.listLV, "一级银杏"), R.id.item_select_img);
		tap(row(d, R.id.listLV, "二级银杏"), R.id.item_select_img);
		tap(d, R.id.affirm_img);
		confirmDialog();
		assertEquals("等待接单人响应", ((TextView) d.findViewById(R.id.tixing_textview)).getText().toString());
		assertEquals("8000.00", field("deals", "bid_id", "1", "money"));
		assertEquals("7600.00", field("deals", "seller", NEWCOMER, "money"));
		// The first tab then counts the two sellers who took the order.
		tap(d, R.id.radio);
		assertTrue(texts(d.findViewById(R.id.fragmentcontent)).contains("已有2人接单"));
	}

	@Test
	public void quoteNewAndChanged() throws Exception {
		// A new quote is checked for total money first, then origin. The origin comes from its own
		// screen through result().
		loggedIn(SELLER);
		Activity main = open(MainActivity.class);
		tap(row(main, R.id.list, PHOTINIA), R.id.ok);
		Activity quote = next(main);
		tap(quote, R.id.id_ok);
		assertEquals("合计费用不能为空!", toast());
		type(quote, R.id.id_money, "9000");
		tap(quote, R.id.id_ok);
		assertEquals("产地不能为空!", toast());
		tap(quote, R.id.id_location_ll);
		Activity origin = next(quote);
		type(origin, R.id.id_text, "山东临沂");
		tap(origin, R.id.id_select_ok);
		result(quote, origin);
		type(quote, R.id.content_textview, "红叶石楠球现货三百个");
		tap(quote, R.id.id_ok);
		// The saved bid money keeps two decimals. Saving also adds a notice of type "2" for demand
		// 3.
		assertEquals("修改成功", toast());
		assertEquals("9000.00", field("bids", "request_id", "3", "money"));
		assertEquals("山东临沂", field("bids", "request_id", "3", "location"));
		assertEquals("2", field("notices", "extend_id", "3", "type"));

		// Reopening the quote fills in the saved money. ProfileTest.answer hands the photo screen
		// a result intent, which adds one image to the grid, and the save then stores 8500.00 and
		// an img value.
		main = open(MainActivity.class);
		tap(row(main, R.id.list, PHOTINIA), R.id.ok);
		quote = next(main);
		assertEquals("9000.00", ((TextView) quote.findViewById(R.id.id_money)).getText().toString());
		type(quote, R.id.id_money, "8500");
		tap(quote, R.id.photo_img);
		ProfileTest.answer(quote, new Intent());
		assertEquals(1, ((GridView) quote.findViewById(R.id.grid)).getCount());
		tap(quote, R.id.id_ok);
		ProfileTest.until("修改成功!");
		assertEquals("8500.00", field("bids", "request_id", "3", "money"));
		assertTrue(field("bids", "request_id", "3", "img").contains("203.0.113.1"));
	}

	@Test
	public void favourites() {
		// Collect on the ginkgo row saves a favourite. The same tap on photinia leaves no
		// favourite for demand 3.
		loggedIn(SELLER);
		Activity main = open(MainActivity.class);
		tap(row(main, R.id.list, GINKGO), R.id.collect);
		assertEquals("1", field("favs", "user_id", SELLER, "request_id"));
		tap(row(main, R.id.list, PHOTINIA), R.id.collect);
		assertNull(field("favs", "request_id", "3", "user_id"));

		tap(main, R.id.tab_layout4);
		// The centre page is found as the pager child that holds the bankcard view, and the last
		// match wins. If no child has it, centre stays null and the tap fails.
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.id_page_vp);
		View centre = null;
		for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).findViewById(R.id.bankcard) != null) centre = pages.getChildAt(i);
		tap(centre, R.id.collect);
		Activity favs = next(main);
		// In the favourites list, button1 opens the demand's detail. button2, after confirming,
		// deletes the favourite row and removes it from the list.
		tap(row(favs, R.id.listview, GINKGO), R.id.button1);
		assertTrue(all(next(favs)).contains("中关村大街1号"));
		tap(row(favs, R.id.listview, GINKGO), R.id.button2);
		confirmDialog();
		assertEquals("删除成功!", toast());
		assertNull(field("favs", "user_id", SELLER, "request_id"));
		assertFalse(texts(favs.findViewById(R.id.listview)).contains(GINKGO));
	}

	@Test
	public void identityDecidesQuotingAndFavourites() {
		// The third user sees no collect button, and quoting starts nothing but asks for
		// authentication. Confirming that dialog opens AuthenticationActivity.
		loggedIn(NEWCOMER);
		Activity main = open(MainActivity.class);
		View photinia = row(main, R.id.list, PHOTINIA);
		assertEquals(View.GONE, photinia.findViewById(R.id.collect).getVisibility());
		tap(photinia, R.id.ok);
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals("商户才可以接单，是否认证商户", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_textview)).getText().toString());
		confirmDialog();
		assertTrue(next(main) instanceof AuthenticationActivity);

		// The seller sees collect on photinia, and quoting on locust starts no screen.
		loggedIn(SELLER);
		main = open(MainActivity.class);
		assertEquals(View.VISIBLE, row(main, R.id.list, PHOTINIA).findViewById(R.id.collect).getVisibility());
		tap(row(main, R.id.list, LOCUST), R.id.ok);
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void closedAndMissingDemands() {
		// The deadline is moved into the past after the form opened, so the save is refused, the
		// form finishes and the bid keeps 8000.00.
		loggedIn(SELLER);
		Activity main = open(MainActivity.class);
		tap(row(main, R.id.list, GINKGO), R.id.ok);
		Activity quote = next(main);
		type(quote, R.id.id_money, "7000");
		Backend.set("requests", "1", "over_time", "2000-01-01 00:00:00");
		tap(quote, R.id.id_ok);
		assertEquals("改单已经结束，请刷新", toast());
		assertTrue(quote.isFinishing());
		assertEquals("8000.00", field("bids", "request_id", "1", "money"));

		// An unknown request id closes the detail screen with a toast. Sending an empty reply is
		// refused.
		Activity gone = open(DemandDetailsActivity2.class, new Intent().putExtra("request_id", "99"));
		assertEquals("该需求不存在或已被删除", toast());
		assertTrue(gone.isFinishing());

		Activity d = open(DemandDetailsActivity2.class, new Intent().putExtra("request_id", "1"));
		tap(d, R.id.sendImg);
		assertEquals("回复为空", toast());
	}

	@Test
	public void ownerGetsOwnersViewFromEveryList() {
		// Whichever list the owner opens their demand from, it opens DemandDetailsActivity.
		// Another user opening the same demand from the owner's list gets DemandDetailsActivity2.
		loggedIn(BUYER);
		assertTrue(pick(open(DemandListActivity.class, new Intent().putExtra("user_id", BUYER)), GINKGO) instanceof DemandDetailsActivity);
		Activity search = open(SearchActivity.class);
		type(search, R.id.search_content_edittext, "银杏");
		settle();
		tap(row(search, R.id.listview, GINKGO), R.id.details_layout);
		assertTrue(next(search) instanceof DemandDetailsActivity);
		loggedIn(SELLER);
		assertTrue(pick(open(DemandListActivity.class, new Intent().putExtra("user_id", BUYER)), GINKGO) instanceof DemandDetailsActivity2);
	}

	@Test
	public void noticeViews() {
		loggedIn(SELLER);
		open(MainActivity.class);
		// Notice list type 5 opens the seller's orders view of locust and marks notice extend_id 2
		// as read. The buyer's orders view of ginkgo, opened with a notice id, can add a
		// favourite.
		Activity notices = open(MessageList.class, new Intent().putExtra("type", "5"));
		tap(row(notices, R.id.listview, LOCUST), R.id.item_message_layout);
		Activity orders = next(notices);
		assertTrue(orders instanceof DemandDetailOrders2Activity && all(orders).contains("国槐现货充足") && all(orders).contains("截止日期："));
		assertEquals("1", field("notices", "extend_id", "2", "is_read"));

		loggedIn(BUYER);
		orders = open(DemandDetailOrdersActivity.class, new Intent().putExtra("request_id", "1").putExtra("userId", BUYER).putExtra("notice_id", "3"));
		assertTrue(all(orders).contains("一级银杏") && all(orders).contains("截止日期："));
		tap(orders, R.id.collect_layout);
		assertEquals("1", field("favs", "user_id", BUYER, "request_id"));
	}
}
