/*
 * Runs the whole flow once under Robolectric and prints each step. Weibo.authorize starts the
 * sign-in screen, and WeiboApp.open builds the started PluginHostActivity. loadPage fetches the
 * authorize address and hands its redirect to the web view client, and heard() then reports the
 * token exchange. The share opens the compose screen, waits for the user name, taps Share and
 * prints what WeiboApiStub recorded.
 */
package cn.jiguang.share.weibo;

import static cn.jiguang.share.weibo.WeiboApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.jiguang.share.android.api.ShareParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's example: an app signs in with Weibo and shares, against the stand-in of the Weibo API. */
@RunWith(RobolectricTestRunner.class)
public class WeiboExample {

    @Test
    public void signInAndShare() throws Exception {
        WeiboApp app = new WeiboApp();
        app.weibo.authorize(app);
        Activity host = WeiboApp.open();
        System.out.println("authorize address: " + shadowOf(WeiboApp.webView(host)).getLastLoadedUrl());
        System.out.println("the page goes to: " + WeiboApp.loadPage(host));
        System.out.println("listener: " + app.heard());
        System.out.println("stored: token " + app.weibo.getDb().get("access_token") + ", uid " + app.weibo.getDb().get("uid"));

        ShareParams params = new ShareParams();
        params.setText("Hello from the example");
        params.setImagePath(WeiboApp.imageFile().getPath());
        app.weibo.share(params, app);
        Activity screen = WeiboApp.open();
        // The name is not on screen at once, so await sleeps and idles the main looper until a
        // view with that text exists; without it the next line may find no view.
        WeiboApp.await(() -> text(screen, "Ada") != null);
        System.out.println("user name shown: " + text(screen, "Ada").getText());
        text(screen, "Share").performClick();
        System.out.println("listener: " + app.heard());
        System.out.println("stand-in received: status " + app.api.statuses + ", picture bytes " + app.api.picSizes);
        // Frees the loopback port; nothing else in this method stops the server.
        app.api.stop();
    }
}
