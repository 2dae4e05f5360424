/*
 * Copies the owner's userName into its userNameView, a view change that must run on the main
 * thread.
 */
package cn.jiguang.share.weibo.auth;

class ShowUserNameTask implements Runnable {

    private final UserInfoCallback callback;

    ShowUserNameTask(UserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.userNameView.setText(callback.owner.userName);
    }
}
