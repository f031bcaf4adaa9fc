/*
 * Downloads a file into the app's external Downloads folder, or the cache folder when that is
 * unavailable, keeping each running call in a map keyed by URL. download builds the call, records
 * it, posts onStart and enqueues it; the OkHttp callback streams the body to disk, limits progress
 * reports to about one per 200 ms, and posts success or failure to the main thread. pause removes
 * and cancels the call. Failure paths report only when their own remove still finds the entry, so
 * a paused download sends no onFail. OpenHttpUtils.init has to run first, because the context
 * comes from it.
 */
package com.dalterio.open.main;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file (the update package) into the app's download folder with OkHttp, reporting
 * progress on the main thread; pause(url) cancels that download.
 */
public class OpenDownloadUtils {

    public interface OpenDownLoadCallBack {
        void onStart();

        /** percent runs from 0 to 100, speed is bytes per second. */
        void onLoading(long current, long total, long speed, float percent);

        void onSuccess(File file);

        void onFail(String message);
    }

    private static final OpenDownloadUtils instance = new OpenDownloadUtils();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own lock: download and pause run on the caller's thread, while the OkHttp
     * callbacks remove entries on a worker thread. Starting the same URL twice replaces the first
     * entry, so only the newer call can be paused.
     */
    private final Map<String, Call> calls = new HashMap<>();

    public static OpenDownloadUtils getInstance() {
        return instance;
    }

    public void download(String fileName, final String url, final OpenDownLoadCallBack callBack) {
        // OpenHttpUtils.init must have run first, or this context is null.
        Context context = OpenHttpUtils.getInstance().getApplication();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // An existing file with this name is overwritten by the FileOutputStream below.
        final File file = new File(dir != null ? dir : context.getCacheDir(), fileName);
        Call call;
        try {
            // Request.Builder rejects a malformed URL with IllegalArgumentException; that goes to
            // onFail before any call is recorded or onStart is posted.
            call = OpenHttpUtils.getInstance().getClient().newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            fail(callBack, e.toString());
            return;
        }
        synchronized (calls) {
            calls.put(url, call);
        }
        // Posted before enqueue, and main-thread posts run in order, so onStart reaches the
        // callback before any progress or result.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A paused (canceled) download reports nothing.
                if (remove(url) != null) {
                    fail(callBack, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the file, stream and response on every path, including
                // the IOException thrown for a non-2xx status.
                try (Response r = response; InputStream in = r.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    if (!r.isSuccessful()) {
                        throw new IOException("http " + r.code());
                    }
                    // contentLength is -1 when the server sends no length; current then never
                    // equals total and percent stays 0.
                    final long total = r.body().contentLength();
                    long start = SystemClock.elapsedRealtime();
                    long lastReport = 0;
                    long current = 0;
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        long now = SystemClock.elapsedRealtime();
                        // Reports at most about every 200 ms, plus once when the last byte of a
                        // known length arrives. lastReport starts at 0 and elapsedRealtime counts
                        // from boot, so the first chunk always reports.
                        if (now - lastReport >= 200 || current == total) {
                            lastReport = now;
                            // Speed in bytes per second: for example, 1,048,576 bytes after 2,000
                            // ms gives 524,288. Math.max(1, ...) avoids dividing by zero when the
                            // first chunk arrives in the same millisecond.
                            progress(callBack, current, total, current * 1000 / Math.max(1, now - start));
                        }
                    }
                    // Removed before success is posted, so the URL can be downloaded again and a
                    // pause arriving now finds nothing to cancel.
                    remove(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    // Also catches the IOException that a cancel causes mid-stream; pause has
                    // already removed the entry, so nothing is reported.
                    if (remove(url) != null) {
                        fail(callBack, e.toString());
                    }
                }
            }
        });
    }

    public void pause(String url) {
        Call call = remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private Call remove(String url) {
        synchronized (calls) {
            return calls.remove(url);
        }
    }

    private void progress(final OpenDownLoadCallBack callBack, final long current, final long total, final long speed) {
        // A total of zero or an unknown length gives 0 percent instead of dividing by zero; for
        // example, 512 of 2,048 bytes gives 25.0.
        final float percent = total > 0 ? current * 100f / total : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(current, total, speed, percent);
            }
        });
    }

    private void fail(final OpenDownLoadCallBack callBack, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(message);
            }
        });
    }
}
