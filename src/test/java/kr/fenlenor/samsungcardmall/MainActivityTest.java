/*
 * Tests the launcher screen and the bridge calls that move between screens: opening the main
 * screen with the session cookie, refusing off-host content URLs, the exit dialog on back, and
 * restart and exit from deeper screens.
 */
package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.CookieManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startLoadsIntroWithBridge() {
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(HOST + "/intro.html", lastUrl("content"));
		assertNotNull(web("content").getJavascriptInterface("android"));
	}

	@Test
	public void openMainViewOpensOneMainScreenWithUrlAndCookie() throws Exception {
		// The cookie is set before the call so that openMainView can pass it on, both in the
		// intent's cookie extra and in the page's Cookie header.
		CookieManager.getInstance().setCookie(HOST, "JSESSIONID=s1");
		Activity start = app.top();
		app.call("content", "openMainView", "/main.html");

		assertEquals(Type2Activity.class, app.top().getClass());
		assertEquals("JSESSIONID=s1", app.top().getIntent().getStringExtra("cookie"));
		assertEquals("file:///android_asset/toolbar_header_main_nojquery.html", lastUrl("top"));
		assertEquals("file:///android_asset/toolbar_footer_main_nojquery.html", lastUrl("foot"));
		assertEquals(HOST + "/main.html", lastUrl("content"));
		assertEquals("JSESSIONID=s1", web("content").getLastAdditionalHttpHeaders().get("Cookie"));
		// The session value must not appear in any log line, so the cookie is carried but never
		// logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg.contains("s1"));
		}

		// Calling openMainView again from the start screen must not add a second main screen: the
		// top stays the same instance, and only the start and main screens are open.
		Activity main = app.top();
		app.call(start, "content", "openMainView", "/other.html");
		assertSame(main, app.top());
		assertEquals(2, openScreens());
	}

	@Test
	public void setContentUrlLoadsOnlyTheHostsPages() throws Exception {
		// An absolute URL on another host is ignored, so the content keeps its intro page; an
		// absolute URL on HOST is loaded as it is.
		app.call("content", "setContentUrl", "http://example.com/next.html");
		assertEquals(HOST + "/intro.html", lastUrl("content"));
		app.call("content", "setContentUrl", HOST + "/next.html");
		assertEquals(HOST + "/next.html", lastUrl("content"));
	}

	@Test
	public void backWithNoHistoryAsksToExitAndOkFinishesEveryScreen() throws Exception {
		// With no page history, back shows the exit prompt instead of leaving; the negative button
		// keeps the start screen.
		app.top().onBackPressed();
		assertEquals(string(R.string.str_finish_1), app.dialogMessage());
		app.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class, app.top().getClass());

		app.call("content", "openMainView", "/main.html");
		app.top().onBackPressed();
		assertEquals(string(R.string.str_finish_1), app.dialogMessage());
		// From the main screen, confirming exit finishes every open screen, not only the top one,
		// so no screen stays and the shared list is empty.
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertNull(app.top());
		assertEquals(0, openScreens());
	}

	@Test
	public void showMainViewRestartAndExit() throws Exception {
		app.call("content", "openMainView", "/main.html");
		// showMainView from the main screen's top bar adds another main screen, giving three open
		// screens: the start screen plus two main screens.
		app.call("top", "showMainView");
		assertEquals(Type2Activity.class, app.top().getClass());
		assertEquals(3, openScreens());

		// restart drops all three and leaves a single fresh MainActivity.
		app.call("content", "restart");
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(1, openScreens());

		app.call("content", "openContentView", "/a.html");
		app.call("content", "exit");
		assertNull(app.top());
		assertEquals(0, openScreens());
	}
}
