/*
 * On Share, hands the callback the current text and, only while imageSelected is true, the image
 * path and bitmap, then finishes the host; with the image dropped both are null.
 */
package cn.jiguang.share.weibo.auth;

import android.view.View;

import cn.jiguang.share.android.api.ShareParams;

class ShareClickListener implements View.OnClickListener {

    private final ShareComposeActivity owner;

    ShareClickListener(ShareComposeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ShareParams params = owner.shareParams;
        owner.callback.onShare(params.getText(), owner.imageSelected ? params.getImagePath() : null,
            owner.imageSelected ? params.getImageData() : null);
        owner.activity.finish();
    }
}
