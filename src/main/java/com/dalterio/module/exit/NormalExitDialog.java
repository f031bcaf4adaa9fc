/*
 * Builds a custom exit dialog with a banner image, a row of three promo tiles and exit and
 * continue buttons, all filled from static DisplayConfig values. onCreateView inflates the layout
 * by resource name and binds every view into a field. setUiBeforeShow then loads images, sets
 * texts and attaches click handlers, so it depends on those fields already being bound. Banner and
 * tile clicks log a tracking node and open a browser page, using the configured target or a
 * fallback. The exit and continue buttons log, notify the ExitListener and dismiss, and showing
 * the dialog logs a node of its own.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.promo.config.DisplayConfig;
import com.dalterio.module.track.Tracker;

/**
 * 常规退出框：横幅图片加三个功能入口
 */

public class NormalExitDialog extends BaseDialog<NormalExitDialog> {

    /**
     * View references bound in onCreateView; they stay null until it has run.
     */
    private LinearLayout contentLayout;
    private LinearLayout functionLayout;
    private ImageView bannerImage;
    private RelativeLayout functionOneLayout;
    private ImageView functionOneImage;
    private TextView functionOneText;
    private RelativeLayout functionTwoLayout;
    private ImageView functionTwoImage;
    private TextView functionTwoText;
    private RelativeLayout functionThreeLayout;
    private ImageView functionThreeImage;
    private TextView functionThreeText;
    private Button exitButton;
    private Button continueButton;

    /**
     * Receives the player's choice; the cancel listener checks it for null, but the two button
     * handlers call it directly.
     */
    private ExitManager.ExitListener listener;

