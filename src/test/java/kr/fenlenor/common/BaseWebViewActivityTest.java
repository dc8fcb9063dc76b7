/*
 * Checks that getCookieValue picks a named value out of a raw "name=value; name=value" cookie
 * string, whatever its position, and gives an empty string when the name is absent.
 */
package kr.fenlenor.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

	@Test
	public void cookieValueReadsAnyCookieAndMissingKeyGivesEmpty() {
		BaseWebViewActivity activity = new BaseWebViewActivity();
		String raw = "JSESSIONID=s1; access_token=t1";

		assertEquals("s1", activity.getCookieValue(raw, "JSESSIONID"));
		assertEquals("t1", activity.getCookieValue(raw, "access_token"));
		assertEquals("", activity.getCookieValue(raw, "other"));
	}
}
