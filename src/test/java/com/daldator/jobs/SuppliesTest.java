/*
 * Robolectric tests for the merchant square, posting and managing supplies, the seller centre,
 * species tags, other users' pages and the nearby and featured orderings. setUp fixes a position
 * in system properties; the stored longitude of a posted supply shows that it reaches the app. tab
 * opens a main-screen page by its pager fragment, and row, sure, send and started drive list rows,
 * confirm dialogs, message boards and launched activities. Each step is checked against Backend
 * rows as well as the screens.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.daldator.activity.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.daldator.server.Backend;
import com.lorvenia.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The merchant square, supplies, the seller centre and other users' pages. */
@RunWith(RobolectricTestRunner.class)
public class SuppliesTest {

	@Before
	public void setUp() {
		backend();
		// The lng value of 116.4 set here is what a newly posted supply stores as its log.
		System.setProperty("baidu.location.lat", "39.9");
		System.setProperty("baidu.location.lng", "116.4");
		System.setProperty("baidu.location.addr", "北京市东城区");
	}

	/** The main screen's tab (1 the merchant square, 3 the personal centre) after the start as that user. */
	static View tab(String uid, int i) {
		loggedIn(uid);
		FragmentActivity main = open(MainActivity.class);
		// Any i other than 1 taps the centre tab.
		tap(main, i == 1 ? R.id.tab_layout1 : R.id.tab_layout4);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; for
		// example, i = 3 looks up "android:switcher:<id_page_vp>:3".
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":" + i).getView();
	}

	static Activity act(View v) {
		// The view's context must be the Activity itself, or the cast throws.
		return (Activity) v.getContext();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The shown row of a list that holds a text. */
	static View row(View root, int list, String text) {
		ListView l = (ListView) root.findViewById(list);
		// Only rows currently laid out are searched, so a row scrolled off screen is not found;
		// the error lists the texts that were searched.
		for (int i = 0; i < l.getChildCount(); i++) if (texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		throw new AssertionError(text + " not in " + texts(l));
	}

	static String txt(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the sure button of the dialog shown last (typing text into its field first, if given) and waits for its request. */
	static void sure(String text) {
		// A null text leaves the dialog's field untouched, as for plain yes/no dialogs.
		if (text != null) ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText(text);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV).performClick();
		settle();
	}

	static String started(Activity a) {
		// This consumes the next started intent; if nothing was started, it throws a
		// NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Sends a message on a user's page; the rows that its board gained. */
	static int send(Activity a, String text) {
		int rows = ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
		type(a, R.id.replyET, text);
		tap(a, R.id.sendImg);
		// The row count before the send is subtracted from the count after it, so 1 means exactly
		// one message was added.
		return ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount() - rows;
	}

	static String supply(String id, String field) {
		return Backend.field("supplies", "supply_id", id, field);
	}

	@Test
	public void merchantSquareSearchMapAndTopMerchants() {
		View sq = tab(BUYER, 1);
		Activity main = act(sq);
		View r = row(sq, R.id.list, "金叶女贞");
		assertEquals("0", txt(r, R.id.collect_number_textview));
		tap(r, R.id.collect_img);
		assertEquals("1", txt(r, R.id.collect_number_textview));
		// The supply's likes are stored as a JSON array of user ids.
		assertEquals("[\"1\"]", supply("2", "likes"));
		tap(r, R.id.transpond_layout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_friends).performClick();
		// WXAPIFactory.lastSent holds the message shared last; its description is the supply text.
		assertEquals("大量供应金叶女贞小苗，高度40公分", WXAPIFactory.lastSent.message.description);

		assertEquals(View.VISIBLE, sq.findViewById(R.id.ad).getVisibility());
		tap(sq, R.id.ad);
		assertTrue(texts(root(next(main))).contains("青山苗圃\n票数：128\n绿源园林\n票数：96"));

		tap(sq, R.id.image_qt);
		Activity search = next(main);
		type(search, R.id.search_content_edittext, "樱花");
		settle();
		assertFalse(texts(root(search)).contains("金叶女贞"));
		tap(row(root(search), R.id.listview, "详情描述：出售樱花"), R.id.details_layout);
		assertTrue(texts(root(next(search))).contains("樱花什么价格？"));

		tap(sq, R.id.pic_back);
		Activity map = next(main);
		BaiduMap bm = ((MapView) map.findViewById(R.id.id_bmapView)).getMap();
		for (Overlay o : bm.getOverlays())
			if (((InfoRim) o.getExtraInfo().get("info")).getUserid().equals(SELLER)) bm.performMarkerClick((Marker) o);
		assertEquals("青山苗木种植合作社", txt(root(map), R.id.desc));
		tap(map, R.id.id_marker_info);
		assertTrue(texts(root(next(map))).contains("青山苗圃"));
		tap(sq, R.id.pic_back);
		// A second opening of the map holds exactly two overlays.
		assertEquals(2, ((MapView) next(main).findViewById(R.id.id_bmapView)).getMap().getOverlays().size());
	}

	@Test
	public void postManageAndDiscussSupplies() {
		View sq = tab(SELLER, 1);
		Activity main = act(sq);
		tap(sq, R.id.image_confirm);
		Activity post = next(main);
		type(post, R.id.content_textview, "供应红叶石楠 冠幅80公分");
		type(post, R.id.address, "山东临沂");
		((CheckBox) post.findViewById(R.id.id_jiaji)).setChecked(true);
		tap(post, R.id.id_ok);
		assertEquals("发布成功!", toast());
		assertTrue(post.isFinishing());
		assertEquals("1", Backend.field("supplies", "desc", "供应红叶石楠 冠幅80公分", "urgent"));
		assertEquals("116.4", Backend.field("supplies", "desc", "供应红叶石楠 冠幅80公分", "log"));
		// Posting with the urgent box checked leaves the seller's coins at 20.
		assertEquals("20", Backend.field("users", "user_id", SELLER, "ruyi_money"));

		View pc = tab(SELLER, 3);
		tap(pc, R.id.id_supply_rl);
		Activity my = next(act(pc));
		assertTrue(texts(root(my)).contains("供应红叶石楠 冠幅80公分"));
		tap(row(root(my), R.id.list, "金叶女贞"), R.id.jj);
		sure(null);
		assertEquals("1", supply("2", "urgent"));
		// Marking a second supply as urgent drops the coins from 20 to 10.
		assertEquals("10", Backend.field("users", "user_id", SELLER, "ruyi_money"));
		// After the confirm, the list opens again as a new activity, which is why my is replaced.
		my = next(my);
		assertEquals(View.GONE, row(root(my), R.id.list, "金叶女贞").findViewById(R.id.jj).getVisibility());
		tap(row(root(my), R.id.list, "金叶女贞"), R.id.id_del);
		sure(null);
		// After the deletion the supply has no row, so the field reads null.
		assertNull(supply("2", "desc"));
		my = next(my);
		assertFalse(texts(root(my)).contains("金叶女贞"));
		tap(row(root(my), R.id.list, "出售樱花"), R.id.image1);
		Activity photos = next(my);
		assertTrue(photos instanceof PullViewPager);
		assertEquals("出售樱花 胸径8-10公分 500棵，树形饱满", txt(root(photos), R.id.text));

		tap(row(sq, R.id.list, "出售樱花"), R.id.merchants_layout);
		Activity detail = next(main);
		View c = row(root(detail), R.id.listview, "樱花什么价格？");
		tap(c, R.id.reply_layout);
		type(detail, R.id.replyET, "每棵120元");
		tap(detail, R.id.sendImg);
		// A reply to a comment is shown with the replied user's name in front.
		assertTrue(texts(root(detail)).contains("回复绿源园林:每棵120元"));
		// The stored reply keeps the commenter being answered as its puid.
		assertEquals(BUYER, Backend.field("scomments", "content", "每棵120元", "puid"));
	}

	@Test
	public void sellerCentreTagsAndCompanyDescription() {
		loggedIn(SELLER);
		open(MainActivity.class);
		// Opening the main screen registers the seller's species tags with JPush.
		assertEquals(new HashSet<String>(Arrays.asList("银杏", "樱花")), JPushInterface.getTags());
		Activity seller = open(SellerActivity.class);
		assertEquals("1", txt(root(seller), R.id.s_tv2));
		tap(seller, R.id.post_provide);
		assertEquals(PostProvide.class.getName(), started(seller));
		tap(seller, R.id.orders_management);
		assertEquals(OrdersManagement.class.getName(), started(seller));

		tap(seller, R.id.tag);
		Activity ks = next(seller);
		View tags = ks.findViewById(R.id.tagview);
		assertEquals("樱花\n银杏\n", texts(tags));
		tap(ks, R.id.add);
		// A tag added through the dialog shows up on the page and is also registered with JPush.
		sure("国槐");
		assertEquals("樱花\n银杏\n国槐\n", texts(tags));
		assertTrue(JPushInterface.getTags().contains("国槐"));

		tap(seller, R.id.company_des);
		Activity cd = next(seller);
		assertEquals("自有苗圃三百亩，主营银杏、国槐、樱花", txt(root(cd), R.id.ed));
		// A blank description is rejected with the "empty" toast and nothing is saved.
		type(cd, R.id.ed, " ");
		tap(cd, R.id.button_confirm);
		assertEquals("内容不能为空!", toast());
		type(cd, R.id.ed, "自有苗圃五百亩");
		tap(cd, R.id.button_confirm);
		assertEquals("修改公司描述成功!", toast());
		assertTrue(cd.isFinishing());
		assertEquals("自有苗圃五百亩", Backend.field("users", "user_id", SELLER, "company_desc"));
		loggedIn(NEWCOMER);
		seller = open(SellerActivity.class);
		tap(seller, R.id.authentication);
		// For an uncertified user, the certification entry starts AuthenticationActivity.
		assertEquals(AuthenticationActivity.class.getName(), started(seller));
	}

	@Test
	public void otherUsersPages() {
		View sq = tab(BUYER, 1);
		tap(row(sq, R.id.list, "金叶女贞"), R.id.head_view);
		Activity mm = next(act(sq));
		assertEquals("青山苗圃", txt(root(mm), R.id.name));
		assertEquals("500.00元", txt(root(mm), R.id.money2_txt));
		assertEquals("90.0%", txt(root(mm), R.id.money3_txt));
		// A message sent on the seller's page adds one row to the board.
		assertEquals(1, send(mm, "银杏还有货吗"));
		tap(root(mm), R.id.merchant_d);
		Activity sl = next(mm);
		assertTrue(texts(root(sl)).contains("大量供应金叶女贞小苗，高度40公分\n"));
		tap(root(mm), R.id.merchant_f);
		assertEquals("自有苗圃三百亩，主营银杏、国槐、樱花", txt(root(next(mm)), R.id.desc));

		sq = tab(SELLER, 1);
		tap(row(sq, R.id.list, "出售樱花"), R.id.merchants_layout);
		Activity detail = next(act(sq));
		tap(row(root(detail), R.id.listview, "樱花什么价格？"), R.id.head_view);
		Activity buyer = next(detail);
		assertEquals("绿源园林", txt(root(buyer), R.id.name));
		assertEquals("96.0%", txt(root(buyer), R.id.money3_txt));
		assertEquals(1, send(buyer, "樱花每棵120元"));
		tap(root(buyer), R.id.merchant_d);
		Activity dl = next(buyer);
		assertTrue(texts(root(dl)).contains("求购红叶石楠球"));
		ListView l = (ListView) dl.findViewById(R.id.list);
		// Row 1 of the buyer's demand list opens DemandDetailsActivity2.
		l.performItemClick(l.getChildAt(1), 1, 0);
		assertTrue(next(dl) instanceof DemandDetailsActivity2);
		tap(root(buyer), R.id.merchant_f);
		assertEquals("专业从事市政园林绿化工程", txt(root(next(buyer)), R.id.desc));
	}

	@Test
	public void nearbyAndFeaturedSupplies() {
		// Moving supply 2 to 116.41, 39.9 puts it about 0.01° of longitude east of the fixed
		// position, about 850 m at that latitude, which is why its distance reads as three digits
		// in metres.
		Backend.set("supplies", "2", "log", "116.41");
		Backend.set("supplies", "2", "lat", "39.9");
		View sq = tab(BUYER, 1);
		tap(sq, R.id.nav_title3);
		String t = texts(sq.findViewById(R.id.list));
		assertTrue(t.indexOf("金叶女贞") < t.indexOf("出售樱花"));
		assertTrue(txt(row(sq, R.id.list, "金叶女贞"), R.id.mi).matches("\\d{3}m"));
		assertTrue(txt(row(sq, R.id.list, "出售樱花"), R.id.mi).matches("\\d{3}km"));
		tap(sq, R.id.nav_title4);
		t = texts(sq.findViewById(R.id.list));
		// The featured tab orders the two supplies the other way from the nearby tab.
		assertTrue(t.indexOf("出售樱花") < t.indexOf("金叶女贞"));
	}

	@Test
	public void missingSupplyEmptyCommentAndUrgentWithoutCoins() {
		loggedIn(BUYER);
		// A supply id with no row shows the "not found" toast and closes the screen.
		Activity gone = open(SupplyDetailsActivity2.class, new Intent().putExtra("supply_id", "9"));
		assertEquals("该需求不存在或已被删除", toast());
		assertTrue(gone.isFinishing());
		Activity d = open(SupplyDetailsActivity2.class, new Intent().putExtra("supply_id", "1"));
		tap(d, R.id.sendImg);
		assertEquals("回复为空", toast());

		loggedIn(NEWCOMER);
		Activity post = open(PostProvide.class);
		type(post, R.id.content_textview, "侧柏小苗");
		type(post, R.id.address, "河北");
		((CheckBox) post.findViewById(R.id.id_jiaji)).setChecked(true);
		tap(post, R.id.id_ok);
		// Without enough coins an urgent post is refused, the screen stays open and no supply is
		// stored.
		assertEquals("抱歉您的如意币不足!", toast());
		assertFalse(post.isFinishing());
		assertNull(Backend.field("supplies", "user_id", NEWCOMER, "desc"));
		((CheckBox) post.findViewById(R.id.id_jiaji)).setChecked(false);
		tap(post, R.id.id_ok);
		assertTrue(post.isFinishing());
		Activity my = open(MySupplyList.class);
		tap(row(root(my), R.id.list, "侧柏小苗"), R.id.jj);
		sure(null);
		// Marking a supply urgent with no coins leaves urgent at "0" and the coins at "0".
		assertEquals("0", Backend.field("supplies", "user_id", NEWCOMER, "urgent"));
		assertEquals("0", Backend.field("users", "user_id", NEWCOMER, "ruyi_money"));
	}

	@Test
	public void speciesTagsAddDeleteHotAndLimit() {
		loggedIn(SELLER);
		Activity ks = open(KeySpecies.class);
		ViewGroup tags = (ViewGroup) ks.findViewById(R.id.tagview);
		tap(ks, R.id.add);
		sure("银杏");
		// Adding a tag the user already has is refused.
		assertEquals("标签已存在!", toast());
		// The first tag is the other of the seller's two, so deleting it leaves the one just
		// re-added.
		tags.getChildAt(0).performClick();
		sure(null);
		assertEquals("删除标签成功!", toast());
		assertEquals("银杏\n", texts(tags));
		assertEquals(SELLER, Backend.field("tags", "value", "银杏", "user_id"));

		ListView hot = (ListView) ks.findViewById(R.id.list);
		// The list itself is passed as the clicked view; position 4 of the hot species is the one
		// added.
		hot.performItemClick(hot, 4, 0);
		sure(null);
		assertEquals("银杏\n国槐\n", texts(tags));
		for (String v : new String[] { "玉兰", "紫薇", "海棠" }) {
			tap(ks, R.id.add);
			sure(v);
		}
		tap(ks, R.id.add);
		// Two tags plus the three added here make five, so the next add shows the limit toast.
		assertEquals("最多只能添加5个标签!", toast());
	}

	@Test
	public void supplyCommentsOnTheUnreachedDetailScreen() {
		loggedIn(SELLER);
		Activity d = open(MySupplyListDetail.class, new Intent().putExtra("supply_id", "1"));
		// Each comment row shows the commenter, the comment's age and the text, in that order.
		assertTrue(texts(root(d)).contains("绿源园林\n5天前\n樱花什么价格？"));
	}
}
