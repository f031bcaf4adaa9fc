/*
 * Process-wide singleton that resets the SDK's stored session and reports that initialization is
 * done. init saves the caller's callback, clears the saved session values and the account config,
 * marks itself initialized, and calls onSuccess with an empty Bundle. Only after that does it
 * request the RemoteConfig icons so the image cache is warm. Everything up to the image requests
 * runs synchronously on the caller's thread, so isInitialized is true once init returns.
 */
package com.dalterio.module.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.RemoteConfig;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.module.api.AccountConfig;

public class InitManager {

    /**
     * Created lazily by getInstance.
     */
    private static InitManager instance;
    public RSResultCallback callback;
    private boolean initialized = false;

    private InitManager() {
    }

    /**
     * The null check is repeated under the class lock, so threads that both pass getInstance's
     * unlocked check still end up with one shared instance.
     */
    private static InitManager createInstance() {
        synchronized (InitManager.class) {
            if (instance == null) {
                instance = new InitManager();
            }
            return instance;
        }
    }

    public static InitManager getInstance() {
        if (instance == null) {
            return createInstance();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * callback must be non-null, because setupSdk calls onSuccess on it without a check. Calling
     * init again repeats the whole reset.
     */
    public void init(Context context, RSResultCallback callback) {
        this.callback = callback;
        this.initialized = false;
        setupSdk(context);
    }

    /**
     * Order matters: the session is wiped and AccountConfig reset before initialized flips and
     * onSuccess fires, so a caller reacting to success sees a logged-out state.
     */
    private void setupSdk(Context context) {
        // Clear cached session values before reporting success
        AppPrefs.setSessionUserId(context, "");
        AppPrefs.setSessionUserName(context, "");
        AppPrefs.setSessionToken(context, "");
        AppPrefs.setSessionAccount(context, "");
        AppPrefs.setSessionLoggedIn(context, false);
        AppPrefs.setSessionExtra(context, "");
        AccountConfig.reset();
        initialized = true;
        // Success is reported before any preload is requested, so the caller never waits on the
        // image requests.
        callback.onSuccess(new Bundle());
        preloadImages(context);
    }

    // Warms the image cache; load results are ignored
    private void preloadImages(Context context) {
        // Each icon URL is requested only when it is non-empty; the null view means nothing is
        // drawn, and the load only fills the cache.
        if (!TextUtils.isEmpty(RemoteConfig.fullIconUrl)) {
            ImageLoader.getInstance(context).loadImage(RemoteConfig.fullIconUrl, null, new ImageLoadCallback() {
                @Override
                public void onLoadFailed(ImageView view, String url, String path) {

                }

                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String path) {

                }
            });
        }
        if (!TextUtils.isEmpty(RemoteConfig.leftIconUrl)) {
            ImageLoader.getInstance(context).loadImage(RemoteConfig.leftIconUrl, null, new ImageLoadCallback() {
                @Override
                public void onLoadFailed(ImageView view, String url, String path) {

                }

                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String path) {

                }
            });
        }
        if (!TextUtils.isEmpty(RemoteConfig.rightIconUrl)) {
            ImageLoader.getInstance(context).loadImage(RemoteConfig.rightIconUrl, null, new ImageLoadCallback() {
                @Override
                public void onLoadFailed(ImageView view, String url, String path) {

                }

                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String path) {

                }
            });
        }
    }

    public void release() {

    }
}
