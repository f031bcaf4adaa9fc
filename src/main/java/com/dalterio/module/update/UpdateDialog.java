/*
 * Shows an update prompt that downloads a new app package and offers to install it. onCreateView
 * binds the views and wires dismiss handling, and setUiBeforeShow sets the starting layout and
 * buttons. Confirm runs checkNetworkAndDownload, which asks for consent when not on Wi-Fi and then
 * calls startDownload. The download callbacks switch between the prompt and progress layouts and
 * raise install or retry tips. A forced dialog cannot be cancelled, hides its cancel button and
 * uses confirm-only tips; an optional one lets cancel dismiss it. Dismissal notifies the listener
 * and pauses any download for the URL.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.log.LogUtil;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.open.main.OpenDownloadUtils;

import java.io.File;

public class UpdateDialog extends BaseDialog<UpdateDialog> {
    public static final String TAG = "Update";

    private boolean forced = true;
    private String downloadUrl;
    private String message;
    private DismissListener listener;

    private LinearLayout contentLayout;
    private TextView contentText;
    private RelativeLayout normalLayout;
    private RelativeLayout loadingLayout;
    private Button confirmButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private TextView speedText;
    private TextView progressText;

    public UpdateDialog(Context context, boolean forced, String downloadUrl, String message, DismissListener listener) {
        super(context, false);

        this.listener = listener;
        this.forced = forced;
        this.message = message;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public View onCreateView() {
        // The layout and views are found through ResourceUtil by these string names, so the names
        // must match the resources packaged with the app.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_update_dialog", mContext), null);
        contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_content_rl", mContext));
        contentText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_common_u_content_tv", mContext));
        normalLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_common_u_normal_rl", mContext));
        loadingLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_common_u_loading_rl", mContext));
        confirmButton = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_common_u_confirm_btn", mContext));
        cancelButton = (Button)view.findViewById(ResourceUtil.getViewId("rsdk_common_u_cancel_btn", mContext));
        progressBar = (ProgressBar) view.findViewById(ResourceUtil.getViewId("rsdk_common_u_loading_pb", mContext));
        speedText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_common_u_speed_tv", mContext));
        progressText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_common_u_process_tv", mContext));
        // When forced, neither the back key nor a touch outside closes the dialog, so the only
        // ways forward are the download and install steps.
        if (forced) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } else {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != listener) {
                    listener.onDismiss();
                }
                // Pausing on dismiss stops the transfer once the dialog is gone. The empty check
                // skips the pause when no URL was given.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    OpenDownloadUtils.getInstance().pause(downloadUrl);
                }
            }
        });

        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Starts every show on the prompt layout, with the progress layout hidden.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (forced) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        // An empty or null message leaves the layout's own default text in place.
        if (!TextUtils.isEmpty(message)) {
            contentText.setText(message);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetworkAndDownload();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void checkNetworkAndDownload() {
        // Resets to the prompt layout, so a retry started from onFail begins at the prompt again
        // before the progress view returns in onStart.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        String netType = IniReader.getNetworkType(mContext);
        // Any type other than "WIFI" triggers the consent tip first; only Wi-Fi goes straight to
        // the download.
        if (!netType.equals("WIFI")) {
            // Forced updates get a confirm-only tip, so the user cannot decline. In the optional
            // case, cancelling the tip dismisses the whole dialog.
            if (forced) {
                BrowserLauncher.showConfirmTips(mContext, mContext.getString(ResourceUtil.getStringId("rsdk_common_not_wifi_type_download_tips", mContext)), new TipsDialog.TipsConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startDownload();
                    }
                });
            } else {
                BrowserLauncher.showChoiceTips(mContext, true, mContext.getString(ResourceUtil.getStringId("rsdk_common_not_wifi_type_download_tips", mContext)), new TipsDialog.TipsCallback() {
                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        startDownload();
                    }
                });
            }
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        // The local name comes from the URL; see UpdateUtils.getFileName.
        final String fileName = UpdateUtils.getFileName(mContext, downloadUrl);
        LogUtil.log(TAG, "startDownload. fileName --> " + fileName);
        OpenDownloadUtils.getInstance().download(fileName, downloadUrl, new OpenDownloadUtils.OpenDownLoadCallBack() {
            @Override
            public void onStart() {
                LogUtil.log(TAG, "onStart.");
                // Switches to the progress layout only once the download reports that it has
                // started.
                normalLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long current, long total, long speed, float percent) {
                LogUtil.log(TAG, "onLoading. " + "\ncurrent --> " + current + "\ntotal --> " + total + "\nspeed --> " + speed + "\npercent --> " + percent);
                // The float percent is truncated, so 42.9 shows as 42.
                progressBar.setProgress((int) percent);
                // formatSize uses whole units, so a speed of 1536 bytes shows as "1KB/S".
                speedText.setText(UpdateUtils.formatSize(speed) + "/S");
                progressText.setText(UpdateUtils.formatSize(current) + "/" + UpdateUtils.formatSize(total));
            }

            @Override
            public void onSuccess(final File file) {
                LogUtil.log(TAG, "onSuccess. file --> " + file.getAbsolutePath());
                // Returns to the prompt layout before the install tip appears.
                normalLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // In the forced case, confirming installs and the dialog stays open. In the
                // optional case, the user can also cancel, which dismisses the dialog.
                if (forced) {
                    BrowserLauncher.showConfirmTips(mContext, "游戏包下载成功，请安装！", new TipsDialog.TipsConfirmListener() {
                        @Override
                        public void onConfirm() {
                            UpdateUtils.installApk(mContext, file);
                        }
                    });
                } else {
                    BrowserLauncher.showChoiceTips(mContext, true, "游戏包下载成功，请安装！", new TipsDialog.TipsCallback() {
                        @Override
                        public void onCancel() {
                            dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            UpdateUtils.installApk(mContext, file);
                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                LogUtil.log(TAG, "onFail. message --> " + message);
                if (forced) {
                    BrowserLauncher.showConfirmTips(mContext, "游戏包下载异常，请重试！", new TipsDialog.TipsConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // A retry goes back through the network check, so the user is asked
                            // again if the connection is no longer Wi-Fi.
                            checkNetworkAndDownload();
                        }
                    });
                } else {
                    BrowserLauncher.showChoiceTips(mContext, true, "游戏包下载异常，请重试！", new TipsDialog.TipsCallback() {
                        @Override
                        public void onCancel() {
                            dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            checkNetworkAndDownload();
                        }
                    });
                }
            }
        });
    }

    /**
     * 下载对话框处理
     */
    public interface DismissListener {
        void onDismiss();
    }
}
