/*
 * Walks the buyer's money screens from the personal centre tab: wallet, bank cards, margin,
 * intention money, ruyi coins, help pages and preservation documents, then each screen's refused
 * inputs. Amounts are checked on screen and in the users, txns, cards and ryb rows through
 * Backend, so the steps show how balances move between the wallet and each account. Payment
 * providers answer through static test flags, which tearDown resets. In the tests shown, a top-up
 * or coin purchase is credited only when Backend.markPaid marks its order.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldator.activity.*;
import com.daldator.lc.alipay.Alipay;
import com.daldator.server.Backend;
import com.lorvenia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yintong.pay.utils.MobileSecurePayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wallet, bank cards, margin and intention money, ruyi coins, help and preservation documents. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	@Before
	public void setUp() {
		backend();
		// Every test starts as the buyer; some later switch to the seller or the third user.
		loggedIn(BUYER);
		// as the main screen's tabs do before any of these screens opens
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		// The payment flags are static, so any test that sets them to paid has them reset here,
		// and the next test sees unpaid answers again.
		MobileSecurePayer.setTestAnswerPaid(false);
		Alipay.sTestPaid = false;
	}

	/** The personal centre tab of the main screen. */
	static Activity centre() {
		Activity main = open(MainActivity.class);
		tap(main, R.id.tab_layout4);
		return main;
	}

	static String user(String uid, String k) {
		return Backend.field("users", "user_id", uid, k);
	}

	/** Taps a view of a list's data row (the XListView header is row 0). */
	static void tapRow(Activity a, int row, int id) {
		ListView l = (ListView) a.findViewById(R.id.listview);
		// Adds the header count to reach the adapter position, then subtracts the first visible
		// position to get the child index. Data row 0 under one header is position 1, and with
		// nothing scrolled it is child 1. An id of 0 clicks the row itself; any other id taps that
		// view inside the row.
		int p = row + l.getHeaderViewsCount();
		View v = l.getChildAt(p - l.getFirstVisiblePosition());
		if (id == 0) l.performItemClick(v, p, 0);
		else tap(v, id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String all(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static String web(Activity a) {
		// Robolectric's WebView shadow records the last URL passed to loadUrl, so pages are
		// checked by URL rather than by content.
		return shadowOf((WebView) a.findViewById(R.id.mywebView)).getLastLoadedUrl();
	}

	static Activity topUp(Activity money, String amount) {
		// Fills in the amount, name and identity number and submits. The screen is returned so the
		// caller can check whether it finished, or correct a field and submit again.
		tap(money, R.id.btn_cz);
		Activity cz = next(money);
		type(cz, R.id.money_order, amount);
		type(cz, R.id.clientname, "张建国");
		type(cz, R.id.id_no, "110108199001011234");
		tap(cz, R.id.id_ok);
		return cz;
	}

	@Test
	public void wallet() {
		// With the stored password cleared, the password button saves whatever is typed.
		Backend.set("users", BUYER, "password", "");
		Activity main = centre();
		tap(main, R.id.money);
		Activity money = next(main);
		assertEquals("5000.00", text(money, R.id.my_money));

		tap(money, R.id.btn_pw);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edittext)).setText("654321");
		tap(d.getWindow().getDecorView(), R.id.confirmTV);
		assertEquals("密码设置成功", toast());
		assertEquals("654321", user(BUYER, "password"));

		// A top-up of 200 finishes its screen and records the transaction with state "2", yet the
		// wallet stays at 5000.00. The withdrawal of 1000 then leaves 4000.00 and stores the
		// card's last four digits.
		assertTrue(topUp(money, "200").isFinishing());
		assertEquals("操作成功", toast());
		assertEquals("2", Backend.field("txns", "money_order", "200.00", "state"));
		assertEquals("5000.00", user(BUYER, "balance_money"));

		tap(money, R.id.btn_tx);
		Activity tx = next(money);
		assertTrue(all(tx).contains("尾号：1234"));
		type(tx, R.id.my_money, "1000");
		tap(tx, R.id.id_ok);
		assertEquals("操作成功！我们会在两个工作日内进行处理。", toast());
		assertEquals("4000.00", user(BUYER, "balance_money"));
		assertEquals("1234", Backend.field("txns", "types", "1", "bankacc"));

		tap(money, R.id.btn_list);
		Activity list = next(money);
		String rows = texts(list.findViewById(R.id.listview));
		// (?s) lets .* cross line breaks. The list shows the withdrawal above the top-up, each
		// with the balance after it.
		assertTrue(rows, rows.matches("(?s).*提现\n余额：4000.00\n1000.00\n.*充值\n余额：5000.00\n200.00\n.*"));
		tapRow(list, 0, R.id.item_bank_layout);
		Activity detail = next(list);
		assertTrue(all(detail).contains("类　型：提现"));
	}

	@Test
	public void bankCards() {
		// Unbinding finishes the card screen, deletes the card row and sets cardbind to "0".
		Activity main = centre();
		tap(main, R.id.bankcard);
		Activity card = next(main);
		assertTrue(all(card).contains("工商银行\n****  ****  ****  1234"));
		tap(card, R.id.id_ok);
		assertEquals("已经提交解绑操作!", toast());
		assertTrue(card.isFinishing());
		assertNull(Backend.field("cards", "user_id", BUYER, "card_no"));
		assertEquals("0", user(BUYER, "cardbind"));

		tap(main, R.id.money);
		Activity money = next(main);
		tap(money, R.id.btn_bank);
		Activity limits = next(money);
		assertTrue(texts(limits.findViewById(R.id.listview)).contains("农业银行\n单笔1万元，单日2万元"));
		// Row 2 is clicked as a whole row and row 1 through its inner layout; both ways set the
		// result intent to that row's bank.
		tapRow(limits, 2, 0);
		assertEquals("农业银行", shadowOf(limits).getResultIntent().getStringExtra("name"));
		tapRow(limits, 1, R.id.item_bank_layout);
		assertEquals("建设银行", shadowOf(limits).getResultIntent().getStringExtra("name"));

		// nothing in the app starts the bank picker and the unbind page
		Activity banks = open(BankLists.class);
		// The bank picker returns a different code in b_id for each row, whether the row or its
		// inner layout is clicked.
		tapRow(banks, 2, 0);
		assertEquals("01030000", shadowOf(banks).getResultIntent().getStringExtra("b_id"));
		tapRow(banks, 1, R.id.item_bank_layout);
		assertEquals("01050000", shadowOf(banks).getResultIntent().getStringExtra("b_id"));
		// The unbind page shows the bank name and the last four digits of the account passed in.
		Activity untie = open(MyMoneyUntie.class, new Intent().putExtra("bankacc", "6222020200001234").putExtra("name", "工商银行"));
		assertTrue(all(untie).contains("工商银行\n尾号：1234"));
	}

	@Test
	public void marginAndIntentionMoney() {
		Activity main = centre();
		tap(main, R.id.money_bzj);
		Activity bzj = next(main);
		// Moving 300 into margin takes it from the wallet, so 0.00 and 5000.00 become 300.00 and
		// 4700.00. Moving 100 back gives 200.00 and 4800.00.
		assertEquals("0.00", text(bzj, R.id.my_money));
		tap(bzj, R.id.id_zr);
		Activity zr = next(bzj);
		assertEquals("5000.00元", text(zr, R.id.my_money));
		type(zr, R.id.my_money_et, "300");
		tap(zr, R.id.id_ok);
		assertEquals("转入成功", toast());
		assertEquals("300.00 4700.00", user(BUYER, "margin_money") + " " + user(BUYER, "balance_money"));

		tap(main, R.id.money_bzj);
		bzj = next(main);
		assertEquals("300.00", text(bzj, R.id.my_money));
		assertTrue(texts(bzj.findViewById(R.id.listview)).contains("转入\n余额：300.00\n300.00"));
		tap(bzj, R.id.id_zc);
		Activity zc = next(bzj);
		assertEquals("保证金余额：300.00元", text(zc, R.id.my_money));
		type(zc, R.id.my_money_et, "100");
		tap(zc, R.id.id_ok);
		assertEquals("转出成功", toast());
		assertEquals("200.00 4800.00", user(BUYER, "margin_money") + " " + user(BUYER, "balance_money"));

		// The intention money screen shows 500.00 and lists that amount as frozen.
		tap(main, R.id.money_yxj);
		Activity yxj = next(main);
		assertEquals("500.00", text(yxj, R.id.my_money));
		assertTrue(texts(yxj.findViewById(R.id.listview)).contains("冻结意向金\n余额：500.00"));
	}

	@Test
	public void ruyiCoins() {
		Activity main = centre();
		tap(main, R.id.money_ryb);
		Activity ryb = next(main);
		// The coin purchase returns unpaid, so the screen stays open and the count stays at 50.
		assertEquals("50", text(ryb, R.id.my_money));
		assertTrue(texts(ryb.findViewById(R.id.listview)).contains("充值\n50\n+50"));
		tap(ryb, R.id.id_cz);
		Activity buy = next(ryb);
		assertEquals("当前数量：50", text(buy, R.id.my_balance_money));
		type(buy, R.id.my_money, "100");
		tap(buy, R.id.alipay);
		assertEquals("支付未完成", toast());
		assertFalse(buy.isFinishing());
		assertEquals("50", user(BUYER, "ruyi_money"));

		// Exchanging 20 coins adds 20.00 to the wallet, giving 30 coins and 5020.00, and is
		// recorded with a minus sign. Moving 10 back from the wallet gives 40 coins and 5010.00.
		tap(ryb, R.id.id_dh);
		Activity dh = next(ryb);
		type(dh, R.id.my_money_et, "20");
		tap(dh, R.id.id_ok);
		assertEquals("兑换成功", toast());
		assertEquals("30 5020.00", user(BUYER, "ruyi_money") + " " + user(BUYER, "balance_money"));
		assertEquals("-", Backend.field("ryb", "type", "兑换", "symbol"));

		// nothing in the app starts the transfer from the wallet
		Activity in = open(MoneyRYBcz.class);
		assertEquals("钱包余额：5020.00", text(in, R.id.my_money_balance));
		type(in, R.id.my_money_et, "10");
		tap(in, R.id.id_ok);
		assertEquals("充值成功", toast());
		assertEquals("40 5010.00", user(BUYER, "ruyi_money") + " " + user(BUYER, "balance_money"));
	}

	@Test
	public void helpAndDocuments() {
		Activity main = centre();
		tap(main, R.id.money);
		Activity money = next(main);
		tap(money, R.id.image_confirm);
		Activity help = next(money);
		assertEquals("我的钱包常见问题", text(help, R.id.button_title));
		assertTrue(texts(help.findViewById(R.id.listview)).contains("钱包如何充值和提现"));
		tapRow(help, 0, R.id.item_bank_layout);
		// The first help row loads help page id 2 in the WebView of the screen it starts.
		assertEquals("http://203.0.113.10/index.php?s=/Home/Page/help&id=2", web(next(help)));

		// nothing in the app starts the preservation list, the money help and the ad page
		Activity docs = open(MyBaoquanList.class);
		// The documents list shows each entry's type and holder, and a row loads that document's
		// page. MoneyHelp and MyAd show the title and the link passed to them.
		assertTrue(texts(docs.findViewById(R.id.listview)).contains("类型：采购合同\n持有人：张建国"));
		tapRow(docs, 0, R.id.item_bank_layout);
		assertEquals("http://203.0.113.10/index.php?s=/Home/Page/baoquan&id=1", web(next(docs)));
		assertEquals("保证金帮助", text(open(MoneyHelp.class, new Intent().putExtra("title", "保证金")), R.id.button_title));
		Activity ad = open(MyAd.class, new Intent().putExtra("title", "服务站火热招募中").putExtra("linkurl", "http://203.0.113.10/index.php?s=/Home/Page/station"));
		assertEquals("服务站火热招募中", text(ad, R.id.button_title));
		assertEquals("http://203.0.113.10/index.php?s=/Home/Page/station", web(ad));
	}

	@Test
	public void topUpAndWithdrawalRules() {
		Activity money = open(MyMoney.class);
		// An empty amount is refused first. Once the amount is set, an empty identity number is
		// refused.
		Activity cz = topUp(money, "");
		assertEquals("充值金额不能为空!", toast());
		type(cz, R.id.id_no, "");
		type(cz, R.id.money_order, "300");
		tap(cz, R.id.id_ok);
		assertEquals("身份证不能为空!", toast());
		// the payer's answer credits nothing: a top-up is credited once, when the test (the provider's notice) marks it paid
		MobileSecurePayer.setTestAnswerPaid(true);
		topUp(money, "300");
		// The paid answer leaves the transaction at state "0" and the wallet at 5000.00. The first
		// markPaid credits 300.00 for 5300.00; the second returns false and adds nothing.
		assertEquals("0 5000.00", Backend.field("txns", "money_order", "300.00", "state") + " " + user(BUYER, "balance_money"));
		String no = Backend.field("txns", "money_order", "300.00", "no_order");
		assertTrue(Backend.markPaid(no));
		assertFalse(Backend.markPaid(no));
		assertEquals("5300.00", user(BUYER, "balance_money"));

		tap(money, R.id.btn_tx);
		Activity tx = next(money);
		// A withdrawal needs an amount no larger than the wallet. 6000 against 5300.00 is refused,
		// and nothing is taken.
		tap(tx, R.id.id_ok);
		assertEquals("金额不能为空!", toast());
		type(tx, R.id.my_money, "6000");
		tap(tx, R.id.id_ok);
		assertEquals("输入金额不能大于钱包余额!", toast());
		assertEquals("5300.00", user(BUYER, "balance_money"));

		// an empty wallet offers no withdrawal
		loggedIn(NEWCOMER);
		assertEquals(View.GONE, open(MyMoney.class).findViewById(R.id.btn_tx).getVisibility());
	}

	@Test
	public void marginRules() {
		loggedIn(SELLER);
		// The margin screen takes the wallet balance from the balance_money extra, here 1200.00.
		// Moving in needs at least 100 and no more than that, so 99 and 1201 are both refused.
		Activity bzj = open(MoneyBZJ.class, new Intent().putExtra("balance_money", "1200.00"));
		tap(bzj, R.id.id_zr);
		Activity zr = next(bzj);
		type(zr, R.id.my_money_et, "99");
		tap(zr, R.id.id_ok);
		assertEquals("金额不能小于100元!", toast());
		type(zr, R.id.my_money_et, "1201");
		tap(zr, R.id.id_ok);
		assertEquals("输入金额不能大于钱包余额!", toast());

		tap(bzj, R.id.id_zc);
		Activity zc = next(bzj);
		// Moving out is capped at the 500.00 margin shown in desc. An empty amount and 501 are
		// refused, and neither balance changes.
		assertEquals("注：本次最多可以转出500.00元", text(zc, R.id.desc));
		tap(zc, R.id.id_ok);
		assertEquals("金额不能为空!", toast());
		type(zc, R.id.my_money_et, "501");
		tap(zc, R.id.id_ok);
		assertEquals("输入金额不能大于保证金余额!", toast());
		assertEquals("500.00 1200.00", user(SELLER, "margin_money") + " " + user(SELLER, "balance_money"));
	}

	@Test
	public void coinRules() {
		Activity ryb = open(MoneyRYB.class);
		tap(ryb, R.id.id_cz);
		Activity buy = next(ryb);
		tap(buy, R.id.alipay);
		assertEquals("金额不能为空!", toast());
		type(buy, R.id.my_money, "100");
		// With the provider answering paid, the screen reports success, yet coins stay at 50 until
		// markPaid credits the 100, giving 150. A ryb record is added whose desc names the payment
		// channel.
		Alipay.sTestPaid = true;
		tap(buy, R.id.alipay);
		assertEquals("充值成功", toast());
		assertEquals("50", user(BUYER, "ruyi_money"));
		assertTrue(Backend.markPaid(Backend.field("txns", "types_info", "如意币充值", "no_order")));
		assertEquals("150", user(BUYER, "ruyi_money"));
		assertEquals("[苗如意]-Android-支付宝-充值", Backend.field("ryb", "money2", "100", "desc"));

		tap(ryb, R.id.id_dh);
		Activity dh = next(ryb);
		// Exchanging 151 is more than the 150 coins held. On MoneyRYBcz an empty count and 5001
		// (over the 5000.00 wallet) are refused, leaving both balances unchanged.
		type(dh, R.id.my_money_et, "151");
		tap(dh, R.id.id_ok);
		assertEquals("兑换数量不能大于如意币余额!", toast());

		Activity in = open(MoneyRYBcz.class);
		tap(in, R.id.id_ok);
		assertEquals("数量不能为空!", toast());
		type(in, R.id.my_money_et, "5001");
		tap(in, R.id.id_ok);
		assertEquals("输入金额不能大于钱包余额!", toast());
		assertEquals("150 5000.00", user(BUYER, "ruyi_money") + " " + user(BUYER, "balance_money"));
	}
}
