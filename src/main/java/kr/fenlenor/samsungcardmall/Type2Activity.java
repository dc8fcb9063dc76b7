/*
 * Builds a main screen from three WebViews in one layout: a header and a footer loaded from
 * bundled HTML assets, and a content view loaded from the server with the session cookie sent as a
 * request header. Pages in each WebView call back into Java through an object registered under the
 * name "android". The three bridge classes turn those calls into navigation in the content view,
 * into launches of other activities that receive the URL and the current session cookie, or into
 * badge updates. A Timer started in initWebView calls getSession every five minutes to keep the
 * server session alive, and onDestroy cancels it. If a session check fails, the timer stops and a
 * dialog sends the user back to the first activity.
 */
package kr.fenlenor.samsungcardmall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.fenlenor.common.BaseWebViewActivity;
import kr.fenlenor.common.HttpUtility;

/**
 * mWebContent, msHostName, bm and the KEY_ constants are inherited; the setContentUrl bridges
 * build their URL as msHostName followed directly by the path the page passes in.
 */
public class Type2Activity extends BaseWebViewActivity {
    /**
     * Header WebView, filled from a local asset page and wired to TopBarInterface.
     */
    private WebView wTopBar = null;
    /**
     * Footer WebView; besides its own bridge it is the target of setMenuBadge, which runs script
     * in it.
     */
    private WebView wFootBar = null;
    /**
     * mTask and mTimer are both created in initWebView; the timer's own background thread runs the
     * task, which is why getSession posts its UI work back to the main thread.
     */
    private TimerTask mTask = null;
    private Timer mTimer = null;
    public static final String TAG = "Type2Activity";
    private SwipeRefreshLayout mSwipeRefresh;


