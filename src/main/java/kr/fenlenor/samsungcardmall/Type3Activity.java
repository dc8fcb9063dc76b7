/*
 * Shows a screen made of two WebViews: a local top-bar page and a remote content page, each with
 * its own JavaScript bridge object under the name "android". onCreate inflates the layout and
 * wires pull-to-refresh. initWebView then loads the top bar with the menu flag and title in its
 * query, and loads the content URL with the session cookie as a header. Bridge calls from either
 * page arrive off the UI thread; those that touch a WebView are posted to it, and several push
 * state back into the top bar by running its setTitle or setMenuVisible script. Back navigation
 * walks the content history before closing, and each close plays a slide-out transition.
 */
package kr.fenlenor.samsungcardmall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import kr.fenlenor.common.BaseWebViewActivity;
import kr.fenlenor.common.WebDialog;

public class Type3Activity extends BaseWebViewActivity
{
	public static final String TAG = "Type3Activity";

	/**
	 * Local toolbar page; it receives every setTitle and setMenuVisible script below, while page
	 * content lives in the inherited mWebContent.
	 */
	private WebView wTopBar			= null;
	private SwipeRefreshLayout mSwipeRefresh;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set first, because setSwipeRefresh and initWebView both look up their
		// views by id.
		setContentView(R.layout.activity_type3);

		setSwipeRefresh();
		initWebView();

