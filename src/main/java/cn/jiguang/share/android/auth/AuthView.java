/*
 * The WebView is made with the Activity and fills the layout; callers reach it through getWebView,
 * and WeiboApp.webView finds this view as the first child of the window's content.
 */
package cn.jiguang.share.android.auth;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.LinearLayout;

/** The sign-in screen's body: a vertical layout holding the WebView. */
public class AuthView extends LinearLayout {

    private final WebView webView;

    public AuthView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        webView = new WebView(activity);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }
}
