/*
 * Serves as the base for the app's WebView screens. onCreate loads the host name and session path
 * from resources, and the page URL, title, cookie and menu flag from the launching Intent.
 * Subclasses then attach the inner WebViewClientContent and WebChromeClientContent to their
 * WebView. The client keeps one loading dialog in mProDlg and turns each failed load into
 * mPageErrorCode, which it passes to printError, a method that subclasses override. Cookie helpers
 * query the platform CookieManager so subclasses can forward the session to the screens they open.
 */
package kr.fenlenor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

import kr.fenlenor.samsungcardmall.BadgeManager;
import kr.fenlenor.samsungcardmall.R;

public class BaseWebViewActivity extends BaseActivity{

	private static final String TAG = "BaseWebViewActivity";
	
	/**
	 * Reading this field when the class is initialized creates the BadgeManager singleton, whose
	 * constructor sets the reference that BadgeManager.setMenuBadgeCount needs.
	 */
	protected static BadgeManager bm = BadgeManager.getInstance();

	
	/**
	 * Null while no loading dialog exists. onPageStarted creates one only when this is null, and
	 * onPageFinished and onReceivedError dismiss and null it so the next load can show a new one.
	 */
	protected ProgressDialog mProDlg;
	
	protected String msSessionContextPath = "";
	protected String msHostName = "";
	protected String msParentCookie = "";

	protected static final String KEY_TITLE = "title";
	protected static final String KEY_URL = "url";
	protected static final String KEY_COOKIE = "cookie";
	protected static final String KEY_MENU_VISIBLE = "menuVisible";

	protected String msTitle = "";
	protected String msUrl = "";
	protected String msMenuVisible = "";

	/**
	 * 0 means no error, 1 a general load failure, and 2 an I/O, connection or host-lookup failure;
	 * onPageStarted resets it to 0.
	 */
	protected int mPageErrorCode = 0;
	
	protected WebView mWebContent = null;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		msHostName = getString(R.string.host_name);
		msSessionContextPath = getString(R.string.session_context_path);
		
		// 브릿지로 저장된 Contentview, TitleView 값은 getIntent로 가져온다.

