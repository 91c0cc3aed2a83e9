package com.zenrovio.app.helpers;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a photo for upload: the longer side at most maxSide, JPEG at the given quality, Base64
 * without line breaks (callers add the data-URL prefix).
 */
public class ImageCompressor {

    public static String bitmapToBase64(Bitmap bitmap, int maxSide, int quality) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        float scale = Math.min(1f, (float) maxSide / Math.max(width, height));
        Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true)
                : bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
