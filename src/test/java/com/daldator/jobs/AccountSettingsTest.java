/*
 * Robolectric tests that drive the settings, sign-in, share and coin screens against the
 * replacement backend. They check what the screens show, the stored preferences and the backend's
 * rows. Each test starts from a reseeded backend, logs in a seeded user where it needs one, then
 * taps through screens with the Screens helpers, which settle the main looper and pending Volley
 * requests after each tap. page switches the main screen's tab and finds its fragment by the tag a
 * FragmentPagerAdapter gives it; from taps a view and opens the activity that the tap started.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.daldator.activity.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.daldator.server.Backend;
import com.daldator.utils.AppPreferences;
import com.lorvenia.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log out and switch identity, the settings screens, daily sign-in, share and earn coins. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void setUp() {
		// Starts the backend and reseeds it before every test, so feedback, sign-ins and coins
		// start from the seeded state.
		backend();
	}

	/** The main screen's tab page (0 square, 3 personal centre), shown. */
	static View page(Activity main, int n) {
		// Any n other than 0 taps tab_layout4, while the fragment lookup still uses n itself;
		// these tests pass only 0 and 3.
		tap(main, n == 0 ? R.id.tab_layout0 : R.id.tab_layout4);
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":" + n).getView();
	}

	static Activity from(Activity a, int id) {
		return from(a, a.getWindow().getDecorView(), id);
	}

	static Activity from(Activity a, View root, int id) {
		tap(root, id);
		// Returns null when the tap started no activity.
		return next(a);
	}

	@Test
	public void logOutAndSwitchIdentity() {
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		Activity settings = from(main, page(main, 3), R.id.settings);
		tap(settings, R.id.exit);
		// The exit confirmation is the latest dialog; its confirm button is tapped through the
		// dialog's own view tree.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirmTV);
		// Confirming logs out: both screens finish, the stored uid is cleared, and settings starts
		// the login screen.
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertEquals("", AppPreferences.getUid(main));
		Activity login = next(settings);
		assertTrue(login instanceof LoginActivity);
	}

	@Test
	public void exitCancelledAndSwitchByHandler() {
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		Activity settings = open(SettingsActivity.class);
		tap(settings, R.id.exit);
		// Cancel leaves both screens open and the stored uid untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelTV).performClick();
		assertFalse(main.isFinishing() || settings.isFinishing());
		assertEquals(BUYER, AppPreferences.getUid(main));

		// Message 4 on the main screen's static handler logs out the same way as the confirm
		// button does: main finishes, the uid is cleared, and login starts.
		MainActivity.sHandler.sendEmptyMessage(4);
		// settle runs the looper so the handler message is processed before the checks.
		settle();
		assertTrue(main.isFinishing());
		assertEquals("", AppPreferences.getUid(main));
		assertTrue(next(main) instanceof LoginActivity);
	}

	@Test
	public void settingsScreens() {
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		Activity settings = from(main, page(main, 3), R.id.settings);

		Activity msg = from(settings, R.id.message_setting);
		// The message box toggles push: the first tap stops JPush and stores reminders off, and
		// the second tap restores both.
		tap(msg, R.id.message_box);
		assertTrue(JPushInterface.isPushStopped(msg));
		assertFalse(AppPreferences.getMessageRemind(msg));
		tap(msg, R.id.message_box);
		assertFalse(JPushInterface.isPushStopped(msg));
		assertTrue(AppPreferences.getMessageRemind(msg));

		Activity help = from(settings, R.id.help_setting);
		Activity list = from(help, R.id.help_1);
		// help_1 opens the help list with type "1" in its intent.
		assertEquals("1", list.getIntent().getStringExtra("type"));
		assertTrue(texts(list.getWindow().getDecorView()).contains("使用须知"));

		Activity about = from(settings, R.id.about);
		assertTrue(texts(about.getWindow().getDecorView()).contains("版本号"));
		// The agreement link on the login screen opens a screen that shows the user agreement
		// text.
		assertTrue(texts(from(open(LoginActivity.class), R.id.software_protocol_textview).getWindow().getDecorView()).contains("用户协议"));

		Activity fb = from(settings, R.id.feedback);
		type(fb, R.id.ed, "希望增加苗木价格走势");
		// Submitting non-empty feedback shows a success toast, closes the screen and stores the
		// text in the backend's feedback table.
		tap(fb, R.id.button_confirm);
		assertEquals("提交反馈成功", toast());
		assertTrue(fb.isFinishing());
		assertTrue(Backend.rows("feedback").contains("希望增加苗木价格走势"));
	}

	@Test
	public void signInShareAndEarnCoins() {
		loggedIn(NEWCOMER);
		Activity main = open(MainActivity.class);
		View square = page(main, 0);
		assertEquals(View.VISIBLE, square.findViewById(R.id.sign_in).getVisibility());
		// The coin balance before signing in, compared afterwards to show that the sign-in changed
		// it.
		String coins = Backend.field("users", "user_id", NEWCOMER, "ruyi_money");
		tap(square, R.id.sign_in);
		assertTrue(next(main) instanceof Mysign_in);
		assertEquals("您已经签到!", toast());
		assertNotEquals(coins, Backend.field("users", "user_id", NEWCOMER, "ruyi_money"));
		assertNotNull(Backend.field("signins", "user_id", NEWCOMER, "date"));
		// Once today's sign-in is stored, a newly opened main screen hides the sign-in button.
		assertEquals(View.GONE, page(open(MainActivity.class), 0).findViewById(R.id.sign_in).getVisibility());

		Activity share = from(main, page(main, 3), R.id.share);
		tap(share, R.id.image_confirm);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Tapping ll_pyq closes the popup and sends a request with scene 1, which the WXAPIFactory
		// used here keeps in lastSent.
		pop.getContentView().findViewById(R.id.ll_pyq).performClick();
		assertFalse(pop.isShowing());
		assertEquals(1, WXAPIFactory.lastSent.scene);
		assertEquals("【苗如意】买苗卖苗，轻松如意！", WXAPIFactory.lastSent.message.title);

		Activity ryb = from(main, page(main, 3), R.id.money_ryb);
		Activity earn = from(ryb, R.id.earn_ryb);
		assertTrue(earn instanceof EarnRYB);
		// license1 closes the earn screen.
		tap(earn, R.id.license1);
		assertTrue(earn.isFinishing());
	}

	/** What a person sees and taps: rows with a size and a label, the agreement's text, digits-only amounts, a help row's own tap. */
	@Test
	public void screensCanBeSeenAndTapped() {
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		Activity settings = from(main, page(main, 3), R.id.settings);
		// Every settings row must have been laid out with a nonzero width and height.
		for (int id : new int[] { R.id.message_setting, R.id.help_setting, R.id.feedback, R.id.about, R.id.exit })
			assertTrue(settings.findViewById(id).getWidth() > 0 && settings.findViewById(id).getHeight() > 0);
		assertTrue(texts(settings.getWindow().getDecorView()).contains("退出登录"));
		assertTrue(texts(open(AgreementActivity.class).getWindow().getDecorView()).contains(settings.getString(R.string.user_agreement)));
		EditText amount = (EditText) open(MyMoneyTX.class, new Intent().putExtra("balance_money", "5000.00")).findViewById(R.id.my_money);
		// The withdrawal amount field must accept digits only: its input class is number.
		assertEquals(InputType.TYPE_CLASS_NUMBER, amount.getInputType() & InputType.TYPE_MASK_CLASS);

		Activity list = from(from(settings, R.id.help_setting), R.id.help_1);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		// x lies one pixel inside the row's right edge and y at its vertical centre, both in list
		// coordinates.
		float x = row.getWidth() - 1, y = row.getTop() + row.getHeight() / 2f;
		// A raw down and up pair goes through the ListView's own touch and click handling, unlike
		// calling performClick on the row.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the looper by a second lets ListView's delayed tap and click runnables run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertFalse(list.isFinishing());
		// The help list stays open, and the tap on the row opens the detail screen.
		assertTrue(next(list) instanceof MyHelpListDetail);
	}

	@Test
	public void emptyFeedbackAndSecondSignInRefused() {
		loggedIn(BUYER);
		Activity fb = open(Feedback.class);
		tap(fb, R.id.button_confirm);
		// Empty feedback gives no toast, keeps the screen open and stores no row.
		assertNull(toast());
		assertFalse(fb.isFinishing());
		assertEquals("[]", Backend.rows("feedback"));

		// Opening the sign-in screen signs the user in; a second open on the same day is refused
		// with a different toast.
		open(Mysign_in.class);
		assertEquals("您已经签到!", toast());
		open(Mysign_in.class);
		assertEquals("抱歉，今天您已经签到!", toast());
	}

	@Test
	public void ringerModes() {
		// No login is set up here; only the ringer mode and the stored flags are checked.
		Activity msg = open(MessageSettings.class);
		AudioManager am = (AudioManager) msg.getSystemService(Activity.AUDIO_SERVICE);
		// The sound and vibrate boxes step the ringer: turning sound off from normal gives
		// vibrate, turning vibrate off gives silent, and turning sound back on gives normal.
		tap(msg, R.id.sound_box);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		tap(msg, R.id.shock_box);
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		tap(msg, R.id.sound_box);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		// The end state stores ring on and vibrate off.
		assertTrue(AppPreferences.getMessageRing(msg) && !AppPreferences.getMessageShock(msg));
	}
}
