package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimerTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.fenlenor.common.ActivityManager;

@RunWith(RobolectricTestRunner.class)
public class Type2ActivityTest {

	private static final String HOST = "http://localhost:8080";
	private static Process server;
	private final AppLauncher app = new AppLauncher();

	@BeforeClass
	public static void startSessionServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SessionServer.java").redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopSessionServer() {
		server.destroy();
	}

	@Before
	public void startApp() throws Exception {
		ActivityManager.getInstance().getActivityList().clear();
		CookieManager.getInstance().removeAllCookies(null);
		app.start();
	}

	// runs the main screen's 5-minute session check once
	private void checkSession() throws Exception {
		Field task = Type2Activity.class.getDeclaredField("mTask");
		task.setAccessible(true);
		((TimerTask) task.get(app.top())).run();
		app.settle();
	}

	@Test
	public void liveSessionPassesCheck() throws Exception {
		HttpURLConnection login = (HttpURLConnection) new URL(HOST + "/login").openConnection();
		for (int i = 1; login.getHeaderFieldKey(i) != null; i++) {
			if (login.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
				CookieManager.getInstance().setCookie(HOST, login.getHeaderField(i));
			}
		}
		app.call("content", "openMainView", "/main.html");
		checkSession();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void endedSessionShowsErrorAndRestarts() throws Exception {
		app.call("content", "openMainView", "/main.html");
		checkSession();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.top().getString(R.string.str_net_error5), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(1, ActivityManager.getInstance().getActivityList().size());
	}
}
