/*
 * Ends a platform action with a result map, an error or a cancel; WeiboAuthorizeHelper calls the
 * first two off the main thread.
 */
package cn.jiguang.share.android.api;

import java.util.HashMap;

public interface ActionListener {

    void onComplete(AbsPlatform platform, HashMap<String, Object> result);

    void onError(AbsPlatform platform, Throwable error);

    void onCancel(AbsPlatform platform);
}
