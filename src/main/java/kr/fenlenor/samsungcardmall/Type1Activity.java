/*
 * Shows one page, given by the launching Intent's URL, in a zoomable WebView, with slide
 * transitions on open and close. The JavaScript bridge and a Cookie header carrying the session
 * cookie are added only when the page's address passes isHostUrl, so pages of other hosts get
 * neither. Through the bridge a host page can go back, close this screen or all screens, reload,
 * load another host path, set menu badges, or open a further Type1Activity or a Type3Activity.
 * Load errors show a code-specific message and close only this screen.
 */
package kr.fenlenor.samsungcardmall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.fenlenor.common.BaseWebViewActivity;

public class Type1Activity extends BaseWebViewActivity {
	public static final String TAG = "Type1Activity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initWebView();
		// Slides this screen in from the right while the previous one fades; finish() plays the
		// reverse.
		overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);	
	}
	@Override
	protected void onDestroy() {
        super.onDestroy();
    }
	
	
	@Override
	public void onBackPressed() {
		if (mWebContent.canGoBack()) {
			mWebContent.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}
	
	/**
	 * Same test as in MainActivity: http or https with the host of msHostName, ignoring case; null
	 * or malformed input gives false.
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
	
	private void initWebView() {
		mWebContent  = findViewById(R.id.Content);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		
		mWebContent.setWebViewClient(new WebViewClientContent());
		mWebContent.setWebChromeClient(new WebChromeClientContent());
		// the bridge and the session cookie are only for pages of the host
		boolean bHostPage = isHostUrl(getContentUrl());
		if(bHostPage){
			mWebContent.addJavascriptInterface(new ContentInterface(), "android");
		}
		
		mWebContent.getSettings().setSupportZoom(true);
		mWebContent.getSettings().setBuiltInZoomControls(true);
		mWebContent.setHorizontalScrollBarEnabled(false);
		mWebContent.setVerticalScrollBarEnabled(false);
		
		mWebContent.getSettings().setLoadWithOverviewMode(true);
		mWebContent.getSettings().setUseWideViewPort(true);		
		
		// For a page off the host the map stays empty, so loadUrl sends no extra header.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		
		if(bHostPage){
			extraHeaders.put("Cookie", getSessionCookieFromAppCookieManager());
		}

		
		mWebContent.loadUrl(getContentUrl(), extraHeaders);
	}
	
	public class ContentInterface {
		
		@JavascriptInterface
		public void setTitle(String title){
		}
		

		@JavascriptInterface
		public void exit(){
			finishAllActivity();
		}
		
		//loaded from web
		@JavascriptInterface
		public void close(){
			// ContentInterface here has no finish of its own, so this is Type1Activity.finish:
			// only this screen closes, with its slide-out.
			finish();
		}
		
		@JavascriptInterface
		public void back(){// 뒤로가기
			Log.d("-------------", "back");
			// WebView calls must run on the UI thread while bridge calls arrive on another thread,
			// so both the history check and the goBack or finish run in the posted task.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mWebContent.canGoBack()){
						mWebContent.goBack();
					}else{
						finish();
					}
				}
			});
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
					mWebContent.loadUrl("javascript:location.reload();");
				}
			});
		}
		
		@JavascriptInterface
		public void openMainView(String url){
		}
		
		@JavascriptInterface
		public void openContentView(String url){
			// Opens another instance of this same class, stacking a new screen on top.
			Intent intent = new Intent(Type1Activity.this, Type1Activity.class);
			intent.putExtra(KEY_URL, url);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}
		
		//loaded from web
		@JavascriptInterface
		public void openTitleView(String url, String title, String menuVisible){
			Intent intent = new Intent(Type1Activity.this, Type3Activity.class);
			intent.putExtra(KEY_URL, url);
			intent.putExtra(KEY_TITLE, title);
			intent.putExtra(KEY_MENU_VISIBLE, menuVisible);
			intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());
			startActivity(intent);
		}
	
		@JavascriptInterface
		public void setContentUrl(String url){
			
			// Unlike MainActivity, url here is a path. The host name is prefixed for both the
			// check and the load, while msUrl keeps the bare path, which getContentUrl would
			// resolve the same way; for "/b.html" both use the host name followed by "/b.html".
			if(!isHostUrl(msHostName + url)){
				return;
			}
			msUrl = url;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWebContent.loadUrl(msHostName + msUrl);
				}
			});
			
		}
		
		@JavascriptInterface
		public void setMenuBadgeCount(String menu, String badgeCount){
			// bm is an instance reference, but this calls the static
			// BadgeManager.setMenuBadgeCount.
			bm.setMenuBadgeCount(menu, badgeCount);
		}
	}
	
	
	/**
	 * Code 1 picks str_net_error2, 2 picks str_net_error3 and 3 picks str_net_error4. Any other
	 * nonzero code shows the error title with an empty message. The button finishes only this
	 * screen.
	 */
	public void printError(int pageErrorCode) {
		if (pageErrorCode != 0) {
			String title = getString(R.string.str_error);
			String desc = "";
			
			switch( pageErrorCode ) {
				case 1:
					desc = getString(R.string.str_net_error2);
					break;
				case 2:
					desc = getString(R.string.str_net_error3);
					break;
				case 3:
					desc = getString(R.string.str_net_error4);
					break;
			}
			
			new AlertDialog.Builder(this).setTitle(title).setMessage(desc).setPositiveButton(getString(R.string.str_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					finish();
				}
			}).show();
		}
	}	

}
