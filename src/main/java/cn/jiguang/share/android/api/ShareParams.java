/*
 * Carries what to share: text, and an image given as a file path or as a Bitmap;
 * WeiboAuthorizeHelper uses the path when it is non-empty and the bitmap otherwise.
 */
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {

    private String text;
    private String imagePath;
    private Bitmap imageData;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }
}
