/*
 * Tests the main screen's periodic session check against a local session server, the end of its
 * timer when the screen is left, and the badge count that any screen forwards to the main screen's
 * foot bar.
 */
package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Type2ActivityTest extends AppTestBase {

	private static Process server;

	@BeforeClass
	public static void startSessionServer() throws Exception {
		// Runs stubs/SessionServer.java as a separate java process, with its stderr merged into
		// stdout.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SessionServer.java").redirectErrorStream(true).start();
		// Blocks until the server prints its first line, which it prints after it starts
		// listening, so the tests do not call it too early.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopSessionServer() {
		server.destroy();
	}

	// runs the main screen's 5-minute session check once
	private void checkSession() throws Exception {
		// Reads the private timer task by reflection and runs it on the test thread instead of
		// waiting out the timer's period; settle then applies what the task posted.
		Field task = Type2Activity.class.getDeclaredField("mTask");
		task.setAccessible(true);
		((TimerTask) task.get(app.top())).run();
		app.settle();
	}

	@Test
	public void liveSessionPassesCheck() throws Exception {
		// Starts a real session: each Set-Cookie from /login goes into the CookieManager, so the
		// main screen sends a JSESSIONID and an access_token that the server knows.
		HttpURLConnection login = (HttpURLConnection) new URL(HOST + "/login").openConnection();
		// Header index 0 is the status line, whose key is null, so the scan begins at 1 and stops
		// at the first missing key.
		for (int i = 1; login.getHeaderFieldKey(i) != null; i++) {
			if (login.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
				CookieManager.getInstance().setCookie(HOST, login.getHeaderField(i));
			}
		}
		app.call("content", "openMainView", "/main.html");
		checkSession();

		assertNull(app.dialogMessage());

		// leaving the screen stops its timer
		Field timer = Type2Activity.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		Timer mainTimer = (Timer) timer.get(app.top());
		app.call("content", "exit");
		// A cancelled Timer throws IllegalStateException on schedule, so the throw proves that
		// exit cancelled the main screen's timer.
		assertThrows(IllegalStateException.class, () -> mainTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void endedSessionShowsErrorAndRestarts() throws Exception {
		// There is no login here, so the check sends no known session, the server answers 401, and
		// the screen shows str_net_error5; its button restarts the app at a single launcher
		// screen.
		app.call("content", "openMainView", "/main.html");
		checkSession();

		assertEquals(string(R.string.str_net_error5), app.dialogMessage());
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(1, openScreens());
	}

	@Test
	public void badgeCountFromAnyScreenReachesMainFootBar() throws Exception {
		app.call("content", "openMainView", "/main.html");
		Activity main = app.top();
		app.call("content", "openTitleView", "/t.html", "T", "true");
		// Called from the title screen, the count is passed to the main screen below it, as a
		// setBadgeCount script in that screen's foot bar.
		app.call("content", "setMenuBadgeCount", "cart", "3");

		assertEquals("javascript:setBadgeCount('cart','3');", shadowOf(app.view(main, "foot")).getLastLoadedUrl());
	}
}
