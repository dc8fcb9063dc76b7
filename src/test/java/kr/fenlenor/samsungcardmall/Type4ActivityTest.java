package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import kr.fenlenor.common.ActivityManager;

@RunWith(RobolectricTestRunner.class)
public class Type4ActivityTest {

	private static final String HOST = "http://localhost:8080";
	private final AppLauncher app = new AppLauncher();

	@Before
	public void startAtMainScreen() throws Exception {
		ActivityManager.getInstance().getActivityList().clear();
		CookieManager.getInstance().setCookie(HOST, "JSESSIONID=s1");
		app.start();
		app.call("content", "openMainView", "/main.html");
	}

	@Test
	public void searchViewLoadsSearchBarAndContentWithCookie() throws Exception {
		app.call("top", "openSearchView", "/search.html", "搜索");

		assertEquals(Type4Activity.class, app.top().getClass());
		assertEquals("file:///android_asset/toolbar_header_type3_search.html", shadowOf(app.view("top")).getLastLoadedUrl());
		ShadowWebView content = shadowOf(app.view("content"));
		assertEquals(HOST + "/search.html", content.getLastLoadedUrl());
		assertEquals("JSESSIONID=s1", content.getLastAdditionalHttpHeaders().get("Cookie"));
	}
}