		overridePendingTransition(R.anim.slide_in_right,android.R.anim.fade_out);
	}

	protected void onDestroy()
	{
		super.onDestroy();

		// The WebView references are cleared only after the base class has finished its own
		// teardown.
		mWebContent		= null;
		wTopBar			= null;
	}

	@Override
	public void onBackPressed()
	{
		// Back first steps through the content history. After two in-page links, two presses go
		// back and a third closes the screen.
		if(mWebContent.canGoBack())
		{
			mWebContent.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish(), so the exit animation plays on every close path, including
		// the error dialog and the bridge calls.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}



	private void setSwipeRefresh()
	{
		mSwipeRefresh = findViewById(R.id.swipeContainer);
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				// The spinner is hidden at once instead of waiting for the page. The reload runs
				// as page script, so it reloads the page now shown rather than the first content
				// URL.
				mSwipeRefresh.setRefreshing(false);
				mWebContent.loadUrl("javascript:location.reload();");
			}
		});
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light);
	}

	private void initWebView()
	{
		// toString() is called on msMenuVisible, so it must not be null by the time initWebView
		// runs.
		Log.d("=========", msMenuVisible.toString());

		wTopBar = findViewById(R.id.TopBar);
		wTopBar.getSettings().setJavaScriptEnabled(true);
		// The menu flag is appended as-is and the title URL-encoded, e.g. true and "A&B" give
		// "?menuVisible=true&title=A%26B".
		wTopBar.loadUrl("file:///android_asset/toolbar_header_type3_nojquery.html?menuVisible=" + msMenuVisible + "&title=" + Uri.encode(msTitle));
		// Both WebViews use the same bridge name, but each gets its own object, so the top bar and
		// the content page reach different method sets.
		wTopBar.addJavascriptInterface(new TopBarInterface(), "android");

		mWebContent = findViewById(R.id.Content);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.setWebViewClient(new WebViewClientContent());
		mWebContent.setWebChromeClient(new WebChromeClientContent());
		mWebContent.addJavascriptInterface(new ContentInterface(), "android");

		// Only this first content load sends the session cookie as an explicit header; later loads
		// through setContentUrl pass no extra headers.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		String sCookie = getSessionCookieFromAppCookieManager();
		extraHeaders.put("Cookie", sCookie);
		mWebContent.loadUrl(getContentUrl(), extraHeaders);
	}

	@Override
	public void printError(int pageErrorCode)
	{
		// Decides on the inherited mPageErrorCode. A value of 0 shows nothing, and codes 1 to 3
		// each pick a message. Any other nonzero code shows the dialog with an empty message.
		if(mPageErrorCode != 0)
		{
			String sErrorMessage = "";
			switch(mPageErrorCode)
			{
				case 1:
					sErrorMessage = getString(R.string.str_net_error2);
					break;
				case 2:
					sErrorMessage = getString(R.string.str_net_error3);
					break;
				case 3:
					sErrorMessage = getString(R.string.str_net_error4);
					break;
				default:
					break;
			}
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.str_error))
					.setMessage(sErrorMessage)
					.setPositiveButton(getString(R.string.str_close), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dlg, int which)
						{
							// Closing the dialog also closes the screen, through the overridden
							// finish().
							finish();
						}
					}).show();
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value)
	{
		// Backslashes are doubled before quotes are escaped, so a quote's added backslash is not
		// doubled again. For example it's becomes it\'s, and null becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Sends page alert and confirm boxes to WebDialog, titled with the app name. Returning true
	 * stops the WebView from showing its own box and leaves the JsResult to WebDialog.
	 */
	private class WebChromeClientContent extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView web, String url, String msg, JsResult result)
		{
			WebDialog.alert(Type3Activity.this, getString(R.string.app_name), msg, result);
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView web, String url, String msg, JsResult result)
		{
			WebDialog.confirm(Type3Activity.this, getString(R.string.app_name), msg, result);
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, final String title)
		{
			super.onReceivedTitle(view, title);

			// Empty titles are skipped, so the top bar keeps the title it was loaded with or last
			// set.
			if (!TextUtils.isEmpty(title))
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						wTopBar.loadUrl("javascript:setTitle('" + escapeJs(title) + "');");
					}
				});
			}
		}
	}

	/**
	 * Called by the content page's scripts on a bridge thread, which is why the methods that touch
	 * a WebView post to the UI thread.
	 */
	private class ContentInterface
	{
		@JavascriptInterface
		public void exit()
		{
			finishAllActivity();
		}

		@JavascriptInterface
		public void close()
		{
			finish();
		}

		@JavascriptInterface
		public void back()
		{
			Type3Activity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Same history-first rule as onBackPressed, but with no history left it calls
					// finish() directly.
					if(mWebContent.canGoBack())
					{
						mWebContent.goBack();
					}
					else
					{
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void restart()
		{
			// Restarts from the first activity, whereas the top bar's restart only reloads the
			// content page.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					restartFirstActivity();
				}
			});
		}

		@JavascriptInterface
		public void refresh()
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebContent.loadUrl("javascript:location.reload();");
				}
			});
		}

		@JavascriptInterface
		public void openContentView(String sURL)
		{
			Intent intent = new Intent(Type3Activity.this, Type1Activity.class);
			intent.putExtra(KEY_URL, sURL);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}

		@JavascriptInterface
		public void openTitleView(String sURL, String sTitle, String sMenuVisible)
		{
			// Opens another screen of this same type. The menu flag travels as a string because
			// the new screen appends msMenuVisible to its top bar's URL.
			Intent intent = new Intent(Type3Activity.this, Type3Activity.class);
			intent.putExtra(KEY_URL, sURL);
			intent.putExtra(KEY_TITLE, sTitle);
			intent.putExtra(KEY_MENU_VISIBLE, sMenuVisible);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}

		@JavascriptInterface
		public void openMainView(String sURL){}

		@JavascriptInterface
		public void setTitle(final String sTitle)
		{
			Log.d("SETTITLE::", sTitle);

			// The title is stored before posting, and the Runnable reads msTitle when it runs, so
			// if two calls land first, both show the later title.
			msTitle = sTitle;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					wTopBar.loadUrl("javascript:setTitle('" + escapeJs(msTitle) + "');");
				}
			});
		}

		@JavascriptInterface
		public void setContentUrl(final String sURL)
		{
			// msUrl is appended to msHostName with no separator added; the Runnable reads it at
			// run time, so the latest call wins.
			msUrl = sURL;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mWebContent.loadUrl(msHostName + msUrl);
				}
			});
		}

		@JavascriptInterface
		public void setMenuBadgeCount(final String sMenuName, final String sBadgeCount)
		{
			bm.setMenuBadgeCount(sMenuName, sBadgeCount);
		}

		@JavascriptInterface
		public void setMenuVisible(final String sUrl, final Boolean bVisible)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For sUrl /a and true this runs javascript:setMenuVisible('/a',true); a null
					// flag becomes the bare word null.
					wTopBar.loadUrl("javascript:setMenuVisible('" + escapeJs(sUrl) + "'," + String.valueOf(bVisible) + ");");
				}
			});
		}
	}

	/**
	 * Called by the top bar page. It has cancel, which like close just finishes, but no exit.
	 */
	private class TopBarInterface
	{
		@JavascriptInterface
		public void cancel()
		{
			finish();
		}

		@JavascriptInterface
		public void close()
		{
			finish();
		}

		@JavascriptInterface
		public void back()
		{
			Type3Activity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(mWebContent.canGoBack())
					{
						mWebContent.goBack();
					}
					else
					{
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void restart()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Here restart reloads the content page by script instead of restarting from
					// the first activity.
					mWebContent.loadUrl("javascript:location.reload();");
				}
			});
		}

		@JavascriptInterface
		public void refresh()
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebContent.loadUrl("javascript:location.reload();");
				}
			});
		}

		@JavascriptInterface
		public void openContentView(String sURL)
		{
			Intent intent = new Intent(Type3Activity.this, Type1Activity.class);
			intent.putExtra(KEY_URL, sURL);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}

		@JavascriptInterface
		public void openTitleView(String sURL, String sTitle, String sMenuVisible)
		{
			Intent intent = new Intent(Type3Activity.this, Type3Activity.class);
			intent.putExtra(KEY_URL, sURL);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			intent.putExtra(KEY_TITLE, sTitle);
			intent.putExtra(KEY_MENU_VISIBLE, sMenuVisible);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openMainView(String sURL){}

		@JavascriptInterface
		public void setTitle(final String sTitle)
		{
			msTitle = sTitle;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					wTopBar.loadUrl("javascript:setTitle('" + escapeJs(msTitle) + "');");
				}
			});
		}

		@JavascriptInterface
		public void setContentUrl(final String sURL)
		{
			msUrl = sURL;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mWebContent.loadUrl(msHostName + msUrl);
				}
			});
		}

		@JavascriptInterface
		public void setMenuBadgeCount(final String sMenuName, final String sBadgeCount)
		{
			bm.setMenuBadgeCount(sMenuName, sBadgeCount);
		}

		@JavascriptInterface
		public void setMenuVisible(final String sUrl, final Boolean bVisible)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					wTopBar.loadUrl("javascript:setMenuVisible('"+escapeJs(sUrl)+"',"+String.valueOf(bVisible)+");");
				}
			});
		}
	}
}
