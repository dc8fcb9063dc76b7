/*
 * Common setup for the app's screen tests: each test starts from the launcher screen with an empty
 * open-screen list and no cookies, then reads web views, strings and the screen count through
 * AppLauncher.
 */
package kr.fenlenor.samsungcardmall;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import kr.fenlenor.common.ActivityManager;

/** Starts the app through AppLauncher, as its start does, with no screen left from another test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Base of the app's pages, and tests compare loaded URLs against it; the session tests also
	 * send their login request here.
	 */
	protected static final String HOST = "http://localhost:8080";
	/**
	 * The URL a web view is given to reload its current page; tests look for it as the last loaded
	 * URL after a refresh.
	 */
	protected static final String RELOAD = "javascript:location.reload();";
	protected final AppLauncher app = new AppLauncher();

	@Before
	public void startApp() throws Exception {
		// The singleton list is static, so without clearing it, screens from an earlier test could
		// still be counted.
		ActivityManager.getInstance().getActivityList().clear();
		// Cookies set by an earlier test would otherwise reach the next screen's Cookie header.
		CookieManager.getInstance().removeAllCookies(null);
		app.start();
	}

	protected ShadowWebView web(String view) {
		return shadowOf(app.view(view));
	}

	protected String lastUrl(String view) {
		return web(view).getLastLoadedUrl();
	}

	protected String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected int openScreens() {
		return ActivityManager.getInstance().getActivityList().size();
	}
}
