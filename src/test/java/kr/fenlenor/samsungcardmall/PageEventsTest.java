/*
 * Drives the content web view's clients directly, as the WebView would, and checks how the screen
 * reacts: which load errors show which message, that a connection-error dialog closes its screen,
 * that a loading dialog spans a page load, and that page alert and confirm dialogs answer the
 * page's JsResult.
 */
package kr.fenlenor.samsungcardmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** What the web views report of a page: load errors, loading, the page's alert and confirm. */
public class PageEventsTest extends AppTestBase {

	/**
	 * Reports a load error on the top screen's content view with an empty description; only the
	 * code and the URL matter to the checks.
	 */
	private void pageError(int errorCode, String url) {
		web("content").getWebViewClient().onReceivedError(app.view("content"), errorCode, "", url);
	}

	// a connection error on the top screen shows its dialog, whose button finishes the screen
	private void closeOnError(int message, int closeButton) throws Exception {
		// Kept so the check afterwards can prove that the dialog's button closed this screen and
		// did not merely hide the dialog.
		Activity screen = app.top();
		pageError(WebViewClient.ERROR_CONNECT, HOST);
		assertEquals(string(message), app.dialogMessage());
		app.press(closeButton);
		assertNotSame(screen, app.top());
	}

	@Test
	public void errorCodesPickMessagesAndAlipaysLinksAreIgnored() throws Exception {
		app.call("content", "openContentView", "/a.html");
		// An unsupported-scheme error on an alipays: URL shows no dialog, while the same code on
		// another scheme shows the str_net_error2 message, and so does a timeout.
		pageError(WebViewClient.ERROR_UNSUPPORTED_SCHEME, "alipays://platformapi/startapp");
		assertNull(app.dialogMessage());
		pageError(WebViewClient.ERROR_UNSUPPORTED_SCHEME, "market://details");
		assertEquals(string(R.string.str_net_error2), app.dialogMessage());
		pageError(WebViewClient.ERROR_TIMEOUT, HOST + "/a.html");
		assertEquals(string(R.string.str_net_error2), app.dialogMessage());
		// A connection error shows str_net_error3; its positive button finishes the content screen
		// and returns to the launcher screen.
		closeOnError(R.string.str_net_error3, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class, app.top().getClass());
	}

	@Test
	public void eachScreensErrorDialogClosesIt() throws Exception {
		app.call("content", "openMainView", "/main.html");
		// Builds a stack of launcher, main and search screens; each connection error closes only
		// the screen on top, one at a time.
		app.call("content", "openSearchView", "/search.html", "搜索");
		closeOnError(R.string.str_net_error3, AlertDialog.BUTTON_POSITIVE);
		app.call("content", "openTitleView", "/t.html", "T", "true");
		closeOnError(R.string.str_net_error3, AlertDialog.BUTTON_POSITIVE);

		// On the main screen, a host-lookup error's positive button reloads the page instead of
		// closing it, while a connection error's negative button still closes the screen.
		pageError(WebViewClient.ERROR_HOST_LOOKUP, HOST);
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(RELOAD, lastUrl("content"));
		closeOnError(R.string.str_net_error3, AlertDialog.BUTTON_NEGATIVE);

		// The launcher screen uses its own message, str_net_error1, and closing it leaves no
		// screen at all.
		closeOnError(R.string.str_net_error1, AlertDialog.BUTTON_POSITIVE);
		assertNull(app.top());
	}

	@Test
	public void loadingShowsFromPageStartToItsEndOrError() {
		// onPageStarted shows a ProgressDialog with the text "Loading...", and onPageFinished
		// dismisses it.
		WebViewClient client = web("content").getWebViewClient();
		client.onPageStarted(app.view("content"), HOST, null);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading...", String.valueOf(shadowOf(loading).getMessage()));
		client.onPageFinished(app.view("content"), HOST);
		assertFalse(loading.isShowing());

		client.onPageStarted(app.view("content"), HOST, null);
		loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A load error also hides the loading dialog, without onPageFinished being called.
		pageError(WebViewClient.ERROR_CONNECT, HOST);
		assertFalse(loading.isShowing());
	}

	@Test
	public void pageAlertAndConfirmAnswerTheirResult() throws Exception {
		WebChromeClient chrome = web("content").getWebChromeClient();
		// The JsResult listener does nothing; the check only reads back whether the result was
		// confirmed or cancelled.
		JsResult alert = new JsResult(result -> { });
		chrome.onJsAlert(app.view("content"), HOST, "hello", alert);
		assertEquals("hello", app.dialogMessage());
		// The positive button of the page alert confirms its result.
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(result -> { });
		chrome.onJsConfirm(app.view("content"), HOST, "sure?", confirm);
		// The negative button cancels the confirm, and dismissing the dialog by cancel, with no
		// button, cancels it as well.
		app.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(confirm).wasCancelled());

		JsResult dismissed = new JsResult(result -> { });
		chrome.onJsConfirm(app.view("content"), HOST, "sure?", dismissed);
		ShadowDialog.getLatestDialog().cancel();
		// settle runs what cancel posted to the main thread, so the cancel listener has run before
		// the check.
		app.settle();
		assertTrue(shadowOf(dismissed).wasCancelled());
	}
}