    public NormalExitDialog(Context context, ExitManager.ExitListener listener) {
        super(context, false);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // The layout and view ids are resolved by name at runtime through ResourceUtil, so
        // renaming a resource in the layout files means changing the matching string here.
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayout("rsdk_exit_type_normal_layout", mContext), null);
        contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_n_content_ll", mContext));
        bannerImage = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_exit_n_banner_img", mContext));
        functionLayout = (LinearLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_ll", mContext));
        functionOneLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_one_rl", mContext));
        functionOneImage = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_one_img", mContext));
        functionOneText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_one_tv", mContext));
        functionTwoLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_two_rl", mContext));
        functionTwoImage = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_two_img", mContext));
        functionTwoText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_two_tv", mContext));
        functionThreeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_three_ll", mContext));
        functionThreeImage = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_three_img", mContext));
        functionThreeText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_n_function_three_tv", mContext));
        exitButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_exit_n_exit_btn", mContext));
        continueButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_exit_n_continue_btn", mContext));

        // Touches outside do not close the dialog; a back-key cancel still does, and the listener
        // below turns it into onContinue, so cancelling counts as choosing to keep playing.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (listener != null)
                    listener.onContinue();
            }
        });
        return view;
    }

    /**
     * Indexes 0 to 2 of promoItems are read without a size check here; ExitManager shows this
     * dialog only for a list of at least three entries.
     */
    @Override
    public void setUiBeforeShow() {
        // The banner loads asynchronously and only when a URL is set; a failed load is ignored and
        // leaves whatever image the layout defines.
        if (!TextUtils.isEmpty(DisplayConfig.imageUrl)) {
            ImageLoader.getInstance(mContext).loadImage(DisplayConfig.imageUrl, bannerImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {

                }
            });
        }

        //图片的超链接
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_button_img");
                // The URL is read at click time, so a later change to DisplayConfig takes effect;
                // an empty linkUrl falls back to a fixed address, which keeps the banner usable
                // even when no link is configured.
                if (TextUtils.isEmpty(DisplayConfig.linkUrl)) {
                    BrowserLauncher.open(mContext, "http://m.portal.example");
                } else {
                    BrowserLauncher.open(mContext, DisplayConfig.linkUrl);
                }
            }
        });


        //三个功能入口都有标题时才显示
        if (!TextUtils.isEmpty(DisplayConfig.promoItems.get(0).getDisplayName())
                && !TextUtils.isEmpty(DisplayConfig.promoItems.get(1).getDisplayName())
                && !TextUtils.isEmpty(DisplayConfig.promoItems.get(2).getDisplayName())) {
            // The row is all-or-nothing: if any one of the three titles is empty, for example item
            // 1 has a blank name, the whole row is hidden even though items 0 and 2 are complete.
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            functionLayout.setVisibility(View.GONE);
        }

        //礼包
        if (!TextUtils.isEmpty(DisplayConfig.promoItems.get(0).getIconUrl()) && !TextUtils.isEmpty(DisplayConfig.promoItems.get(0).getDisplayName())) {
            // A tile is filled only when both its icon URL and its title are present; otherwise it
            // keeps the layout defaults, yet its click handler below is still attached.
            ImageLoader.getInstance(mContext).loadImage(DisplayConfig.promoItems.get(0).getIconUrl(), functionOneImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {

                }
            });
            // The title is set at once, while the icon arrives later from the asynchronous load.
            functionOneText.setText(DisplayConfig.promoItems.get(0).getDisplayName());
        }

        functionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_button_gift");
                // With an empty targetUrl, the first tile opens the gift page from WebPageConfig
                // instead.
                if (TextUtils.isEmpty(DisplayConfig.promoItems.get(0).getTargetUrl())) {
                    BrowserLauncher.open(mContext, WebPageConfig.giftPageUrl);
                } else {
                    BrowserLauncher.open(mContext, DisplayConfig.promoItems.get(0).getTargetUrl());
                }
            }
        });

        //论坛
        if (!TextUtils.isEmpty(DisplayConfig.promoItems.get(1).getIconUrl()) && !TextUtils.isEmpty(DisplayConfig.promoItems.get(1).getDisplayName())) {
            ImageLoader.getInstance(mContext).loadImage(DisplayConfig.promoItems.get(1).getIconUrl(), functionTwoImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {

                }
            });
            functionTwoText.setText(DisplayConfig.promoItems.get(1).getDisplayName());
        }

        functionTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_button_bbs");
                if (TextUtils.isEmpty(DisplayConfig.promoItems.get(1).getTargetUrl())) {
                    // The second tile falls back to the forum address from WebPageConfig.
                    BrowserLauncher.open(mContext, WebPageConfig.forumUrl);
                } else {
                    BrowserLauncher.open(mContext, DisplayConfig.promoItems.get(1).getTargetUrl());
                }
            }
        });

        //VIP
        if (!TextUtils.isEmpty(DisplayConfig.promoItems.get(2).getIconUrl()) && !TextUtils.isEmpty(DisplayConfig.promoItems.get(2).getDisplayName())) {
            ImageLoader.getInstance(mContext).loadImage(DisplayConfig.promoItems.get(2).getIconUrl(), functionThreeImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String message) {

                }
            });
            functionThreeText.setText(DisplayConfig.promoItems.get(2).getDisplayName());
        }

        functionThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_button_vip");
                if (TextUtils.isEmpty(DisplayConfig.promoItems.get(2).getTargetUrl())) {
                    // Unlike the first two tiles, the third falls back to the same fixed address
                    // the banner uses, not a WebPageConfig page.
                    BrowserLauncher.open(mContext, "http://m.portal.example");

                } else {
                    BrowserLauncher.open(mContext, DisplayConfig.promoItems.get(2).getTargetUrl());
                }
            }
        });

        //退出游戏按钮
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_button_quit1");
                // The listener is notified before the dialog closes. Android's dismiss does not
                // fire the OnCancelListener, so each button press reaches the listener exactly
                // once.
                listener.onExit();
                NormalExitDialog.this.dismiss();
            }
        });

        //继续游戏按钮
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_button_continue1");
                // This reports onContinue directly; the dismiss that follows does not trigger the
                // cancel listener a second time.
                listener.onContinue();
                NormalExitDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Adds nothing beyond the base class; it only delegates.
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The view node is logged after super.show returns, so if show throws, nothing is
        // recorded.
        Tracker.trackSDKNodeLog(mContext, "quit_img_index");
    }
}