    /**
     * Activity 생성시 호출
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setSwipeRefresh and initWebView, because both look up
        // their views by id and would get null from an unset layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_type2);

        setSwipeRefresh();

        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic session check so getSession no longer runs for a destroyed activity;
        // mTimer is set by initWebView during onCreate, before this can run.
        mTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 뒤로가기 버튼 눌러졌을 경우
     */
    @Override
    public void onBackPressed() {
        // The hardware back key first walks the content WebView's history; only when no page is
        // left to go back to does it ask whether to quit.
        if (mWebContent.canGoBack()) {
            mWebContent.goBack();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.str_finish_1))
                    .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            // Confirming closes every activity through the inherited helper; the
                            // cancel button's empty handler only dismisses the dialog and leaves
                            // the app open.
                            finishAllActivity();
                        }
                    })
                    .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * SwipeRefreshLayout 설정
     */
    private void setSwipeRefresh() {
        mSwipeRefresh = findViewById(R.id.swipeContainer);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once, so it does not wait for the page to finish
                // loading.
                mSwipeRefresh.setRefreshing(false);
                // Reloading through a javascript: URL reloads whatever page is currently shown,
                // rather than requesting getContentUrl again with the cookie header.
                mWebContent.loadUrl("javascript:location.reload();");
            }
        });
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light);
    }

    /**
     * 웹뷰 객체 설정
     */
    private void initWebView() {
        // 상단 페이지
        wTopBar = findViewById(R.id.TopBar);
        // JavaScript is enabled so the asset page's buttons can reach the "android" bridge
        // registered on the next line.
        wTopBar.getSettings().setJavaScriptEnabled(true);
        wTopBar.addJavascriptInterface(new TopBarInterface(), "android");
        wTopBar.loadUrl("file:///android_asset/toolbar_header_main_nojquery.html");

        // 하단 페이지
        wFootBar = findViewById(R.id.FootBar);
        // Same setup as the header, but with FootBarInterface, whose back and restart behave
        // differently.
        wFootBar.getSettings().setJavaScriptEnabled(true);
        wFootBar.addJavascriptInterface(new FootBarInterface(), "android");
        wFootBar.loadUrl("file:///android_asset/toolbar_footer_main_nojquery.html");

        // 컨텐츠 웹뷰 페이지
        mWebContent = findViewById(R.id.Content);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setAppCacheEnabled(true);
        // Turns off the WebView's offer to store passwords typed into forms on the content pages.
        mWebContent.getSettings().setSavePassword(false);
        mWebContent.setWebViewClient(new BaseWebViewActivity.WebViewClientContent());
        mWebContent.setWebChromeClient(new BaseWebViewActivity.WebChromeClientContent());
        // The content page gets its own bridge under the same name "android", so the same script
        // calls behave per view: here close does nothing and back with no history closes all
        // activities.
        mWebContent.addJavascriptInterface(new ContentInterface(), "android");

        Map<String, String> headers = new HashMap<String, String>();
        Log.d(TAG, "getSession:::::++++++===>>");
        // The stored session cookie is passed explicitly as a Cookie header on the first request,
        // so the server sees the existing session on the initial page load.
        headers.put("Cookie", getSessionCookieFromAppCookieManager());

        mWebContent.loadUrl(getContentUrl(), headers);

        // 5분마다 가동하여 세션정보 갱신
        mTask = new TimerTask() {
            @Override
            public void run() {
                getSession();
            }
        };
        mTimer = new Timer();
        // Both the delay and the period are 5 * 60 * 1000 = 300000 ms: the first check runs five
        // minutes after start, then every five minutes after that, on the Timer thread rather than
        // the UI thread.
        mTimer.schedule(mTask, 5 * 60 * 1000, 5 * 60 * 1000);
    }

    /**
     * Bridge for the header page. WebView calls these methods on a background thread, so the ones
     * that touch mWebContent post that work to the UI thread with runOnUiThread.
     */
    private class TopBarInterface {
        /**
         * 작업을 모두 종료합니다.
         */
        @JavascriptInterface
        public void exit() {
            finishAllActivity();
        }

        /**
         * 현재 보고있는 화면을 닫습니다.
         */
        @JavascriptInterface
        public void close() {
            // Closes only this activity; exit above closes all of them.
            finish();
        }

        /**
         * 이전 페이지로 돌아갑니다.
         */
        @JavascriptInterface
        public void back() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no history left, the header's back finishes just this activity, whereas
                    // the footer and content bridges close every activity in the same case.
                    if (mWebContent.canGoBack()) {
                        mWebContent.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        /**
         * 첫 화면부터 다시 시작합니다.
         */
        @JavascriptInterface
        public void restart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    restartFirstActivity();
                }
            });
        }

        /**
         * 현재 페이지를 새로고침합니다.
         */
        @JavascriptInterface
        public void refresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebContent.loadUrl("javascript:location.reload();");
                }
            });
        }

        @JavascriptInterface
        public void openMainView(String url) {
            // 아무 작업 안 함
        }

        @JavascriptInterface
        public void setTitle(String title) {
            // 아무 작업 안 함
        }

        /**
         * 컨텐츠 화면의 URL을 변경합니다.
         *
         * @param url 호스트(hostname) 이후의 경로 정보만 입니다.
         */
        @JavascriptInterface
        public void setContentUrl(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The path is appended with no separator added, so the page must pass it in
                    // the form the host string expects.
                    mWebContent.loadUrl(msHostName + url);
                }
            });
        }

        /**
         * 제목이 없거나 메뉴가 없는 화면을 열때 사용합니다.
         * 파라미터로 지정한 URL의 페이지를 엽니다.
         */
        @JavascriptInterface
        public void openContentView(String url) {
            // The target activity gets the URL and the current session cookie, so it can load the
            // page in the same server session.
            Intent intent = new Intent(Type2Activity.this, Type1Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }

        /**
         * 제목은 있지만 메뉴가 없는 화면을 열때 사용합니다.
         * 파라미터로 지정한 URL의 페이지를 엽니다.
         */
        @JavascriptInterface
        public void openTitleView(String url, String title, String visible) {
            // visible is forwarded as the raw string from the page; this code does not parse or
            // check it.
            Intent intent = new Intent(Type2Activity.this, Type3Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_MENU_VISIBLE, visible);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }

        /**
         * 전체메뉴 화면을 엽니다.
         * 파라미터로 지정한 URL의 페이지를 엽니다.
         */
        @JavascriptInterface
        public void openSearchView(String url, String title) {
            // The title argument is accepted but not put in the intent; the search screen gets
            // only the URL and the cookie.
            Intent intent = new Intent(Type2Activity.this, Type4Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }

        /**
         * 메인화면에서 제공하는 서브메뉴의 메뉴아이템에 알림(Badge) 처리를 합니다.
         *
         * @param menu  메뉴식별자
         * @param badge 뱃지 처리할 숫자 (숫자형식 문자열)
         */
        @JavascriptInterface
        public void setMenuBadgeCount(final String menu, final String badge) {
            // Both strings are passed on unchanged, without switching to the UI thread.
            bm.setMenuBadgeCount(menu, badge);
        }

        /**
         * 메인 화면을 새로 엽니다.
         */
        @JavascriptInterface
        public void showMainView() {
            // Starts a fresh instance of this activity on top without finishing the current one,
            // so the new instance sets up its own WebViews and its own five-minute timer.
            Intent intent = new Intent(Type2Activity.this, Type2Activity.class);
            startActivity(intent);
        }
    }

    /**
     * Bridge for the footer page. It mirrors the header bridge except that back closes all
     * activities when there is no history, restart only reloads the page, and there is no
     * showMainView.
     */
    private class FootBarInterface {
        /**
         * 작업을 모두 종료합니다.
         */
        @JavascriptInterface
        public void exit() {
            finishAllActivity();
        }

        /**
         * 현재 보고있는 화면을 닫습니다.
         */
        @JavascriptInterface
        public void close() {
            finish();
        }

        /**
         * 이전 페이지로 돌아갑니다.
         */
        @JavascriptInterface
        public void back() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebContent.canGoBack()) {
                        mWebContent.goBack();
                    } else {
                        finishAllActivity();
                    }
                }
            });
        }

        /**
         * 메인 화면을 새로고침합니다.
         */
        @JavascriptInterface
        public void restart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the header's restart, this does not return to the first activity; it
                    // just reloads the current content page.
                    mWebContent.loadUrl("javascript:location.reload();");
                }
            });
        }

        @JavascriptInterface
        public void refresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebContent.loadUrl("javascript:location.reload();");
                }
            });
        }

        @JavascriptInterface
        public void openMainView(String url) {
        }

        @JavascriptInterface
        public void setTitle(String title) {

        }

        @JavascriptInterface
        public void setContentUrl(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebContent.loadUrl(msHostName + url);
                }
            });
        }

        @JavascriptInterface
        public void openContentView(String url) {
            Intent intent = new Intent(Type2Activity.this, Type1Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }

        @JavascriptInterface
        public void openTitleView(String url, String title, String menuVisible) {
            Intent intent = new Intent(Type2Activity.this, Type3Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_MENU_VISIBLE, menuVisible);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }

        @JavascriptInterface
        public void setMenuBadgeCount(final String menu, final String badge) {
            bm.setMenuBadgeCount(menu, badge);
        }

        @JavascriptInterface
        public void openSearchView(String url, String title) {
            Intent intent = new Intent(Type2Activity.this, Type4Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }
    }

    /**
     * Bridge for the server-loaded content page. Here close is deliberately a no-op, back closes
     * all activities when there is no history, and there is no showMainView.
     */
    private class ContentInterface {
        /**
         * 작업을 모두 종료합니다.
         */
        @JavascriptInterface
        public void exit() {
            finishAllActivity();
        }

        @JavascriptInterface
        public void close() {
            // 아무 작업 안 함
        }

        /**
         * 이전 페이지로 돌아갑니다.
         */
        @JavascriptInterface
        public void back() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebContent.canGoBack()) {
                        mWebContent.goBack();
                    } else {
                        // With nothing left to go back to, the whole app is closed rather than
                        // just this screen.
                        finishAllActivity();
                    }
                }
            });
        }

        /**
         * 첫 화면부터 다시 시작합니다.
         */
        @JavascriptInterface
        public void restart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    restartFirstActivity();
                }
            });
        }

        /**
         * 현재 페이지를 새로고침합니다.
         */
        @JavascriptInterface
        public void refresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebContent.loadUrl("javascript:location.reload();");
                }
            });
        }

        @JavascriptInterface
        public void openMainView(String url) {
            // 아무 작업 안 함
        }

        @JavascriptInterface
        public void setTitle(String title) {

        }

        /**
         * 컨텐츠 화면의 URL을 변경합니다.
         */
        @JavascriptInterface
        public void setContentUrl(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebContent.loadUrl(msHostName + url);
                }
            });
        }

        /**
         * 제목이 없거나 메뉴가 없는 화면을 열때 사용합니다.
         * 파라미터로 지정한 URL의 페이지를 엽니다.
         */
        @JavascriptInterface
        public void openContentView(String url) {
            Intent intent = new Intent(Type2Activity.this, Type1Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }

        /**
         * 제목은 있지만 메뉴가 없는 화면을 열때 사용합니다.
         * 파라미터로 지정한 URL의 페이지를 엽니다.
         */
        @JavascriptInterface
        public void openTitleView(String url, String title, String visible) {
            Intent intent = new Intent(Type2Activity.this, Type3Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_MENU_VISIBLE, visible);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }

        @JavascriptInterface
        public void setMenuBadgeCount(final String menu, final String badge) {
            bm.setMenuBadgeCount(menu, badge);
        }

        @JavascriptInterface
        public void openSearchView(String url, String title) {
            Intent intent = new Intent(Type2Activity.this, Type4Activity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_COOKIE, getSessionCookieFromAppCookieManager());   // 세션쿠키 정보 추출하여 전달
            startActivity(intent);
        }
    }

    /**
     * 서버 세션 유지를 위해 주기적으로 호출하는 메소드
     */
    private void getSession() {
        String session, accessToken = "";
        Integer nResult;

        // 세션 유지에 필요한 쿠키들 준비
        session = getSessionCookieFromAppCookieManager();
        // The access token is read out of the same cookie string, so the check request carries
        // both the full cookie and the token value.
        accessToken = getCookieValue(session, "access_token");

        // 본서버 세션유지 요청
        nResult = HttpUtility.checkSession(msHostName + "/mobile-api/rest/api/v1/mobile/check/", session, accessToken);
        Log.d("====================", "getSession : " + nResult);

        // Any status other than 200, for example 401 or 500, counts as a lost session.
        if (nResult != HttpURLConnection.HTTP_OK) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The timer is cancelled before the dialog is shown, so later ticks cannot
                    // stack further dialogs while this one is open.
                    mTimer.cancel();
                    AlertDialog.Builder adb = new AlertDialog.Builder(Type2Activity.this);
                    adb.setMessage(getString(R.string.str_net_error5))
                            .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The only button restarts from the first activity, sending
                                    // the user back through the app's entry screen.
                                    restartFirstActivity();
                                }
                            }).show();
                }
            });
        }
    }

    @Override
    public void printError(int pageErrorCode) {
        // Codes 1 to 3 each pick a message; any other code leaves s_error empty, so the dialog
        // shows the error title with no text.
        String s_error = "";

        switch (pageErrorCode) {
            case 1:
                s_error = getString(R.string.str_net_error2);
                break;
            case 2:
                s_error = getString(R.string.str_net_error3);
                break;
            case 3:
                s_error = getString(R.string.str_net_error4);
                break;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_error))
                .setMessage(s_error)
                .setNegativeButton(getString(R.string.str_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // Close finishes only this activity and leaves any activities below it
                        // open.
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.str_restart), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // Restart reloads the current content page in place and keeps this
                        // activity and its timer running.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebContent.loadUrl("javascript:location.reload();");
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 하단 메뉴 페이지의 뱃지 숫자를 설정합니다.
     *
     * @param menu  메뉴식별자
     * @param badge 뱃지 처리할 숫자
     */
    public void setMenuBadge(final String menu, final String badge) {
        // Can be called from any thread: the script call is posted to the UI thread because
        // WebView methods have to run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the footer page's setBadgeCount with both values as quoted strings; for
                // menu cart and badge 3 this loads javascript:setBadgeCount('cart','3');.
                wFootBar.loadUrl("javascript:setBadgeCount('" + escapeJs(menu) + "','" + escapeJs(badge) + "');");
            }
        });
    }

    /**
     * 작은따옴표 자바스크립트 문자열 안에 넣을 수 있도록 특수문자를 이스케이프합니다.
     */
    private static String escapeJs(String value) {
        // A null value becomes the text null, and because the caller wraps it in quotes the page
        // receives the string 'null', not a JavaScript null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example it's becomes it\'s, which stays inside the
        // single-quoted argument.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
