package cn.jiguang.share.weibo.auth;

import android.graphics.Bitmap;

/** Takes what the compose screen shares: the text as edited, and the image only while it is kept. */
public interface ShareCallback {

    /**
     * imagePath and image are both null when the image was left out.
     */
    void onShare(String text, String imagePath, Bitmap image);
}
