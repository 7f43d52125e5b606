package com.daldator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.daldator.activity.LoadingActivity;
import com.daldator.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the launcher activity under Robolectric with the replacement backend, follows each activity that the
 * app starts, and prints each screen's visible texts. Steps (-Dtaps=a,b=text,c=@code:MOBILE): tap the view of id a, type
 * text into b, type the SMS code that the backend issued to MOBILE into c. Not a surefire default include:
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dtaps=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Screens.backend();
		Activity a = show(Screens.open(LoadingActivity.class));
		String[] steps = System.getProperty("taps", "").split(",");
		Object toast = null;
		for (int s = 0;;) {
			// Waits up to 250 × 10 ms = 2.5 s for the current screen to start another; a started
			// screen is followed before any further step runs.
			for (int i = 0; i < 250 && shadowOf(a).peekNextStartedActivity() == null; i++) Thread.sleep(10);
			Activity n = Screens.next(a);
			if (n != null) {
				a = show(n);
				continue;
			}
			// An empty -Dtaps splits to one empty string, so the run ends after the first screens.
			if (s >= steps.length || steps[s].isEmpty()) break;
			// The limit of 2 keeps any '=' inside the typed text.
			String[] st = steps[s++].split("=", 2);
			// An unknown name resolves to 0.
			int id = a.getResources().getIdentifier(st[0], "id", "com.lorvenia");
			System.out.println("> " + steps[s - 1]);
			if (st.length == 1) Screens.tap(a, id);
			else Screens.type(a, id, st[1].startsWith("@code:") ? Backend.code(st[1].substring(6)) : st[1]);
			// Compared by identity, so only a toast shown during this step is printed.
			if (ShadowToast.getLatestToast() != toast) System.out.println("(toast) " + Screens.toast());
			toast = ShadowToast.getLatestToast();
		}
	}

	static Activity show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		System.out.print(Screens.texts(a.getWindow().getDecorView()));
		return a;
	}
}
