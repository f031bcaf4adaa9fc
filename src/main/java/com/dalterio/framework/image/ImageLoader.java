/*
 * loadImage checks the memory cache first. On a miss it builds a request, enqueues it on OkHttp's
 * background threads, decodes the body and caches the result. Every outcome, success or failure,
 * goes through deliver, which posts it onto the main looper.
 */
package com.dalterio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads images over OkHttp and keeps the decoded bitmaps in memory, so a URL loaded once (for
 * example while initializing) is handed out again without a download. Results reach the callback
 * on the main thread; the loader never sets the image itself.
 */
public class ImageLoader {

    /**
     * Created lazily; getInstance is synchronized so that two first calls cannot build two
     * loaders.
     */
    private static ImageLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is one sixteenth of the maximum heap, counted in bytes by sizeOf. With a 256 MB
     * heap that is 16 MB, so one 1024x1024 ARGB_8888 bitmap (4 MB) fills a quarter of it, and the
     * least recently used entries are evicted past the limit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(final String url, final ImageView imageView, final ImageLoadCallback callback) {
        // A null url skips the lookup, because LruCache rejects null keys. The request build below
        // then fails, and the callback gets "bad url: null".
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            // A hit is still posted, so the callback never runs inside loadImage's own call.
            deliver(imageView, url, cached, null, callback);
            return;
        }
        Request request;
        try {
            // Malformed or null URLs throw here, and the catch turns that into a failure result.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            deliver(imageView, url, null, "bad url: " + url, callback);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message comes from the IOException and may be null.
                deliver(imageView, url, null, e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is reported as, for example, "http 404".
                    if (!response.isSuccessful()) {
                        deliver(imageView, url, null, "http " + response.code(), callback);
                        return;
                    }
                    // decodeStream returns null when the bytes are not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap == null) {
                        deliver(imageView, url, null, "not an image", callback);
                        return;
                    }
                    // Only decoded bitmaps are cached, so a failed URL is fetched again on the
                    // next call.
                    cache.put(url, bitmap);
                    deliver(imageView, url, bitmap, null, callback);
                } finally {
                    // Runs on every path, including both early returns.
                    response.close();
                }
            }
        });
    }

    /**
     * A null bitmap means failure, and error is the text passed on.
     */
    private void deliver(final ImageView imageView, final String url, final Bitmap bitmap, final String error,
                         final ImageLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    callback.onLoadSuccess(imageView, bitmap, url);
                } else {
                    callback.onLoadFailed(imageView, url, error);
                }
            }
        });
    }
}
