/*
 * Fixture shared by the tests and the example. Each instance starts its own WeiboApiStub on
 * loopback with key, secret and the user name "Ada", and points a Weibo at it. Listener callbacks
 * arrive on worker threads and land in a blocking queue, which heard drains one entry at a time.
 * Static helpers open the Activity that the last show started, find views by their text, and idle
 * the main looper while waiting.
 */
package cn.jiguang.share.weibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ActionListener;
import cn.jiguang.share.android.auth.AuthView;
import cn.jiguang.share.android.ui.PluginHostActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import weiboapi.WeiboApiStub;

/** Plays the app, with a listener that records what it hears, and the page that Robolectric's WebView can't load. */
class WeiboApp implements ActionListener {

    /**
     * The stub redirects to whatever redirect_uri it is sent, so this address is never fetched;
     * only JGWebViewClient's prefix check sees it.
     */
    static final String REDIRECT_URL = "https://app.example/callback";

    /**
     * Key and secret must equal the Weibo's below, or every token request gets HTTP 400.
     */
    final WeiboApiStub api = new WeiboApiStub("key", "secret", "Ada");
    final Weibo weibo = new Weibo(RuntimeEnvironment.getApplication(), "key", "secret", REDIRECT_URL);
    /**
     * A queue because the callbacks come from other threads; each heard() call takes one entry.
     */
    private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

    WeiboApp() throws IOException {
        // From here on, every call this Weibo makes goes to the loopback server.
        weibo.setApiUrl(api.url());
    }

    @Override
    public void onComplete(AbsPlatform platform, HashMap<String, Object> result) {
        heard.add("complete " + result);
    }

    @Override
    public void onError(AbsPlatform platform, Throwable error) {
        heard.add("error " + error.getMessage());
    }

    @Override
    public void onCancel(AbsPlatform platform) {
        heard.add("cancel");
    }

    String heard() throws InterruptedException {
        // Null after ten seconds with nothing heard, so a missing callback shows up as null rather
        // than a hang.
        return heard.poll(10, TimeUnit.SECONDS);
    }

    static PluginHostActivity open() {
        // Builds the Activity that the last startActivity asked for and runs it through setup, so
        // PluginHostActivity picks up the pending plug-in screen.
        return Robolectric.buildActivity(PluginHostActivity.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    static WebView webView(Activity host) {
        // Assumes the sign-in screen puts its AuthView as the first child of the content view.
        return ((AuthView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
    }

    /** Loads the WebView's address and hands the redirect it answers to the web view client. */
    static String loadPage(Activity host) throws IOException {
        WebView webView = webView(host);
        // The address is fetched directly from WeiboApiStub with HttpURLConnection.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Otherwise the connection would try to follow the 302 to REDIRECT_URL; the Location
        // header is what the client must see.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // Does by hand what a WebView would do on the redirect: the code is exchanged and the host
        // finished.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        return redirect;
    }

    /**
     * Returns the first callback heard, normally "complete {...}"; by then the token is already
     * committed.
     */
    String signIn() throws Exception {
        weibo.authorize(this);
        loadPage(open());
        return heard();
    }

    static File imageFile() throws IOException {
        // A real 64 by 48 JPEG, so BitmapFactory can decode it and the share carries a picture
        // part.
        File file = File.createTempFile("share", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static TextView text(Activity host, String text) {
        ArrayList<View> views = new ArrayList<>();
        host.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match counts; the search ignores case and also matches longer text that
        // contains the string.
        return views.isEmpty() ? null : (TextView) views.get(0);
    }

    /** Runs the main looper until the condition holds or ten seconds pass; whether it holds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; each round idles the main looper so that work
        // posted to it runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that became true on the last idle still counts.
        return condition.getAsBoolean();
    }
}
