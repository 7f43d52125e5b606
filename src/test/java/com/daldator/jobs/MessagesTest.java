/*
 * Checks the messages tab, the notice lists and the chat screens under Robolectric, signed in as
 * the seeded users. tab() opens a user's main screen on its notices or friends list. item(), row()
 * and shown() find a row by its text, then open the screen that one of its views starts or read
 * that view's text. Other users' actions go straight to the backend through post(), which fails
 * the test unless the reply carries errcode 0. Screens that were open before such a change are
 * reopened so that they show it.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.daldator.activity.BuyerMessageActivity;
import com.daldator.activity.ChatList;
import com.daldator.activity.DemandDetailOrders2Activity;
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.activity.DemandDetailsActivity2;
import com.daldator.activity.MainActivity;
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.activity.MessageList;
import com.daldator.activity.SegmentTitle;
import com.daldator.activity.SystemActivity;
import com.daldator.server.Backend;
import com.lorvenia.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices by group, read them; chat and the friends list. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() {
		backend();
	}

	/** The main screen of a user, on its messages tab, on its notices (nav_title1) or friends (nav_title2): the list shown. */
	static ListView tab(String uid, int nav) {
		loggedIn(uid);
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.tab_layout3);
		// The messages page is item 2 of the pager; tapping tab_layout3 first makes it the shown
		// page so its view exists.
		View v = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.id_page_vp)).getAdapter()).getItem(2).getView();
		// Tapping nav switches the page to notices or friends before the list is returned.
		tap(v, nav);
		// nav_title1 gives listview, and any other nav gives listview2.
		return (ListView) v.findViewById(nav == R.id.nav_title1 ? R.id.listview : R.id.listview2);
	}

	/** The row of a list that holds text. */
	static View item(ListView l, String text) {
		// Only the laid-out children are searched, so the row must be on screen; the error lists
		// the list's texts to show what was there.
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		throw new AssertionError(text + " not in " + texts(l));
	}

	/** Taps the view of id in the row that holds text, and opens the screen that it starts. */
	static Activity row(ListView l, String text, int id) {
		tap(item(l, text), id);
		// The list's context is the activity that holds it, and next opens the screen that
		// activity started.
		return next((Activity) l.getContext());
	}

	/** The text of a view of a row, "" when hidden or empty. */
	static String shown(ListView l, String text, int id) {
		return texts(item(l, text).findViewById(id));
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** Calls the backend as another user's app would. */
	static void post(String route, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/api/" + route).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		// Each pair is prefixed with '&', so the body starts with one, as in "&request_id=3".
		for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		// The whole reply is read as text and must contain "errcode":"0" with a quoted value, or
		// the test fails at the call.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"errcode\":\"0\""));
	}

	@Test
	public void readSystemNoticeFromItsGroup() {
		ListView groups = tab(NEWCOMER, R.id.nav_title1);
		// The dot shows while the newcomer still has an unread notice.
		assertEquals(View.VISIBLE, ((Activity) groups.getContext()).findViewById(R.id.dian_img).getVisibility());
		assertEquals("1\n", shown(groups, "欢迎使用苗如意", R.id.content_read));
		// Tapping the group opens MessageList for that group, where the notice is marked 未读.
		Activity list = row(groups, "欢迎使用苗如意", R.id.item_message_layout);
		assertTrue(list instanceof MessageList);
		assertEquals("未读\n", shown(list(list), "完成身份认证后即可报价", R.id.content_read));

		// Opening the notice in SystemActivity marks it read in the backend.
		Activity sys = row(list(list), "完成身份认证后即可报价", R.id.item_message_layout);
		assertTrue(sys instanceof SystemActivity);
		assertEquals("欢迎使用苗如意\n欢迎使用苗如意\n完成身份认证后即可报价\n", texts(sys.getWindow().getDecorView()));
		assertEquals("1", Backend.field("notices", "user_id", NEWCOMER, "is_read"));
		// MessageList is reopened with its first intent so that its list loads again and shows 已读.
		assertEquals("已读\n", shown(list(open(MessageList.class, list.getIntent())), "完成身份认证后即可报价", R.id.content_read));
		// Back on the main screen, the dot hides and the group's count is empty.
		groups = tab(NEWCOMER, R.id.nav_title1);
		assertEquals(View.GONE, ((Activity) groups.getContext()).findViewById(R.id.dian_img).getVisibility());
		assertEquals("", shown(groups, "欢迎使用苗如意", R.id.content_read));
	}

	@Test
	public void noticesOfDealsOpenTheirRequest() throws Exception {
		// The seller's bid on request 3 notifies the buyer.
		post("Bid/mod123", "user_id", SELLER, "request_id", "3", "content", "红叶石楠球现货", "money", "3000");
		// The buyer answers the seller's reply on request 1 (pid 1, puid the seller), which
		// notifies the seller.
		post("Reply/add", "user_id", BUYER, "request_id", "1", "pid", "1", "puid", SELLER, "content", "土球60公分");

		ListView groups = tab(BUYER, R.id.nav_title1);
		// Two unread notices in the new-bid group: the one from the bid just made and one more.
		assertEquals("2\n", shown(groups, "您的需求有新的报价", R.id.content_read));
		// Opening the bid notice reaches the owner's view of request 3 and marks that notice read.
		Activity owner = row(list(row(groups, "新的报价", R.id.item_message_layout)), "红叶石楠球", R.id.item_message_layout);
		assertTrue(owner instanceof DemandDetailsActivity);
		assertEquals("3", owner.getIntent().getStringExtra("request_id"));
		assertEquals("1", Backend.field("notices", "extend_id", "3", "is_read"));

		// the buyer takes the seller's bid on request 3 over a competitor's
		Backend.set("users", NEWCOMER, "identity_auth", "1");
		post("Bid/mod123", "user_id", NEWCOMER, "request_id", "3", "content", "石楠球特价", "money", "2800");
		post("Mybid/confirm", "user_id", BUYER, "request_id", "3", "bid_id", "3");
		groups = tab(SELLER, R.id.nav_title1);
		// The reply notice opens DemandDetailsActivity2, the view of a request the user does not
		// own.
		Activity other = row(list(row(groups, "有人回复了您", R.id.item_message_layout)), "土球60公分", R.id.item_message_layout);
		assertTrue(other instanceof DemandDetailsActivity2);
		assertEquals("1", Backend.field("notices", "type", "4", "is_read"));
		// The accepted-bid notice opens the deal's detail, which shows only the bid taken.
		Activity deal = row(list(row(groups, "已被采纳", R.id.item_message_layout)), "红叶石楠球", R.id.item_message_layout);
		assertTrue(deal instanceof DemandDetailOrders2Activity);
		String t = texts(deal.getWindow().getDecorView());
		assertTrue(t, t.contains("红叶石楠球现货") && !t.contains("石楠球特价"));
		assertEquals(BUYER, deal.getIntent().getStringExtra("userId"));
		assertEquals("1", Backend.field("notices", "type", "5", "is_read"));
	}

	@Test
	public void chatBothWays() {
		ListView friends = tab(BUYER, R.id.nav_title2);
		// A friend's row shows the friend's company in msg.
		assertEquals("青山苗木种植合作社\n", shown(friends, "青山苗圃", R.id.msg));
		Activity chat = row(friends, "青山苗圃", R.id.item_chat_layout);
		assertTrue(chat instanceof ChatList);
		// One's own messages show in txt_my and the friend's in txt_other.
		assertEquals("你好，银杏还有货吗？\n", shown(list(chat), "银杏还有货", R.id.txt_my));
		assertEquals("有的，欢迎来苗圃看苗\n", shown(list(chat), "欢迎来苗圃", R.id.txt_other));
		type(chat, R.id.replyET, "明天来看苗");
		tap(chat, R.id.sendImg);
		// The message is stored with the seller as user2_id.
		assertEquals(SELLER, Backend.field("chats", "content", "明天来看苗", "user2_id"));
		// ChatList reloads on another queue at the same time as Chat/add: the reopened conversation shows what was sent
		assertEquals("明天来看苗\n", shown(list(open(ChatList.class, chat.getIntent())), "明天来看苗", R.id.txt_my));

		// As the seller, the buyer appears among the friends, and the same words show on the other
		// side.
		chat = row(tab(SELLER, R.id.nav_title2), "绿源园林", R.id.item_chat_layout);
		assertEquals("明天来看苗\n", shown(list(chat), "明天来看苗", R.id.txt_other));
	}

	/** The chat under a user's page (buyer's and merchant's): one's own words on one's own side. */
	@Test
	public void chatOnUsersPages() {
		loggedIn(BUYER);
		// Both screens take the same extras, and the class name labels which one failed.
		for (Class<? extends Activity> c : java.util.List.of(BuyerMessageActivity.class, MerchantsMessageActivity.class)) {
			ListView l = list(open(c, new Intent().putExtra("title", "商户信息").putExtra("user_id", SELLER)));
			assertEquals(c.getSimpleName(), "你好，银杏还有货吗？\n", shown(l, "银杏还有货", R.id.txt_my));
			assertEquals(c.getSimpleName(), "有的，欢迎来苗圃看苗\n", shown(l, "欢迎来苗圃", R.id.txt_other));
		}
	}

	@Test
	public void chatRefusesEmpty() {
		loggedIn(NEWCOMER);
		Activity chat = open(ChatList.class, new Intent().putExtra("user2_id", SELLER).putExtra("nickname", "青山苗圃"));
		// An empty reply is refused with a toast and stores no chat row, so the newcomer does not
		// appear among the seller's friends.
		tap(chat, R.id.sendImg);
		assertEquals("回复为空", toast());
		assertNull(Backend.field("chats", "user_id", NEWCOMER, "content"));
		assertFalse(texts(tab(SELLER, R.id.nav_title2)).contains("苗友0003"));
	}

	/** The segmented title of the notices opens on its own, its segments hidden. */
	@Test
	public void segmentTitleOpens() {
		assertEquals(View.GONE, open(SegmentTitle.class).findViewById(R.id.my_seg2).getVisibility());
	}
}
