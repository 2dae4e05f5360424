/*
 * Entry point of the platform: authorize and share each build a fresh WeiboAuthorizeHelper around
 * the listener and show a plug-in screen with it, and the sign-in screen also gets a
 * JGWebViewClient to catch the redirect. The helper reads the key, secret, redirect and apiUrl
 * fields directly, so a setApiUrl made before either call moves all traffic, as the tests do with
 * WeiboApiStub's address. Stored data lives in the "weibo" preferences.
 */
package cn.jiguang.share.weibo;

import android.content.Context;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ActionListener;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.android.ui.JGWebViewClient;
import cn.jiguang.share.weibo.auth.ShareComposeActivity;
import cn.jiguang.share.weibo.auth.WebAuthActivity;

/** The Weibo platform: the app's key, secret and redirect URL, and the API address. */
public class Weibo extends AbsPlatform {

    final String appKey;
    final String appSecret;
    final String redirectUrl;
    String apiUrl = "https://api.weibo.com";

    public Weibo(Context context, String appKey, String appSecret, String redirectUrl) {
        super(context, "weibo");
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUrl = redirectUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void authorize(ActionListener listener) {
        WeiboAuthorizeHelper helper = new WeiboAuthorizeHelper(this, listener);
        WebAuthActivity screen = new WebAuthActivity();
        screen.setHelper(helper);
        screen.setTitleText("Sign in with Weibo");
        screen.setWebViewClient(new JGWebViewClient(helper));
        screen.show(context);
    }

    public void share(ShareParams params, ActionListener listener) {
        WeiboAuthorizeHelper helper = new WeiboAuthorizeHelper(this, listener);
        ShareComposeActivity screen = new ShareComposeActivity();
        screen.setHelper(helper);
        screen.setTitleText("Post to Weibo");
        screen.setShareParams(params);
        // The helper is also the ShareCallback, so the Share tap ends in its onShare.
        screen.setCallback(helper);
        screen.show(context);
    }
}
