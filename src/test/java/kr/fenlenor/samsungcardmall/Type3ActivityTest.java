/*
 * Tests the title screen opened over the main screen: its top bar gets the menu flag and the title
 * in its URL, page titles and setTitle reach the top bar escaped, and bridge calls, swipe and back
 * navigate the content.
 */
package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class Type3ActivityTest extends AppTestBase {

	@Before
	public void openTitleScreen() throws Exception {
		app.call("content", "openMainView", "/main.html");
		app.call("content", "openTitleView", "/t.html", "标题", "true");
	}

	@Test
	public void titleViewLoadsTopBarWithMenuAndTitleAndContent() {
		assertEquals(Type3Activity.class, app.top().getClass());
		// The title goes into the query string after menuVisible, percent-encoded as UTF-8 bytes.
		assertEquals("file:///android_asset/toolbar_header_type3_nojquery.html?menuVisible=true&title=%E6%A0%87%E9%A2%98", lastUrl("top"));
		assertEquals(HOST + "/t.html", lastUrl("content"));
	}

	@Test
	public void pageTitleReachesTopBarEscaped() throws Exception {
		web("content").getWebChromeClient().onReceivedTitle(app.view("content"), "Page");
		// An empty page title does not replace the last one, so the top bar still shows "Page".
		web("content").getWebChromeClient().onReceivedTitle(app.view("content"), "");
		assertEquals("javascript:setTitle('Page');", lastUrl("top"));

		// Each quote and backslash gets a backslash in front so the title stays inside the
		// script's single-quoted string: it's a\b becomes it\'s a\\b.
		app.call("content", "setTitle", "it's a\\b");
		assertEquals("javascript:setTitle('it\\'s a\\\\b');", lastUrl("top"));
	}

	@Test
	public void menuVisibilityPassesToTopBar() throws Exception {
		// The boolean reaches the script as a bare false, not quoted, while the path stays quoted.
		app.call("content", "setMenuVisible", "/m", "false");
		assertEquals("javascript:setMenuVisible('/m',false);", lastUrl("top"));
	}

	@Test
	public void pageNavigation() throws Exception {
		app.call("content", "setContentUrl", "/next.html");
		assertEquals(HOST + "/next.html", lastUrl("content"));
		app.call("content", "refresh");
		assertEquals(RELOAD, lastUrl("content"));

		// From the top bar, restart reloads the content page instead of restarting the app.
		app.call("top", "setContentUrl", "/next.html");
		app.call("top", "restart");
		assertEquals(RELOAD, lastUrl("content"));

		app.call("top", "setContentUrl", "/next.html");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.top().findViewById(R.id.swipeContainer);
		// The refresh listener is private, so the test reads it by reflection and calls it; after
		// the reload, the refresh indicator is off.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		assertEquals(RELOAD, lastUrl("content"));
		assertFalse(swipe.isRefreshing());

		// With three history entries, the bridge's back and one back press both go back in the
		// page, two goBack calls; once no earlier entry is left, the next back press closes the
		// screen and returns to the main one.
		web("content").pushEntryToHistory("/a");
		web("content").pushEntryToHistory("/b");
		web("content").pushEntryToHistory("/c");
		app.call("content", "back");
		app.top().onBackPressed();
		assertEquals(2, web("content").getGoBackInvocations());
		app.top().onBackPressed();
		app.settle();
		assertEquals(Type2Activity.class, app.top().getClass());

		app.call("content", "openTitleView", "/t.html", "T", "true");
		// close finishes just this title screen, returning to the main screen beneath it.
		app.call("content", "close");
		assertEquals(Type2Activity.class, app.top().getClass());
	}
}
