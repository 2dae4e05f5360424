/*
 * Base of a platform's sign-in logic, holding the platform and the listener that each outcome goes
 * to. Subclasses give the authorize and redirect addresses and the code exchange, while
 * onAuthCancle reports a cancel straight to the listener on the calling thread.
 */
package cn.jiguang.share.android.auth;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ActionListener;

public abstract class AuthorizeHelper {

    protected final AbsPlatform platform;
    protected final ActionListener listener;

    protected AuthorizeHelper(AbsPlatform platform, ActionListener listener) {
        this.platform = platform;
        this.listener = listener;
    }

    public AbsPlatform getPlatform() {
        return platform;
    }

    public abstract String getAuthorizeUrl();

    public abstract String getRedirectUri();

    /** Trades the code of the redirect for a token, off the main thread. */
    public abstract void getAccessToken(String code);

    public void onAuthCancle() {
        listener.onCancel(platform);
    }
}
