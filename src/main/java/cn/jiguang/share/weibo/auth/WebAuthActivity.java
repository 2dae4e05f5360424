/*
 * Shows the platform's web authorization page in a WebView taken from an AuthView, with
 * AuthBaseActivity's header placed above it. onCreate configures the WebView, hands the hosting
 * activity to the JGWebViewClient, then loads helper.getAuthorizeUrl(), so the helper must be set
 * before onCreate runs. onDestroy detaches and destroys the WebView, then passes to the parent's
 * teardown.
 */
package cn.jiguang.share.weibo.auth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;

import cn.jiguang.share.android.auth.AuthView;
import cn.jiguang.share.android.ui.JGWebViewClient;

public class WebAuthActivity extends AuthBaseActivity {

    private static final String DATABASE_DIR = decode("");

    /**
     * Set through setWebViewClient before onCreate. It is attached to the WebView even when null.
     */
    private JGWebViewClient webViewClient;
    private WebView webView;

    // Reverses the XOR obfuscation of the string constant with a five-step rolling mask
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public void setWebViewClient(JGWebViewClient client) {
        this.webViewClient = client;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        // The parent's setup runs before any view is built.
        super.onCreate();
        AuthView authView = new AuthView(activity);
        webView = authView.getWebView();
        WebSettings setting = webView.getSettings();
        // Zoom controls, a wide viewport and overview mode together let a wide page fit the screen
        // and still be zoomed.
        setting.setBuiltInZoomControls(true);
        setting.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        // Stops the WebView from offering to save typed passwords.
        setting.setSavePassword(false);
        // getDir returns the app-private directory, creating it if absent, and the WebView keeps
        // its database storage there.
        setting.setDatabasePath(activity.getDir(DATABASE_DIR, Context.MODE_PRIVATE).getPath());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        if (webViewClient != null) {
            // The client receives the activity before it is attached, so it already has it when
            // the page callbacks start.
            webViewClient.setActivity(activity);
        }
        webView.setWebViewClient(webViewClient);

        View head = createHeadView();
        // Index 0 puts the header above the WebView inside the AuthView.
        authView.addView(head, 0);
        activity.setContentView(authView);

        // The load starts only after the view tree is set as content. A null helper would throw
        // here.
        webView.loadUrl(helper.getAuthorizeUrl());
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception while detaching the WebView from its parent is swallowed, so teardown
            // continues.
            ViewGroup parent = (ViewGroup)webView.getParent();
            parent.removeView(webView);
        } catch (Exception e) {
        }
        if (webView != null) {
            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
            }
            // Cleared so the destroyed WebView is not used again.
            webView = null;
        }
        // The parent's teardown runs last, after the WebView is gone.
        super.onDestroy();
    }

}
