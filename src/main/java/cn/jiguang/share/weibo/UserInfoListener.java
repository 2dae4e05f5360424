package cn.jiguang.share.weibo;

/** Takes the body of the users/show answer, or null when the call failed. */
public interface UserInfoListener {

    /**
     * Called on the helper's background thread, not on the main thread.
     */
    void onResult(String content);
}
