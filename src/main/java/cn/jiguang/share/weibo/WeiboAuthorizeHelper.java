/*
 * Implements the Weibo calls on top of the base helper. getAuthorizeUrl gives the page to load,
 * and JGWebViewClient hands the redirect's code to getAccessToken, which posts it to the token
 * endpoint and commits access_token and uid to the PlatformDb. getUserInfo and onShare read that
 * token back, so they depend on an earlier sign-in. Each of the three starts its own thread and
 * reports from it; post and read do the HTTP and turn any status of 400 or more into an
 * IOException.
 */
package cn.jiguang.share.weibo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import cn.jiguang.share.android.api.ActionListener;
import cn.jiguang.share.android.api.PlatformDb;
import cn.jiguang.share.android.auth.AuthorizeHelper;
import cn.jiguang.share.android.helper.HashHelper;
import cn.jiguang.share.android.utils.BitmapUtil;
import cn.jiguang.share.weibo.auth.ShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** Signs in, fetches the user and shares through the Weibo API, each call off the main thread. */
public class WeiboAuthorizeHelper extends AuthorizeHelper implements ShareCallback {

    /**
     * 5 MiB; BitmapUtil shrinks an image until its JPEG bytes fit.
     */
    private static final long MAX_PIC_BYTES = 5 * 1024 * 1024;

    private final Weibo weibo;

    public WeiboAuthorizeHelper(Weibo weibo, ActionListener listener) {
        super(weibo, listener);
        this.weibo = weibo;
    }

    @Override
    public String getAuthorizeUrl() {
        return weibo.apiUrl + "/oauth2/authorize?"
            + form("client_id", weibo.appKey, "redirect_uri", weibo.redirectUrl, "response_type", "code");
    }

    @Override
    public String getRedirectUri() {
        // JGWebViewClient only checks that a URL starts with this, so a redirect carrying
        // ?code=... still matches.
        return weibo.redirectUrl;
    }

    @Override
    public void getAccessToken(final String code) {
        // A new thread per call keeps the HTTP off the main thread; the listener is called on this
        // thread as well.
        new Thread() {
            @Override
            public void run() {
                try {
                    // pic is null, so the fields go as a urlencoded form; a refused code comes
                    // back as an HTTP error and read throws.
                    HashMap<String, Object> result = new HashHelper().fromJson(post("/oauth2/access_token", null,
                        "client_id", weibo.appKey, "client_secret", weibo.appSecret,
                        "grant_type", "authorization_code", "code", code, "redirect_uri", weibo.redirectUrl));
                    PlatformDb db = platform.getDb();
                    // String.valueOf turns a missing field into the text "null" instead of
                    // failing; a null map from unparsable JSON throws here and ends in onError.
                    db.put("access_token", String.valueOf(result.get("access_token")));
                    db.put("uid", String.valueOf(result.get("uid")));
                    // Commit comes before onComplete, so a listener that reads the db already
                    // finds the token and uid.
                    db.commit();
                    listener.onComplete(platform, result);
                } catch (Exception e) {
                    // Catches read's HTTP errors, network failures and the null map alike.
                    listener.onError(platform, e);
                }
            }
        }.start();
    }

    /** Hands the users/show answer to the listener, null when the call fails. */
    public void getUserInfo(final UserInfoListener userInfoListener) {
        new Thread() {
            @Override
            public void run() {
                // Token and uid come from the db, so a sign-in must have committed them;
                // WeiboApiStub answers 401 for an unknown token.
                PlatformDb db = platform.getDb();
                String content = null;
                try {
                    // No output is set on this connection, so it goes as a GET with the fields in
                    // the query.
                    content = read((HttpURLConnection) new URL(weibo.apiUrl + "/2/users/show.json?"
                        + form("access_token", db.get("access_token"), "uid", db.get("uid"))).openConnection());
                } catch (IOException e) {
                    // The failure is only printed; content stays null, which is how the listener
                    // learns of it.
                    e.printStackTrace();
                }
                // Called on this worker thread, not the main thread.
                userInfoListener.onResult(content);
            }
        }.start();
    }

    @Override
    public void onShare(final String text, final String imagePath, final Bitmap image) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A non-empty path wins, then a Bitmap; with neither, pic is null and post
                    // sends a plain form with no picture part.
                    byte[] pic = !TextUtils.isEmpty(imagePath) ? BitmapUtil.fileTothumbData(imagePath, MAX_PIC_BYTES)
                        : image != null ? BitmapUtil.bitmapToByte(image, MAX_PIC_BYTES) : null;
                    // The JSON answer becomes the result map; unparsable text gives null, which is
                    // passed on as it is.
                    listener.onComplete(platform, new HashHelper().fromJson(post("/2/statuses/share.json", pic,
                        "access_token", platform.getDb().get("access_token"), "status", text)));
                } catch (Exception e) {
                    listener.onError(platform, e);
                }
            }
        }.start();
    }

    /** POSTs the fields as a form, or as multipart/form-data with the pic. */
    private String post(String path, byte[] pic, String... fields) throws IOException {
        // path is appended to apiUrl as it is, so it must begin with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(weibo.apiUrl + path).openConnection();
        // With output enabled, HttpURLConnection sends a POST once the output stream is used.
        connection.setDoOutput(true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (pic == null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // For the token call this gives, for example,
            // client_id=key&client_secret=secret&grant_type=authorization_code&code=...&redirect_uri=....
            body.write(form(fields).getBytes("UTF-8"));
        } else {
            // The boundary must not occur inside a field or in the picture bytes, since the
            // receiver splits the body on it.
            String boundary = "jg" + System.currentTimeMillis();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // fields come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
            // on the last name.
            for (int i = 0; i < fields.length; i += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                    + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\""
                + "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(pic);
            // The CRLF ends the picture data, and the two trailing dashes mark the last part.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        // Closing the stream finishes the request body before read asks for the status.
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For a status of 400 or more getInputStream would throw, so the body is read from the
        // error stream instead.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        if (status >= 400) {
            // Tests match the start of this message, for example "HTTP 400: {...}".
            throw new IOException("HTTP " + status + ": " + body.toString("UTF-8"));
        }
        return body.toString("UTF-8");
    }

    private static String form(String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Only values are encoded: form("access_token", "t 1", "uid", "19") gives
            // access_token=t%201&uid=19.
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(Uri.encode(fields[i + 1]));
        }
        return form.toString();
    }
}
