/*
 * Runs the first web screen. It loads the intro page under the host name and exposes
 * ContentInterface to its scripts as "android". Through that bridge, pages open the other screens,
 * change the URL, reload, set badges or close the app. Each child launch passes the target URL and
 * the current session cookie as Intent extras, which BaseWebViewActivity.onCreate reads back.
 * Bridge methods run off the UI thread, so those that touch the WebView or restart post to
 * runOnUiThread.
 */
package kr.fenlenor.samsungcardmall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import kr.fenlenor.common.BaseWebViewActivity;

public class MainActivity extends BaseWebViewActivity {

	public static final String TAG = "MainActivity";


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initWebView();
	}
	
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first. Only at its start does it ask before ending every
		// activity, and the negative button just closes the dialog.
		if(mWebContent.canGoBack()){
			mWebContent.goBack();
		}else{
			new AlertDialog.Builder(MainActivity.this)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.str_finish_1))
			.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							finishAllActivity();
						}
			})
			.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
				}
			}).show();
		}
	}
	
	private void initWebView(){
		mWebContent  = findViewById(R.id.Content);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.getSettings().setAppCacheEnabled(true);
		mWebContent.setWebViewClient(new WebViewClientContent());
		mWebContent.setWebChromeClient(new WebChromeClientContent());
		mWebContent.addJavascriptInterface(new ContentInterface(), "android");
		
		mWebContent.loadUrl(msHostName + "/intro.html");
	}


	/**
	 * True only for an http or https URL whose host equals that of msHostName, ignoring case; null
	 * or malformed input gives false. The port is not compared, since getHost excludes it.
	 */
	private boolean isHostUrl(String url){
		if(url == null){
			return false;
		}
		try {
			URL target = new URL(url);
			URL base = new URL(msHostName);
			String protocol = target.getProtocol();
			return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
					&& target.getHost().equalsIgnoreCase(base.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	private void loadPage(){
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
	
	

	
	public class ContentInterface {
		
		@JavascriptInterface
		public void setTitle(String title){
		}
		

		@JavascriptInterface
		public void finish(){
			finishAllActivity();

		}
		
		//loaded from web
		@JavascriptInterface
		public void close(){
			// Inside ContentInterface, this.finish() is the bridge's own finish method, so close
			// ends every activity, not only this one.
			this.finish();
		}
		

		@JavascriptInterface
		public void restart(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					restartFirstActivity();
				}
			});
		}
		
		@JavascriptInterface
		public void refresh(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Runs the page's own location.reload(), which reloads whatever page is shown
					// now, not msUrl.
					mWebContent.loadUrl("javascript:location.reload();");
				}
			});
		}
	
		@JavascriptInterface
		public void setContentUrl(String url){
			
			// URLs off the host are ignored without feedback. msUrl is set before posting, and the
			// task reads it again when it runs.
			if(!isHostUrl(url)){
				return;
			}
			msUrl = url;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWebContent.loadUrl(msUrl);
				}
			});
			
		}
		
		@JavascriptInterface
		public void openContentView(String url){
			Intent intent = new Intent(MainActivity.this, Type1Activity.class);
			intent.putExtra(KEY_URL, url);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}
		
		//loaded from web
		@JavascriptInterface
		public void openTitleView(String url, String title, String menuVisible){
			Intent intent = new Intent(MainActivity.this, Type3Activity.class);
			intent.putExtra(KEY_URL, url);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			intent.putExtra(KEY_TITLE, title);
			intent.putExtra(KEY_MENU_VISIBLE, menuVisible);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void openMainView(String url){
			// Returns without launching while any Type2Activity is in the activity list, so
			// repeated calls do not stack a second one.
			ArrayList<Activity> list = am.getActivityList();
			for (Activity activity : list) {
				if(activity.getClass().equals(Type2Activity.class)){
					return;
				}
			}
			Intent intent = new Intent(MainActivity.this, Type2Activity.class);
			intent.putExtra(KEY_URL, url);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}
		

		@JavascriptInterface
		public void setMenuBadgeCount(String menu, String badgeCount){
			BadgeManager.setMenuBadgeCount(menu, badgeCount);
		}
		
		
		
		@JavascriptInterface
		public void setMenuVisible(String id, Boolean visible) {
			
		}
	}

	/**
	 * Unlike the base version, the button calls Activity.finish, closing only this screen.
	 */
	public void printError(int pageErrorCode) {
		if (pageErrorCode != 0) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.str_net_error1)).setPositiveButton(getString(R.string.str_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					finish();
				}
			}).show();
		}
	}}
