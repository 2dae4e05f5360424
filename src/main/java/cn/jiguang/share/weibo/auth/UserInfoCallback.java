package cn.jiguang.share.weibo.auth;

import android.text.TextUtils;

import cn.jiguang.share.android.helper.HashHelper;
import cn.jiguang.share.weibo.UserInfoListener;

import java.util.HashMap;

class UserInfoCallback implements UserInfoListener {

    final ShareComposeActivity owner;

    private static final String userNameKey = decode("A U\u000ct\\\u001cI\u0008|W");

    // Reverses the XOR obfuscation of the string constant with a five-step rolling mask
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    UserInfoCallback(ShareComposeActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onResult(String content) {
        if(!TextUtils.isEmpty(content)){
            HashMap map = new HashHelper().fromJson(content);
            if(map != null && map.size() > 0){
                owner.userName = (String) map.get(userNameKey);
                if(!TextUtils.isEmpty(owner.userName)){
                    owner.platform.getDb().putUserName(owner.userName);
                    owner.platform.getDb().commit();
                    owner.activity.runOnUiThread(new ShowUserNameTask(this));
                }
            }
        }
    }
}
