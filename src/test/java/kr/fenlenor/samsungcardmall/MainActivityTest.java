package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsIntroWithBridge() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.Content));

		assertEquals(activity.getString(R.string.host_name) + "/intro.html", web.getLastLoadedUrl());
		assertNotNull(web.getJavascriptInterface("android"));
	}
}
