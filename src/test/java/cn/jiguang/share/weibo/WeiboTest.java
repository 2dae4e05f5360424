/*
 * Each test gets a fresh WeiboApp, and with it its own WeiboApiStub and queue; @After stops that
 * server. Tests drive the screens through WeiboApp: they sign in via loadPage or signIn, compose a
 * share, then check what the listener heard, what the db stored and what the server received.
 * Views are found by text or by fixed numeric ids.
 */
package cn.jiguang.share.weibo;

import static cn.jiguang.share.weibo.WeiboApp.open;
import static cn.jiguang.share.weibo.WeiboApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.android.ui.PluginHostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import weiboapi.WeiboApiStub;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own server; the constructor
     * declares Exception because WeiboApp's throws IOException.
     */
    private final WeiboApp app = new WeiboApp();

    public WeiboTest() throws Exception {
    }

    @After
    public void stop() {
        app.api.stop();
    }

    /**
     * Starts a share and returns the opened compose screen; a null imagePath means no image.
     */
    private PluginHostActivity compose(String text, String imagePath) {
        ShareParams params = new ShareParams();
        params.setText(text);
        params.setImagePath(imagePath);
        app.weibo.share(params, app);
        return open();
    }

    @Test
    public void signInStoresTheTokenAndUid() throws Exception {
        app.weibo.authorize(app);
        PluginHostActivity host = open();
        assertNotNull(text(host, "Sign in with Weibo"));
        // The stub redirects to REDIRECT_URL plus ?code=, which is what JGWebViewClient
        // intercepts.
        assertTrue(WeiboApp.loadPage(host).startsWith(WeiboApp.REDIRECT_URL + "?code="));

        assertTrue(app.heard().startsWith("complete"));
        assertNotNull(app.weibo.getDb().get("access_token"));
        // The stub's uid is a string and is stored unchanged.
        assertEquals(WeiboApiStub.UID, app.weibo.getDb().get("uid"));
        // JGWebViewClient finished the host as soon as it saw the redirect.
        assertTrue(host.isFinishing());
    }

    @Test
    public void cancelAndBackTellCancelled() throws Exception {
        app.weibo.authorize(app);
        PluginHostActivity host = open();
        text(host, "Cancel").performClick();
        assertEquals("cancel", app.heard());
        assertTrue(host.isFinishing());

        app.weibo.authorize(app);
        host = open();
        // The back press goes through PluginHostActivity to the plug-in screen and must report a
        // cancel as well.
        host.onBackPressed();
        assertEquals("cancel", app.heard());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aRefusedCodeTellsError() throws Exception {
        app.weibo.authorize(app);
        WebView webView = WeiboApp.webView(open());
        // A code the stub never issued fails codes.remove, so the token request gets 400 and read
        // throws "HTTP 400: ...".
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, WeiboApp.REDIRECT_URL + "?code=never-issued");

        assertTrue(app.heard().startsWith("error HTTP 400"));
        // The error path commits nothing, so the db still has no token.
        assertNull(app.weibo.getDb().get("access_token"));
    }

    @Test
    public void shareSendsTheEditedTextAndTheImage() throws Exception {
        app.signIn();
        PluginHostActivity host = compose("Hello", WeiboApp.imageFile().getPath());
        // "Hello" has 5 characters, so the counter starts at 140 - 5 = 135.
        assertNotNull(text(host, "135"));
        ((EditText) host.findViewById(1)).setText("Hello Weibo");
        // "Hello Weibo" has 11 characters, so 129 are left, and the watcher has copied the text
        // into the share params.
        assertNotNull(text(host, "129"));
        text(host, "Share").performClick();

        // The stub echoes the status as text, which shows in the result map's toString.
        assertTrue(app.heard().contains("text=Hello Weibo"));
        assertEquals(List.of("Hello Weibo"), app.api.statuses);
        // A positive size means a pic part went out as multipart.
        assertTrue(app.api.picSizes.get(0) > 0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void aTapOnTheThumbnailLeavesTheImageOut() throws Exception {
        app.signIn();
        PluginHostActivity host = compose("No picture", WeiboApp.imageFile().getPath());
        // Id 3 is the thumbnail and child 3 of its parent is the remove icon, as the compose
        // screen lays them out.
        View thumbnail = host.findViewById(3);
        View removeIcon = ((ViewGroup) thumbnail.getParent()).getChildAt(3);
        // One tap turns imageSelected off and hides the icon.
        thumbnail.performClick();
        assertEquals(View.INVISIBLE, removeIcon.getVisibility());
        text(host, "Share").performClick();

        assertTrue(app.heard().startsWith("complete"));
        // -1 is the stub's mark for a share with no pic part.
        assertEquals(List.of(-1), app.api.picSizes);
    }

    @Test
    public void noImageWhenThePathNamesNoReadableFile() throws Exception {
        app.signIn();
        PluginHostActivity host = compose("No picture", "/no/such/picture.jpg");
        // A path that decodes to no image gives no thumbnail, and the share still goes out without
        // a picture.
        assertNull(host.findViewById(3));
        text(host, "Share").performClick();

        assertTrue(app.heard().startsWith("complete"));
        assertEquals(List.of(-1), app.api.picSizes);
    }

    @Test
    public void theUserNameIsFetchedStoredAndShown() throws Exception {
        app.signIn();
        PluginHostActivity host = compose("Hello", null);
        // The name is not on screen at once, so the test waits while the looper idles.
        assertTrue(WeiboApp.await(() -> text(host, "Ada") != null));
        assertEquals("Ada", app.weibo.getDb().getUserName());

        // With the server stopped, a new compose screen still shows Ada, so the name must come
        // from the stored one.
        app.api.stop();
        assertNotNull(text(compose("Hello", null), "Ada"));
    }
}
