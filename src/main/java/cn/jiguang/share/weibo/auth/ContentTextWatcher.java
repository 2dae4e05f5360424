/*
 * After each edit, writes 140 minus the text length into the owner's countView and copies the text
 * into its shareParams, so Share sends the edited text; "Hello Weibo" has 11 characters and shows
 * 129.
 */
package cn.jiguang.share.weibo.auth;

import android.text.Editable;
import android.text.TextWatcher;

/** Shows the characters left, and keeps the text as edited for the share. */
class ContentTextWatcher implements TextWatcher {

    private final ShareComposeActivity owner;

    ContentTextWatcher(ShareComposeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        owner.countView.setText(String.valueOf(140 - text.length()));
        owner.shareParams.setText(text.toString());
    }
}
