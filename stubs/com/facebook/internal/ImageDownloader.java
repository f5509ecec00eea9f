/* Stand-in for the Facebook SDK's image downloader: fetches the request's URL over HTTP on a
 * background thread, decodes it with BitmapFactory and hands the response to the request's
 * callback on the main thread, unless the request was canceled meanwhile. */
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageDownloader {
    private static final Set<ImageRequest> pending = Collections.synchronizedSet(new HashSet<ImageRequest>());

    public static boolean cancelRequest(ImageRequest request) {
        return pending.remove(request);
    }

    /**
     * Each call opens a new connection on a new thread, with no image cache, unlike the Facebook
     * SDK's downloader, which serves cached images first.
     */
    public static void downloadAsync(final ImageRequest request) {
        pending.add(request);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = download(request);
                } catch (IOException e) {
                    error = e;
                }
                final ImageResponse response = new ImageResponse(request, error, bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.remove(request)) {
                            request.callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(ImageRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.imageUri.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }
}
