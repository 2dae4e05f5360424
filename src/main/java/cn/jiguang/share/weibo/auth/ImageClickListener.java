package cn.jiguang.share.weibo.auth;

import android.view.View;

/** A tap on the thumbnail toggles whether the image is sent. */
class ImageClickListener implements View.OnClickListener {

    private final ShareComposeActivity owner;

    ImageClickListener(ShareComposeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.imageSelected = !owner.imageSelected;
        // The remove icon is visible exactly while the image will be sent.
        owner.removeIcon.setVisibility(owner.imageSelected ? View.VISIBLE : View.INVISIBLE);
    }
}
