/*
 * Shows a search screen with the same two-WebView layout: a fixed local search bar page with no
 * query, and a content page loaded with the session cookie as a header. Both pages can call
 * search, which URL-encodes the keyword and loads the host's link page with it. Both can also call
 * showKeyboard, which raises the soft keyboard for the calling page's view. Other bridge calls
 * close, go back, reload, open further screens, or push title and menu state into the bar by
 * script, posting to the UI thread whenever a WebView is touched. Back walks the content history
 * first, and finish plays a slide-out transition.
 */
package kr.fenlenor.samsungcardmall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kr.fenlenor.common.BaseWebViewActivity;
import kr.fenlenor.common.WebDialog;

public class Type4Activity extends BaseWebViewActivity
{
	public static final String TAG = "Type4Activity";

	/**
	 * Local search bar page; it receives setTitle and setMenuVisible scripts, and the keyboard
	 * when its own bridge calls showKeyboard.
	 */
	private WebView wTopBar			= null;
	private SwipeRefreshLayout mSwipeRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout comes first, because setSwipeRefresh and initWebView both look up views by
		// id.
		setContentView(R.layout.activity_type4);

		setSwipeRefresh();
		initWebView();

		overridePendingTransition(R.anim.slide_in_right,android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed()
	{
		// Back steps through the content history first; the activity closes only once canGoBack()
		// is false.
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
		// Placed after super.finish(), so the exit animation plays on every close, including from
		// the error dialog and the bridges.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}


	private void setSwipeRefresh()
	{
		mSwipeRefresh = findViewById(R.id.swipeContainer);
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				// Hides the spinner at once. The reload runs as script in the page, so the current
				// page is reloaded rather than the first content URL.
				mSwipeRefresh.setRefreshing(false);
				mWebContent.loadUrl("javascript:location.reload();");
			}
		});
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light);
	}

	private void initWebView()
	{
		wTopBar = findViewById(R.id.TopBar);
		wTopBar.getSettings().setJavaScriptEnabled(true);
		// No title or menu flag goes into the query here; the bar's text changes later only
		// through setTitle scripts.
		wTopBar.loadUrl("file:///android_asset/toolbar_header_type3_search.html");
		wTopBar.addJavascriptInterface(new TopBarInterface(), "android");

		mWebContent = findViewById(R.id.Content);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.setWebViewClient(new WebViewClientContent());
		mWebContent.setWebChromeClient(new WebChromeClientContent());
		mWebContent.addJavascriptInterface(new ContentInterface(), "android");

		// Only this first load carries the cookie as an explicit header; loads from search and
		// setContentUrl send none.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		String sCookie = getSessionCookieFromAppCookieManager();
		extraHeaders.put("Cookie", sCookie);
		mWebContent.loadUrl(getContentUrl(), extraHeaders);
	}

	@Override
	public void printError(int pageErrorCode)
	{
		// Uses the inherited mPageErrorCode. A value of 0 shows nothing, and 1 to 3 each choose a
		// message. Any other value shows the dialog with an empty message, and pressing close
		// finishes the screen.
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
							finish();
						}
					}).show();
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value)
	{
		// Backslashes go first so a quote's new backslash is not doubled: a'b becomes a\'b and a\b
		// becomes a\\b, while null becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	private class WebChromeClientContent extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView web, String url, String msg, JsResult result)
		{
			WebDialog.alert(Type4Activity.this, getString(R.string.app_name), msg, result);
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView web, String url, String msg, JsResult result)
		{
			WebDialog.confirm(Type4Activity.this, getString(R.string.app_name), msg, result);
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, final String title)
		{
			super.onReceivedTitle(view, title);

			// Empty page titles leave the bar's current text unchanged.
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
	 * Encodes the keyword as UTF-8 form data, so red shoes&bag becomes red+shoes%26bag. It then
	 * loads msHostName + "/link.html?type=search&keyword=red+shoes%26bag" in the content view.
	 */
	private void doSearch(String keyword)
	{
		String encodedKeyword = keyword;
		// URL 인코딩 적용
		try
		{
			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
		}
		catch (Exception e)
		{
			// If encoding throws, the stack trace is printed and the keyword is used as given.
			e.printStackTrace();
		}

		final String finalEncodedKeyword = encodedKeyword;
		// The load is posted to the UI thread because both bridges call this from a bridge thread;
		// the final copy lets the Runnable capture the encoded value.
		Type4Activity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String url = msHostName + "/link.html?type=search&keyword=" + finalEncodedKeyword;
				mWebContent.loadUrl(url);
			}
		});
	}

	/**
	 * Bridge for the content page; its methods that touch a WebView post to the UI thread.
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
			Type4Activity.this.runOnUiThread(new Runnable()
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
					// Restarts from the first activity, whereas the top bar's restart only reloads
					// the content page.
					restartFirstActivity();
				}
			});
		}

		@JavascriptInterface
		public void refresh()
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					mWebContent.loadUrl("javascript:location.reload();");
				}
			});
		}

		@JavascriptInterface
		public void openContentView(String sURL)
		{
			Intent intent = new Intent(Type4Activity.this, Type1Activity.class);
			intent.putExtra(KEY_URL, sURL);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}

		@JavascriptInterface
		public void openTitleView(String sURL, String sTitle, String sMenuVisible)
		{
			// From the content page, a titled view opens another search screen of this same type.
			Intent intent = new Intent(Type4Activity.this, Type4Activity.class);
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
		}

		@JavascriptInterface
		public void setContentUrl(final String sURL)
		{
			// The path is appended to msHostName with no separator added. The Runnable reads msUrl
			// when it runs, so the latest call wins.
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
		}

		@JavascriptInterface
		public void search(final String sKeyword)
		{
			doSearch(sKeyword);
		}

		@JavascriptInterface
		public void showKeyboard()
		{
			// Raises the keyboard for the content view, while the top bar's showKeyboard targets
			// the bar itself.
			showSoftKeyboard(mWebContent);
		}
	}

	/**
	 * Bridge for the top bar page. It has cancel and showMainView but no exit, and its titled view
	 * opens Type3Activity rather than this class.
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
			Type4Activity.this.runOnUiThread(new Runnable()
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
			Intent intent = new Intent(Type4Activity.this, Type1Activity.class);
			intent.putExtra(KEY_URL, sURL);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}

		@JavascriptInterface
		public void openTitleView(String sURL, String sTitle, String sMenuVisible)
		{
			Intent intent = new Intent(Type4Activity.this, Type3Activity.class);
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
			// The stored title is read back when the Runnable runs, so two quick calls both show
			// the later title.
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
		public void showMainView()
		{
			// Starts Type2Activity with no extras, so no URL, title or cookie is passed from here.
			Intent i = new Intent(Type4Activity.this, Type2Activity.class);
			startActivity(i);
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
					// For sUrl /a and false this runs javascript:setMenuVisible('/a',false); in
					// the bar's own page.
					wTopBar.loadUrl("javascript:setMenuVisible('"+escapeJs(sUrl)+"',"+String.valueOf(bVisible)+");");
				}
			});
		}

		@JavascriptInterface
		public void search(final String sKeyword)
		{
			Log.d("search::keyword", sKeyword);
			doSearch(sKeyword);
		}

		@JavascriptInterface
		public void showKeyboard()
		{
			showSoftKeyboard(wTopBar);
		}
	}
}
