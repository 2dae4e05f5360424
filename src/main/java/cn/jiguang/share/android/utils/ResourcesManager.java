package cn.jiguang.share.android.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesManager {

    /** A Drawable of the library's asset, scaled to the screen's density when asked; null when there is none. */
    public static Drawable getDrawableFromAssest(Context context, String name, boolean scaled) {
        try (InputStream in = context.getAssets().open(name)) {
            // With scaled false, no Resources are given and the bitmap is not scaled to the
            // screen. A file that is not an image yields a Drawable with no bitmap, not null.
            return new BitmapDrawable(scaled ? context.getResources() : null, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
