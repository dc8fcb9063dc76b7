/*
 * Tests the content screen opened by openContentView: it loads HOST-relative paths with the
 * session cookie, stacks a new screen for each call, and loads off-host URLs without the cookie
 * header or the android bridge.
 */
package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.CookieManager;

import org.junit.Test;

public class Type1ActivityTest extends AppTestBase {

	@Test
	public void openContentViewOpensContentScreenOnUrl() throws Exception {
		CookieManager.getInstance().setCookie(HOST, "JSESSIONID=s1");
		app.call("content", "openContentView", "/a.html");

		assertEquals(Type1Activity.class, app.top().getClass());
		assertEquals(HOST + "/a.html", lastUrl("content"));
		assertEquals("JSESSIONID=s1", web("content").getLastAdditionalHttpHeaders().get("Cookie"));

		// A second call from the content screen opens another content screen, so the launcher plus
		// two content screens are open.
		app.call("content", "openContentView", "/b.html");
		assertEquals(HOST + "/b.html", lastUrl("content"));
		assertEquals(3, openScreens());

		app.call("content", "openTitleView", "/t.html", "T", "true");
		assertEquals(Type3Activity.class, app.top().getClass());

		// An absolute URL on another host still loads, but gets neither the Cookie header nor a
		// bridge that its page could call.
		app.call("content", "openContentView", "https://other.example/x");
		assertEquals("https://other.example/x", lastUrl("content"));
		assertNull(web("content").getLastAdditionalHttpHeaders().get("Cookie"));
		assertNull(web("content").getJavascriptInterface("android"));
	}
}
