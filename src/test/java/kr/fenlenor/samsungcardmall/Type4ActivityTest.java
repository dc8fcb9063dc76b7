/*
 * Tests the search screen opened from the main screen's top bar: it loads the search bar asset and
 * the content with the session cookie, runs searches through the link page, and raises the
 * keyboard.
 */
package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;

public class Type4ActivityTest extends AppTestBase {

	@Before
	public void openSearchScreen() throws Exception {
		CookieManager.getInstance().setCookie(HOST, "JSESSIONID=s1");
		app.call("content", "openMainView", "/main.html");
		app.call("top", "openSearchView", "/search.html", "搜索");
	}

	@Test
	public void searchViewLoadsSearchBarAndContentWithCookie() {
		assertEquals(Type4Activity.class, app.top().getClass());
		assertEquals("file:///android_asset/toolbar_header_type3_search.html", lastUrl("top"));
		assertEquals(HOST + "/search.html", lastUrl("content"));
		assertEquals("JSESSIONID=s1", web("content").getLastAdditionalHttpHeaders().get("Cookie"));
	}

	@Test
	public void searchLoadsLinkPageWithEncodedKeyword() throws Exception {
		app.call("top", "search", "red shoes");
		// The keyword is form-encoded: a space becomes + and a non-ASCII character becomes its
		// UTF-8 bytes in percent form.
		assertEquals(HOST + "/link.html?type=search&keyword=red+shoes", lastUrl("content"));
		app.call("top", "search", "鞋");
		assertEquals(HOST + "/link.html?type=search&keyword=%E9%9E%8B", lastUrl("content"));
	}

	@Test
	public void showKeyboardRaisesSoftKeyboard() throws Exception {
		app.call("top", "showKeyboard");
		InputMethodManager imm = (InputMethodManager) app.top().getSystemService(Context.INPUT_METHOD_SERVICE);
		// showKeyboard must show the soft keyboard through the screen's InputMethodManager.
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}
}
