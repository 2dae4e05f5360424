/*
 * Sits between the sign-in WebView and its AuthorizeHelper. Loads that do not start with the
 * redirect address proceed as normal; the redirect is taken over instead, its code query parameter
 * passed to getAccessToken and the hosting Activity finished.
 */
package cn.jiguang.share.android.ui;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jiguang.share.android.auth.AuthorizeHelper;

/** Watches the sign-in page for the redirect URL and hands its code to the helper. */
public class JGWebViewClient extends WebViewClient {

    private final AuthorizeHelper helper;
    private Activity activity;

    public JGWebViewClient(AuthorizeHelper helper) {
        this.helper = helper;
    }

    public void setActivity(Activity activity) {
        // Must be set before the redirect arrives, since shouldOverrideUrlLoading finishes this
        // Activity.
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(helper.getRedirectUri())) {
            return false;
        }
        helper.getAccessToken(Uri.parse(url).getQueryParameter("code"));
        activity.finish();
        return true;
    }
}
