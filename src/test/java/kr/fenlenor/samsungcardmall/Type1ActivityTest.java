package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;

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

		app.call("content", "openContentView", "/b.html");
		assertEquals(HOST + "/b.html", lastUrl("content"));
		assertEquals(3, openScreens());
	}
}
