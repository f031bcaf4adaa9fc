package com.dalterio.module.floatball;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.ResourceUtil;

/**
 * Loads one image, from a URL or a drawable name, into the ImageView it is given. Both keys share
 * that ImageView, so the second load replaces the first.
 */
public class IconLoader {

    private Context context;
    private ImageView imageView;
    private String iconKey;
    private String bannerKey;

    public IconLoader(Context context, ImageView imageView, String iconKey,
                      String bannerKey) {
        this.context = context;
        this.imageView = imageView;
        this.iconKey = iconKey;
        this.bannerKey = bannerKey;
    }

    // 含 "http" 时按网络图片加载，否则按本地资源名加载
    public void loadIcon() {
        // Any key containing the substring "http" goes to the network loader, wherever in the
        // string it appears. A null key throws NullPointerException.
        if (iconKey.contains("http")) {
            ImageLoader.getInstance(context).loadImage(iconKey, imageView,
                    new ImageLoadCallback() {

                        @Override
                        public void onLoadSuccess(ImageView imageView, Bitmap bitmap,
                                      String imageUrl) {
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String imageUrl,
                                      String failReason) {
                            // A failed download falls back to the default icon drawable instead of
                            // leaving the view blank.
                            imageView
                                    .setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", context));
                        }
                    });
        } else {
            // A non-URL key is treated as a drawable resource name and looked up through
            // ResourceUtil.
            imageView.setImageResource(ResourceUtil.getDrawableId(iconKey, context));
        }
    }


    /**
     * Same rule as loadIcon, applied to bannerKey. A failed banner download also falls back to the
     * default icon.
     */
    public void loadBanner() {
        if (bannerKey.contains("http")) {
            ImageLoader.getInstance(context).loadImage(bannerKey, imageView,
                    new ImageLoadCallback() {

                        @Override
                        public void onLoadSuccess(ImageView imageView, Bitmap bitmap,
                                      String imageUrl) {
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String imageUrl,
                                      String failReason) {
                            imageView
                                    .setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", context));
                        }
                    });
        } else {
            imageView.setImageResource(ResourceUtil.getDrawableId(bannerKey, context));
        }
    }
}
