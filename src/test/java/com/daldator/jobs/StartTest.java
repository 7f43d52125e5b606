/*
 * A Robolectric test of the first launch: the loading screen leads to the guide, the guide's skip
 * button to the login, and a correct SMS code to the main screen with a filled demand square. A
 * wrong code is tried first, to show that the login rejects it and starts nothing.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.daldator.activity.GuideActivity;
import com.daldator.activity.LoadingActivity;
import com.daldator.activity.LoginActivity;
import com.daldator.activity.MainActivity;
import com.daldator.server.Backend;
import com.daldator.utils.AppData;
import com.lorvenia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start goes through the guide and the login to the main screen with the demand square. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		backend();
	}

	static Activity waitNext(Activity a) throws InterruptedException {
		// The loading screen starts its next activity only after a wait, so this polls up to 400
		// times at 10 ms each, about 4 seconds, before taking it.
		for (int i = 0; i < 400 && shadowOf(a).peekNextStartedActivity() == null; i++) Thread.sleep(10);
		return next(a);
	}

	@Test
	public void firstStartThroughGuideAndLogin() throws Exception {
		Activity guide = waitNext(open(LoadingActivity.class));
		assertTrue(guide instanceof GuideActivity);
		tap(guide, R.id.jump_btn);
		Activity login = next(guide);
		assertTrue(login instanceof LoginActivity);

		type(login, R.id.phone_number_edittext, "13800000001");
		tap(login, R.id.login_textview);
		assertEquals("请输入验证码!", toast());
		tap(login, R.id.auth_code_textview);
		// The typed code is certain to be wrong: "111111" if the backend's code is "000000",
		// otherwise "000000".
		type(login, R.id.auth_code_edittext, "000000".equals(Backend.code("13800000001")) ? "111111" : "000000");
		tap(login, R.id.login_textview);
		assertEquals("验证码错误!", toast());
		assertNull(shadowOf(login).peekNextStartedActivity());

		tap(login, R.id.auth_code_textview);
		type(login, R.id.auth_code_edittext, Backend.code("13800000001"));
		tap(login, R.id.login_textview);
		// Logging in with this phone number makes BUYER the current user.
		assertEquals(BUYER, AppData.UID);
		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		ListView square = (ListView) main.findViewById(R.id.list);
		assertTrue(square.getAdapter().getCount() > 1);
		assertTrue(texts(square).length() > 0);
	}
}
