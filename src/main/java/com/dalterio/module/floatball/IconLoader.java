/*
 * Puts one of two icons, selected or normal, into a single ImageView. Each icon key is either a
 * download address or a drawable resource name. Keys containing "http" are fetched through the
 * shared ImageLoader, whose callback sets the bitmap or the default drawable on failure. Any other
 * key is resolved by name through ResourceUtil and set at once. Both keys must be non-null, since
 * each load method calls contains on its key first.
 */
package com.dalterio.module.floatball;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.ResourceUtil;

public class IconLoader {

    /**
     * Used both for the ImageLoader instance and for resource lookups by name.
     */
    private Context context;
    /**
     * The one view both load methods write to; the last image applied wins.
     */
    private ImageView imageView;
    private String selectedIconKey;
    private String normalIconKey;

    public IconLoader(Context context, ImageView imageView, String selectedIconKey,
                      String normalIconKey) {
        this.context = context;
        this.imageView = imageView;
        this.selectedIconKey = selectedIconKey;
        this.normalIconKey = normalIconKey;
    }

    // 含 "http" 时按网络图片加载，否则按本地资源名加载
    public void loadSelected() {
        // contains rather than startsWith, so a resource name with "http" anywhere in it is also
        // sent to the network loader.
        if (selectedIconKey.contains("http")) {
            ImageLoader.getInstance(context).loadImage(selectedIconKey, imageView,
                    new ImageLoadCallback() {

                        @Override
                        public void onLoadSuccess(ImageView imageView, Bitmap bitmap,
                                      String imageUrl) {
                            // Sets the bitmap on the ImageView the loader passes back, which
                            // shadows the field of the same name.
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String imageUrl,
                                      String failReason) {
                            // Failure never leaves the previous image in place; it swaps in the
                            // shared default drawable.
                            imageView
                                    .setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", context));
                        }
                    });
        } else {
            // No network step here: the key is taken as a drawable name and applied at once.
            imageView.setImageResource(ResourceUtil.getDrawableId(selectedIconKey, context));
        }
    }


    /**
     * Same rule as loadSelected, applied to normalIconKey. A failed download also falls back to the
     * default icon.
     */
    public void loadNormal() {
        // Same dispatch as loadSelected, so the same "http" substring test and null rule apply to
        // normalIconKey.
        if (normalIconKey.contains("http")) {
            ImageLoader.getInstance(context).loadImage(normalIconKey, imageView,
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
            // Resolved synchronously, unlike the download branch above.
            imageView.setImageResource(ResourceUtil.getDrawableId(normalIconKey, context));
        }
    }
}
