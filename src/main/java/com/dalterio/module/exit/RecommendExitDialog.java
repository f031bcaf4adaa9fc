/*
 * Builds a custom exit dialog that recommends three games from DisplayConfig.gameItems and adds
 * exit and continue buttons. Each game tile shows an icon, a name and a category, and tapping it
 * opens that game's download URL. As in the banner dialog, onCreateView binds every view into a
 * field first, then setUiBeforeShow fills the tiles and attaches the handlers. Tracking nodes are
 * logged when the dialog is shown, when a tile is tapped and when either button is pressed. Tile
 * fields are filled without empty-value checks, and every icon load is started.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.promo.config.DisplayConfig;
import com.dalterio.module.track.Tracker;

/**
 * 退出推荐
 */

public class RecommendExitDialog extends BaseDialog<RecommendExitDialog> {

    /**
     * View references bound in onCreateView; setUiBeforeShow needs them set, since it calls
     * methods on them without null checks.
     */
    private LinearLayout contentLayout;
    private RelativeLayout gameOneLayout;
    private ImageView gameOneIcon;
    private TextView gameOneName;
    private TextView gameOneType;
    private RelativeLayout gameTwoLayout;
    private ImageView gameTwoIcon;
    private TextView gameTwoName;
    private TextView gameTwoType;
    private RelativeLayout gameThreeLayout;
    private ImageView gameThreeIcon;
    private TextView gameThreeName;
    private TextView gameThreeType;
    private Button exitButton;
    private Button continueButton;

    /**
     * Receives the player's choice; only the cancel path checks it for null.
     */
    private ExitManager.ExitListener listener;

    public RecommendExitDialog(Context context, ExitManager.ExitListener listener) {
        super(context, false);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // Layout and ids are resolved by name through ResourceUtil, so these strings must match
        // the resource names exactly.
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayout("rsdk_exit_type_recommend_layout", mContext), null);
        contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_r_content_ll", mContext));
        gameOneLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_one_rl", mContext));
        gameOneIcon = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_one_icon_img", mContext));
        gameOneName = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_one_name_tv", mContext));
        gameOneType = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_one_type_tv", mContext));
        gameTwoLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_two_rl", mContext));
        gameTwoIcon = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_two_icon_img", mContext));
        gameTwoName = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_two_name_tv", mContext));
        gameTwoType = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_two_type_tv", mContext));
        gameThreeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_three_rl", mContext));
        gameThreeIcon = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_three_icon_img", mContext));
        gameThreeName = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_three_name_tv", mContext));
        gameThreeType = (TextView) view.findViewById(ResourceUtil.getId("rsdk_exit_r_game_three_type_tv", mContext));
        exitButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_exit_r_exit_btn", mContext));
        continueButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_exit_r_continue_btn", mContext));

        // Outside touches are ignored; a back-key cancel is reported as onContinue, the same as
        // pressing continue.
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
     * Assumes DisplayConfig.gameItems holds at least three entries, which ExitManager checks
     * before it shows this dialog.
     */
    @Override
    public void setUiBeforeShow() {

        //第一个游戏
        gameOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_game_button1");
                // The download URL is read when the tile is tapped rather than when the dialog is
                // built, and it goes to BrowserLauncher without an empty check.
                BrowserLauncher.open(mContext, DisplayConfig.gameItems.get(0).getDownloadUrl());
            }
        });
        // Name and category are set synchronously from item 0; only the icon is loaded in the
        // background.
        gameOneName.setText(DisplayConfig.gameItems.get(0).getAppName());
        gameOneType.setText(DisplayConfig.gameItems.get(0).getCategoryName());
        // The icon load starts without checking the URL, unlike the banner dialog, and a failed
        // load is ignored, leaving the layout's default image.
        ImageLoader.getInstance(mContext).loadImage(DisplayConfig.gameItems.get(0).getAppIcon(), gameOneIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String url, String message) {

            }
        });

        //第二个游戏
        gameTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_game_button2");
                // Tile two mirrors tile one but reads index 1 and logs its own node.
                BrowserLauncher.open(mContext, DisplayConfig.gameItems.get(1).getDownloadUrl());
            }
        });
        gameTwoName.setText(DisplayConfig.gameItems.get(1).getAppName());
        gameTwoType.setText(DisplayConfig.gameItems.get(1).getCategoryName());
        ImageLoader.getInstance(mContext).loadImage(DisplayConfig.gameItems.get(1).getAppIcon(), gameTwoIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String url, String message) {

            }
        });

        //第三个游戏
        gameThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_game_button3");
                // Tile three reads index 2, the last entry the size check in ExitManager
                // guarantees.
                BrowserLauncher.open(mContext, DisplayConfig.gameItems.get(2).getDownloadUrl());
            }
        });
        gameThreeName.setText(DisplayConfig.gameItems.get(2).getAppName());
        gameThreeType.setText(DisplayConfig.gameItems.get(2).getCategoryName());
        ImageLoader.getInstance(mContext).loadImage(DisplayConfig.gameItems.get(2).getAppIcon(), gameThreeIcon, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String url, String message) {

            }
        });

        //退出游戏按钮
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_game_button_quit");
                // The listener is told before the dialog closes, and dismiss does not fire the
                // cancel listener, so exit is reported once.
                listener.onExit();
                RecommendExitDialog.this.dismiss();
            }
        });

        //继续游戏按钮
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "quit_game_button_continue");
                // The continue choice goes straight to onContinue; the dismiss after it does not
                // report a cancel as well.
                listener.onContinue();
                RecommendExitDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Only delegates to the base class.
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The shown node is recorded after super.show completes, so a failed show logs nothing.
        Tracker.trackSDKNodeLog(mContext, "quit_game_index");
    }
}
