package cn.jiguang.share.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /** JPEG bytes of the image file, of at most maxBytes; null when the file holds no image. */
    public static byte[] fileTothumbData(String path, long maxBytes) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : bitmapToByte(bitmap, maxBytes);
    }

    /** JPEG bytes of the bitmap, shrunk until they are at most maxBytes. */
    public static byte[] bitmapToByte(Bitmap bitmap, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Each pass scales both sides to 3/4 and compresses again, e.g. 4000x3000 becomes
        // 3000x2250. It stops once either side is 1.
        while (out.size() > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            // Both sides exceed 1 here, so 3/4 of each is at least 1 and never 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return out.toByteArray();
    }
}