		msUrl				= getIntent().getStringExtra(KEY_URL);
		// Any extra missing from the Intent comes back null; getContentUrl turns a null URL into
		// an empty string.
		msTitle				= getIntent().getStringExtra(KEY_TITLE);
		msParentCookie		= getIntent().getStringExtra(KEY_COOKIE);
		msMenuVisible		= getIntent().getStringExtra(KEY_MENU_VISIBLE);
		
	}

	protected String getContentUrl(){
		String ret = "";
		if(msUrl != null){
			// relative paths are resolved against the host name
			if(!msUrl.startsWith("http://") && !msUrl.startsWith("https://")){
				ret = msHostName + msUrl ;
			}else{
				ret = msUrl;
			}
		}
		
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing a visible dialog before the activity is destroyed keeps it from leaking the
		// activity's window.
		if(mProDlg != null && mProDlg.isShowing()){
			mProDlg.dismiss();
		}
		super.onDestroy();
	}
	
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			Log.d(TAG, "onActivityResult" + resultCode);
		}
    }	
    

	public class WebViewClientContent extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted: " + url);
			
			if (mProDlg == null){
				mProDlg = ProgressDialog.show(BaseWebViewActivity.this, "", "Loading...", true);
			}
			
			mPageErrorCode = 0;
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {	
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "onReceivedError::" + Integer.toString(errorCode));
			if(mProDlg != null && mProDlg.isShowing()){
				mProDlg.dismiss();
				mProDlg = null;
			}
			
			// Error codes not listed here keep the value onPageStarted set, normally 0, so
			// printError, which ignores 0, shows nothing for them.
			switch( errorCode ) {
				case WebViewClient.ERROR_TOO_MANY_REQUESTS:
				case WebViewClient.ERROR_FILE_NOT_FOUND:
				case WebViewClient.ERROR_FILE:
				case WebViewClient.ERROR_BAD_URL:
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				case WebViewClient.ERROR_REDIRECT_LOOP:
				case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				case WebViewClient.ERROR_AUTHENTICATION:
				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				case WebViewClient.ERROR_UNKNOWN:
					mPageErrorCode = 1;
					break;
					
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME:		
					// A failing URL with this scheme is not treated as an error: returning early
					// skips printError, so no dialog appears.
					if (failingUrl.startsWith("alipays://")) {// 알리페이 처리
						mPageErrorCode = 0;
						return;
					}
					else {
						mPageErrorCode = 1;						
					}
					
					break;
					
				case WebViewClient.ERROR_TIMEOUT:
					mPageErrorCode = 1;
					break;
					
				case WebViewClient.ERROR_IO:
				case WebViewClient.ERROR_CONNECT:
				case WebViewClient.ERROR_HOST_LOOKUP:
					mPageErrorCode = 2;
					break;
			}
			printError(mPageErrorCode);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished: " + url);
			
			if(mProDlg != null && mProDlg.isShowing()){
				mProDlg.dismiss();
				mProDlg = null;
			}
		}
		
	}
	
	/**
	 * Returns the value of CookieName for siteName, or null when there are no cookies or no entry
	 * matches. Entries are trimmed only for the name test, and the last match wins. For "a=1; b=2"
	 * and name b, the entry " b=2" matches and yields "2".
	 */
	public String getCookie(String siteName,String CookieName){
	     String CookieValue = null;

	     CookieManager cookieManager = CookieManager.getInstance();
	    
			String sCookies = cookieManager.getCookie(siteName);
			if(sCookies == null){
				return CookieValue;
			}
			String[] temp=sCookies.split(";");
			for (String cookie : temp) {
					if(cookie.trim().startsWith(CookieName + "=")){
					    CookieValue = cookie.split("=")[1];
					}
			}
	    return CookieValue;
	}
	
	
	
	/**
	 * Looks up by the host of url alone and returns an empty string instead of null when no cookie
	 * is stored.
	 */
	public String getCookieFromAppCookieManager(String url){
		String rawCookieHeader = "";
		CookieManager cookieManager = CookieManager.getInstance();
		
		if(cookieManager == null){
			rawCookieHeader = "";
		}else{
			URL parsedURL = null;
			try {
				parsedURL = new URL(url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			rawCookieHeader = cookieManager.getCookie(parsedURL.getHost());
			
			if(rawCookieHeader == null){
				rawCookieHeader = "";
			}
		}

		
		return rawCookieHeader;
	}
	
	/**
	 * Returns an empty string when key is absent. Because the added "; " prefix is as long as the
	 * "; " matched before key, startIdx is also key's index in raw. For raw "a=1; b=2" and key b:
	 * startIdx is 5, no later ';' exists so endIdx is 8, and substring(7, 8) gives "2".
	 */
	protected String getCookieValue(String raw, String key){
		String cookieValue = "";
		// a name is matched whole: at the start of the header or after "; "
		int startIdx = ("; " + raw).indexOf("; " + key + "=");
		if(startIdx == -1){
			cookieValue = "";
		}else{
			int endIdx = raw.indexOf(";",startIdx);
			// the last cookie in the header has no trailing ';'
			if(endIdx == -1){
				endIdx = raw.length();
			}
			cookieValue = raw.substring(startIdx + (key + "=").length(), endIdx);
		}
		
		return cookieValue;
	}
	
	
	// CookieManager에서 session 쿠키를 가져옴.
	public String getSessionCookieFromAppCookieManager(){
		// The lookup key is the host of msHostName followed by msSessionContextPath, with no
		// scheme; an empty string comes back when nothing is stored.
		String rawCookieHeader = "";
		CookieManager cookieManager = CookieManager.getInstance();
		
		if(cookieManager == null){
			rawCookieHeader = "";
		}else{
			URL parsedURL = null;
			try {
				parsedURL = new URL(msHostName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.d(TAG, "cookieURL:" + parsedURL.getHost() + msSessionContextPath);
			
			rawCookieHeader = cookieManager.getCookie(parsedURL.getHost() + msSessionContextPath);
			if(rawCookieHeader == null){
				rawCookieHeader = "";
			}
		}
		
		return rawCookieHeader;
	}
	

	
	/**
	 * Returning true tells the WebView that the page's alert or confirm is handled here, so the
	 * script waits until WebDialog settles the JsResult.
	 */
	public class WebChromeClientContent extends WebChromeClient {
		
		@Override
		public boolean onJsAlert(WebView web, String url, String msg, final JsResult result) {
			
			WebDialog.alert(BaseWebViewActivity.this, getString(R.string.app_name), msg, result);

			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView web, String url, String msg, final JsResult result) {

			WebDialog.confirm(BaseWebViewActivity.this, getString(R.string.app_name), msg, result);
			
			return true;
		}		
		
	}
	
	/**
	 * Does nothing for 0; any other code shows one generic network message whose button ends every
	 * activity through finishAllActivity. MainActivity and Type1Activity override this to close
	 * only their own screen.
	 */
	public void printError(int pageErrorCode) {
		if (pageErrorCode != 0) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.str_net_error1)).setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					finishAllActivity();
				}
			}).show();
		}
	}	
	
	protected void showSoftKeyboard(View view) {
		Log.d("showSoftKeyboard", "showSoftKeyboard");
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	protected void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
