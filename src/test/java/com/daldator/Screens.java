package com.daldator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.daldator.server.Backend;
import com.daldator.utils.AppData;
import com.daldator.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against the replacement backend (stubs/server). */
public final class Screens {

	/** Seeded users of the backend: the certified buyer, the certified seller, the new user. */
	public static final String BUYER = "1", SELLER = "2", NEWCOMER = "3";

	/** Starts the backend once and reseeds it; the location stand-in reports no position until a test sets one. */
	public static void backend() {
		Backend.start();
		Backend.reset();
		// Clears the three location properties so a position set by one test never leaks into the
		// next; DemandsTest sets them again after this call.
		for (String k : new String[] { "lat", "lng", "addr" }) System.clearProperty("baidu.location." + k);
	}

	/** The state the app keeps after a login: the guide seen, the uid stored (LoadingActivity then sets AppData.UID). */
	public static void loggedIn(String uid) {
		AppPreferences.setGuide(RuntimeEnvironment.getApplication(), "1");
		AppPreferences.setUid(RuntimeEnvironment.getApplication(), uid);
		// Set directly as well, since no LoadingActivity runs before the screen under test.
		AppData.UID = uid;
	}

	public static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// setClass points the intent at c, so a bare intent or one taken from
		// getNextStartedActivity starts that class with its extras.
		T a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
		settle();
		return a;
	}

	/** Runs the main looper until no Volley request is on its way and no answer is waiting (Volley answers arrive on the main looper). */
	public static void settle() {
		// Gives up after 10 seconds and returns without failing, even if work is still pending.
		long end = System.currentTimeMillis() + 10000;
		// Needs three calm rounds in a row; any busy round resets the count, because an answer
		// handled in one round can post new work.
		for (int calm = 0; calm < 3 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			calm = busy() ? 0 : calm + 1;
		}
	}

	static boolean busy() {
		// A Backend.quiet() under 10 also counts as busy, so an answer still on its way is waited
		// for.
		if (!shadowOf(Looper.getMainLooper()).isIdle() || Backend.quiet() < 10) return true;
		// A Volley dispatcher idle between requests waits on its queue; any other state means a
		// request is being taken or handled.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ((t instanceof NetworkDispatcher || t instanceof CacheDispatcher) && t.getState() != Thread.State.WAITING) return true;
		return false;
	}

	/** The activity that a screen started last, opened, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) return null;
		try {
			return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static void tap(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	public static void tap(Activity a, int id) {
		tap(a.getWindow().getDecorView(), id);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, one a line. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		texts(v, b);
		return b.toString();
	}

	static void texts(View v, StringBuilder b) {
		// A view that is not VISIBLE hides its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
	}
}
