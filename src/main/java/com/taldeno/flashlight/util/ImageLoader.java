/*
 * Sets the placeholder at once. For a non-empty URL it then opens a stream on a new thread,
 * decodes it and posts the bitmap back to the main looper, because views may only be changed
 * there. Any failure, or data that cannot be decoded, is logged and leaves the placeholder in
 * place.
 */
package com.taldeno.flashlight.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the placeholder at once, then the image at the URL (http, https or file), loaded off the
 * main thread. The placeholder stays when the image cannot be had.
 */
public class ImageLoader {

    public static void loadImage(Context context, final String url, int placeholderId, final ImageView view) {
        view.setImageResource(placeholderId);
        // With a null or empty URL no thread is started and the placeholder is final.
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data that is not an image, and the view then
                    // keeps the placeholder.
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("ImageLoader", "cannot load " + url, e);
                }
            }
        }).start();
    }
}
