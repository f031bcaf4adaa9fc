/*
 * Draws a draggable floating ball over the activity as an application sub-panel window, snaps it
 * to the nearest side edge on release and half-hides it into an edge arrow after two idle seconds.
 * While dragging, a drop zone appears at the bottom in a second window; releasing inside it
 * detaches the ball and opens a confirmation dialog whose deny path calls show() again. A tap
 * plays a short fade-and-shrink, fires the listener, then detaches. The position is saved to
 * AppPrefs on each move and on detach. Public static flags pick the message icon that
 * restoreDocked shows until positionSaveTimer clears isSnapping three seconds later.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.RemoteConfig;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.framework.util.VibratorUtil;
import com.dalterio.framework.view.dialog.Attention.ShakeVertical;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.session.FlagManager;
import com.dalterio.module.track.Tracker;

/**
 * 悬浮球（含侧边半隐藏、定时隐藏）
 */
public class FloatBall {

    // 当前是否吸附到侧边
    public static boolean isSnapping = false;
    // 消息状态标志
    public static boolean hasNormalMsg = false;

    /**
     * Clears all three message flags; with none set, restoreDocked still shows the side icon but
     * keeps whatever image it had last.
     */
    public static void resetMsgFlags() {
        hasNormalMsg = false;
        hasGiftMsg = false;
        hasKefuMsg = false;
    }

    public static boolean hasGiftMsg = false;
    public static boolean hasKefuMsg = false;

    public static boolean needsRefresh = false;

    private WindowManager windowManager;
    private Activity activity;
    private FloatBallListener listener;
    private View ballView;
    private ImageView leftImg;
    private ImageView rightImg;
    private WindowManager.LayoutParams ballParams;

    // ========== 隐藏提示弹窗 ==========
    private HideTipsDialog hideTipsDialog;
    private int screenWidth;
    private int screenHeight;

    // ========== 悬浮球视图 ==========
    private RelativeLayout contentLayout;
    private ImageView logoImg;
    private ImageView outImg;
    private ImageView msgPoint;        // 消息小红点
    private ImageView msgLeftImg;      // 消息图标（吸附靠右）
    private ImageView msgRightImg;     // 消息图标（吸附靠左）

    private View hideView;
    private RelativeLayout hideContentLayout;
    private ImageView hideImg;
    private TextView hideText;
    private WindowManager.LayoutParams hideParams;

    /**
     * The drop zone size and bottom margin in dp; showHideArea sizes the drawn box and
     * isInHideArea builds the hit box from the same values, so the two match.
     */
    private final int hideWidthDp = 130;
    private final int hideHeightDp = 90;
    private final int hideMarginDp = 30;

    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    // ========== 侧边半隐藏状态 ==========
    private boolean isDocked = false;
    /**
     * True from ACTION_DOWN to ACTION_UP; setDocked(false) reads it to show the pressed close
     * image during a touch.
     */
    private boolean isTouching = false;

    // ========== 状态 ==========
    private boolean isAttached = false;
    /**
     * Guards hideView so it is added at most once per drag and removed only when it was added.
     */
    private boolean isHideViewAdded = false;
    /**
     * Lets the finger entering the drop zone vibrate once; it is reset when the finger leaves the
     * zone.
     */
    private boolean canVibrate = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    // 3秒后清除吸附标记、隐藏消息图标并保存坐标
    private CountDownTimer positionSaveTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The work is posted to the main-looper handler so view and window updates run on the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Acts only while snapping; clearing the flag here lets ACTION_MOVE drag the
                    // ball again.
                    if (isSnapping) {
                        isSnapping = false;

                        // Cancel before start so the two-second half-hide countdown restarts from
                        // its full length.
                        sideHideTimer.cancel();
                        sideHideTimer.start();

                        // Hides only the icon on the ball's side: a ball in the right half uses
                        // msgLeftImg, otherwise msgRightImg.
                        if (ballParams.x > ScreenUtil.getScreenWidth(activity) / 2) {
                            msgLeftImg.setVisibility(View.GONE);
                        } else {
                            msgRightImg.setVisibility(View.GONE);
                        }

                        AppPrefs.saveBallX(activity, ballParams.x);
                        AppPrefs.saveBallY(activity, ballParams.y);
                        try {
                            windowManager.updateViewLayout(ballView, ballParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    };

    // 悬浮球停留超过2秒自动半隐藏
    private CountDownTimer sideHideTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // After two idle seconds the ball switches to its edge-arrow state through the
            // main-looper handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setDocked(true);
                }
            });

        }
    };


    /**
     * initViews must run before initLayoutParams, because initLayoutParams reads the screenWidth
     * that initViews sets.
     */
    public FloatBall(Activity context, FloatBallListener listener) {
        this.activity = context;
        this.listener = listener;
        initViews();
        initLayoutParams();
    }

    // ========== 初始化 ==========
    private void initViews() {
        // Fetched only when not yet set.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        // Inflated with no parent; its window size comes from ballParams when show() adds it.
        ballView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_ball_layout", activity), null);

        contentLayout = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_content_rl", activity));
        logoImg = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_logo_img", activity));
        outImg = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_out_img", activity));

        leftImg = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_left_img", activity));
        rightImg = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_right_img", activity));

        // 消息提示
        msgPoint = ballView.findViewById(ResourceUtil.getId("rsdk_fw_msg_point", activity));
        msgLeftImg = ballView.findViewById(ResourceUtil.getId("rsdk_fw_msg_left_img", activity));
        msgRightImg = ballView.findViewById(ResourceUtil.getId("rsdk_fw_msg_right_img", activity));

        // 隐藏提示视图
        hideView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_ball_hide_layout", activity), null);
        hideContentLayout = hideView.findViewById(ResourceUtil.getId("rsdk_fw_bh_content_rl", activity));
        hideImg = hideView.findViewById(ResourceUtil.getId("rsdk_fw_bh_img", activity));
        hideText = hideView.findViewById(ResourceUtil.getId("rsdk_fw_bh_tv", activity));

        // The touch listener consumes every event, so the click listener below runs only through
        // performClick in ACTION_UP.
        ballView.setOnTouchListener(touchListener);

        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重置定时
                sideHideTimer.cancel();
                positionSaveTimer.cancel();

                // A docked tap first restores the expanded views, since the docked state hid the
                // logo that animateOut animates.
                if (isDocked) {
                    collapseBall();
                } else {
                    animateOut();
                }
            }
        });

        loadImages();
        // Orientation and screen size are read once here; showHideArea and show() read the width
        // again.
        orientation = activity.getResources().getConfiguration().orientation;
        screenWidth = ScreenUtil.getScreenWidth(activity);
        screenHeight = ScreenUtil.getScreenHeight(activity);
    }

    private void initLayoutParams() {
        // 悬浮球
        ballParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888
        );
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, so x equal to
        // screenWidth is used for the right edge.
        ballParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 使用持久化位置（不用rawX/rawY）
        int x = 0;
        int y;

        // 横竖屏受限问题
        String screenLimit = AppPrefs.getScreenLimit(activity);
        // In the "1" branch x stays 0 and only y comes from prefs; show() computes both again
        // before adding the window.
        if (screenLimit.equals("1")) {
            AppPrefs.getBallX(activity);
            y = AppPrefs.getBallY(activity);

        } else {

            // 常规方案
            if (AppPrefs.getBallX(activity) > screenWidth / 2) {
                x = screenWidth;
            }
            y = AppPrefs.getBallY(activity);
        }


        ballParams.x = x;
        ballParams.y = y;

        // 隐藏区域悬浮窗
        hideParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888
        );
        // A full-width window anchored to the bottom; the drop zone box inside it gets its size in
        // showHideArea.
        hideParams.gravity = Gravity.BOTTOM;
        hideParams.width = screenWidth;
        hideParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    // ========== 触摸事件（拖动 + 隐藏检测）==========
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float offsetX, offsetY;
        float startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;

                    // getX/getY is the touch point inside the ball; MOVE subtracts it from the raw
                    // position so the grabbed point stays under the finger, e.g. touch at (20,30)
                    // with the finger at raw (500,800) puts the ball at (480,770).
                    offsetX = event.getX();
                    offsetY = event.getY();
                    startX = event.getRawX();
                    startY = event.getRawY();

                    // 按下时展开
                    setDocked(false);

                    // Expanding and stopping the half-hide timer on touch down keeps the ball from
                    // docking in the middle of a drag.
                    sideHideTimer.cancel();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // While snapping, moves are consumed without moving the ball.
                    if(isSnapping){
                        //吸附隐藏的时候，不让滑动
                        return true;
                    }
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    moveTo(rawX - offsetX, rawY - offsetY);
                    // showHideArea adds the drop zone once the drag passes its rules;
                    // updateHideArea then changes its colour as the finger enters or leaves.
                    showHideArea(startX, rawX, startY, rawY);
                    updateHideArea(rawX, rawY);
                    break;

                case MotionEvent.ACTION_UP:
                    isTouching = false;
                    float upX = event.getRawX();
                    float upY = event.getRawY();
                    // A 12 px raw-coordinate threshold splits drag from tap, e.g. down at
                    // (100,200) and up at (108,205) is a tap and calls performClick.
                    if (Math.abs(upX - startX) > 12
                            || Math.abs(upY - startY) > 12) {
                        handleRelease(event.getRawX(), event.getRawY());
                        // 释放后展开
                        setDocked(false);
                    } else {
                        // 移动距离未超过阈值，视为点击，触发点击事件
                        ballView.performClick();
                    }
                    // Resets the close image from the pressed version that setDocked(false) set
                    // during the touch.
                    outImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_ball_game_out", activity));
                    break;
            }
            return true;
        }
    };

    // ========== 移动悬浮球 ==========
    private void moveTo(float rawX, float rawY) {
        int oldX = ballParams.x;
        int oldY = ballParams.y;

        ballParams.x = (int) rawX;
        ballParams.y = (int) rawY;

        // Each move step is saved, so the last dragged position persists even if detach never
        // runs.
        AppPrefs.saveBallX(activity, ballParams.x);
        AppPrefs.saveBallY(activity, ballParams.y);

        windowManager.updateViewLayout(ballView, ballParams);
    }

    public void show() {
        // Returns if already attached or if the ball is disabled in prefs.
        if (isAttached) return;
        if (!AppPrefs.isBallEnabled(activity)) {
            return;
        }
        isAttached = true;

        int x = AppPrefs.getBallX(activity);
        int y = AppPrefs.getBallY(activity);
        screenWidth = ScreenUtil.getScreenWidth(activity);

        // Only the side is kept from the saved x, e.g. width 1080: saved x 400 gives 0, saved x
        // 600 gives 1080.
        int showX = x > screenWidth / 2 ? screenWidth : 0;
        // The reset flag, set when the dialog is accepted, centres the ball vertically once and is
        // then cleared.
        int showY = AppPrefs.isBallPositionReset(activity) ? ScreenUtil.getScreenHeight(activity) / 2 : y;
        AppPrefs.setBallPositionReset(activity, false);

        ballParams.x = showX;
        ballParams.y = showY;

        // 展开态显示消息小红点
        if (FlagManager.hasAnyPending()) {
            setMsgPointLayout(false);
            msgPoint.setVisibility(View.VISIBLE);
        } else {
            msgPoint.setVisibility(View.GONE);
        }
        msgLeftImg.setVisibility(View.GONE);
        msgRightImg.setVisibility(View.GONE);

        // The window is added before setDocked, whose updateViewLayout works on the attached
        // window.
        windowManager.addView(ballView, ballParams);

        // While snapping, the three-second save timer runs first and starts the half-hide timer
        // when it finishes; otherwise the half-hide countdown starts at once.
        if (FloatBall.isSnapping) {

            positionSaveTimer.start();

            setDocked(false);

            // 重置定时
            sideHideTimer.cancel();

        } else {

            sideHideTimer.start();

            setDocked(false);
        }
        Tracker.trackSDKNodeLog(activity, "ball_index");


    }

    /**
     * 设置消息小红点的位置
     *
     * @param isDockedState true=半隐藏时（偏移30dp），false=展开时（偏移2dp）
     */
    private void setMsgPointLayout(boolean isDockedState) {
        // The 8 dp dot goes on the side facing the screen centre, e.g. width 1080 and ball x 1080:
        // 1080 > 540, so it aligns left with a 30 dp margin when docked or 2 dp when expanded.
        int screenMid = ScreenUtil.getScreenWidth(activity) / 2;
        int ballX = ballParams.x;
        int dotSize = DensityUtil.dip2px(activity, 8.0f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dotSize, dotSize);
        if (ballX > screenMid) {
            // 圆球在右侧 → 红点靠左
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int margin;
            if (isDockedState) {
                margin = DensityUtil.dip2px(activity, 30.0f);
            } else {
                margin = DensityUtil.dip2px(activity, 2.0f);
            }
            lp.leftMargin = margin;
        } else {
            // 圆球在左侧 → 红点靠右
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin;
            if (isDockedState) {
                margin = DensityUtil.dip2px(activity, 30.0f);
            } else {
                margin = DensityUtil.dip2px(activity, 2.0f);
            }
            lp.rightMargin = margin;
        }
        msgPoint.setLayoutParams(lp);
    }

    /**
     * Saves the current position before the guards, then does nothing more unless the ball is
     * attached, enabled in prefs and snapping.
     */
    public void restoreDocked() {
        sideHideTimer.cancel();
        positionSaveTimer.cancel();
        AppPrefs.saveBallX(activity, ballParams.x);
        AppPrefs.saveBallY(activity, ballParams.y);
        if (!isAttached) return;
        if (!AppPrefs.isBallEnabled(activity)) {
            return;
        }
        if (!isSnapping) return;
        int x = AppPrefs.getBallX(activity);
        int y = AppPrefs.getBallY(activity);

        // Snaps to the saved side the same way as show().
        int showX = x > screenWidth / 2 ? screenWidth : 0;
        int showY = AppPrefs.isBallPositionReset(activity) ? ScreenUtil.getScreenHeight(activity) / 2 : y;
        AppPrefs.setBallPositionReset(activity, false);

        ballParams.x = showX;
        ballParams.y = showY;

        // 展开态：恢复 logo + 关闭按钮
        logoImg.setVisibility(View.VISIBLE);
        outImg.setVisibility(View.VISIBLE);
        // 收起左右侧箭头
        leftImg.setVisibility(View.GONE);
        rightImg.setVisibility(View.GONE);

        // 展开态：恢复消息小红点
        if (FlagManager.hasAnyPending()) {
            setMsgPointLayout(false);
            msgPoint.setVisibility(View.VISIBLE);
        } else {
            msgPoint.setVisibility(View.GONE);
        }

        // 消息图标按序处理：客服 > 礼包 > 一般消息
        if (ballParams.x > ScreenUtil.getScreenWidth(activity) / 2) {
            //左边有隐藏小图标
            msgLeftImg.setVisibility(View.VISIBLE);
            // The image follows the first flag that is set, in the order kefu, gift, normal; if
            // none is set, the icon shows with its previous image.
            if (hasKefuMsg) {
                msgLeftImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_msg_kefu_right", activity));
            } else if (hasGiftMsg) {
                msgLeftImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_msg_gift_right", activity));
            } else if (hasNormalMsg) {
                msgLeftImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_msg_normal_right", activity));
            }
        } else {
            msgRightImg.setVisibility(View.VISIBLE);
            if (hasKefuMsg) {
                msgRightImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_msg_kefu_left", activity));
            } else if (hasGiftMsg) {
                msgRightImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_msg_gift_left", activity));
            } else if (hasNormalMsg) {
                msgRightImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_msg_normal_left", activity));
            }
        }

        // 退出半隐藏状态
        isDocked = false;

        // 重置3秒坐标保存计时器
        positionSaveTimer.start();

        // positionSaveTimer clears isSnapping, hides this icon and starts the half-hide timer
        // three seconds after restoreDocked runs.
        try {
            windowManager.updateViewLayout(ballView, ballParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker.trackSDKNodeLog(activity, "ball_index");
    }

    /**
     * Clears isSnapping so the next show() takes its normal branch, saves the position, and
     * removes the window only if it was added; animateOut and handleRelease both call this.
     */
    public void detach() {
        // 结束所有定时器
        sideHideTimer.cancel();
        positionSaveTimer.cancel();
        FloatBall.isSnapping = false;

        AppPrefs.saveBallX(activity, ballParams.x);
        AppPrefs.saveBallY(activity, ballParams.y);

        if (isAttached) {
            isAttached = false;
            windowManager.removeView(ballView);
        }
    }

    // 结束定时器并移除窗口
    public void release() {
        // 先结束所有定时器
        sideHideTimer.cancel();
        // Unlike detach, leaves isSnapping and the saved position as they are.
        positionSaveTimer.cancel();

        // 再从窗口移除
        if (isAttached) {
            isAttached = false;
            windowManager.removeView(ballView);
        }
    }

    // ========== 侧边半隐藏 ==========
    private void setDocked(boolean docked) {
        // Docked: only the arrow for the ball's edge stays, plus the dot at the docked offset when
        // FlagManager has anything pending.
        if (docked) {
            // 隐藏 logo 和关闭按钮，只显示侧边箭头
            logoImg.setVisibility(View.GONE);
            outImg.setVisibility(View.GONE);

            if (FlagManager.hasAnyPending()) {
                setMsgPointLayout(true);
                msgPoint.setVisibility(View.VISIBLE);
            } else {
                msgPoint.setVisibility(View.GONE);
            }
            // A ball in the right half shows leftImg, the arrow on its inner side; otherwise
            // rightImg.
            if (ballParams.x > ScreenUtil.getScreenWidth(activity) / 2) {
                // 靠右吸附
                leftImg.setVisibility(View.VISIBLE);
                rightImg.setVisibility(View.GONE);
            } else {
                // 靠左吸附
                leftImg.setVisibility(View.GONE);
                rightImg.setVisibility(View.VISIBLE);
            }

            isDocked = true;

            // Already docked, so any pending half-hide countdown is stopped.
            sideHideTimer.cancel();

        } else {
            // 展开：恢复 logo 和关闭按钮
            logoImg.setVisibility(View.VISIBLE);
            outImg.setVisibility(View.VISIBLE);
            // During a touch the close button shows its pressed image; ACTION_UP sets it back.
            if (isTouching) {
                outImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_ball_game_out_press", activity));
            }
            // 展开态：显示消息小红点
            if (FlagManager.hasAnyPending()) {
                // 展开态红点偏移2dp
                setMsgPointLayout(false);
                msgPoint.setVisibility(View.VISIBLE);
            } else {
                msgPoint.setVisibility(View.GONE);
            }

            leftImg.setVisibility(View.GONE);
            rightImg.setVisibility(View.GONE);

            isDocked = false;
            // While snapping, the expanded ball also shows the message icon on its side.
            if (FloatBall.isSnapping) {
                if (ballParams.x > ScreenUtil.getScreenWidth(activity) / 2) {
                    msgLeftImg.setVisibility(View.VISIBLE);
                } else {
                    msgRightImg.setVisibility(View.VISIBLE);
                }
            }
        }
        // Any failure of the window update is printed and otherwise ignored.
        try {
            windowManager.updateViewLayout(ballView, ballParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // ========== 点击：动画 + 回调 ==========
    private void animateOut() {
        // A 100 ms fade from 1 to 0 plus a shrink to 0.8, pivoting at 80% of the view's width and
        // height; fillAfter keeps the end state.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        animationSet.setDuration(100);
        animationSet.setFillAfter(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.8f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The listener fires when the animation starts, and the ball detaches when it
                // ends.
                if (listener != null) {
                    listener.onAction();
                }
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                detach();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The close button is hidden so only the logo animates.
        outImg.setVisibility(View.GONE);
        logoImg.startAnimation(animationSet);

    }

    // 半隐藏时点击：恢复展开视图后执行点击动画
    private void collapseBall() {
        // Puts the views back in their expanded state so animateOut has the visible logo to
        // animate.
        leftImg.setVisibility(View.GONE);
        rightImg.setVisibility(View.GONE);
        logoImg.setVisibility(View.VISIBLE);
        outImg.setVisibility(View.VISIBLE);
        animateOut();
    }

    // ========== 隐藏提示视图 ==========
    private void showHideArea(float startX, float x, float startY, float y) {
        // Returns early if the drop zone is already showing, so there is at most one add per drag.
        if (isHideViewAdded) {
            return;
        }
        if (hideParams == null || activity == null) return;

        screenWidth = ScreenUtil.getScreenWidth(activity);
        hideParams.width = screenWidth;

        int screenH = ScreenUtil.getScreenHeight(activity);
        // Uses the same 12 px threshold as the tap check in ACTION_UP.
        boolean moved = Math.abs(startX - x) > 12 || Math.abs(startY - y) > 12;
        boolean shouldShow;

        // Landscape example: a drag 20 dp from the left edge that moved only 5 dp vertically gives
        // shouldShow false; more than 10 dp of vertical travel or x at least 35 dp from either
        // edge shows it. Portrait applies the same rule to y and horizontal travel.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏：贴近左右边缘且竖直移动较小时不显示
            shouldShow = moved
                    && (Math.abs(startY - y) > DensityUtil.dip2px(activity, 10.0f)
                    || (x >= DensityUtil.dip2px(activity, 35.0f)
                    && x <= screenWidth - DensityUtil.dip2px(activity, 35.0f)));
        } else {
            // 竖屏：贴近上下边缘且水平移动较小时不显示
            shouldShow = moved
                    && (Math.abs(startX - x) > DensityUtil.dip2px(activity, 10.0f)
                    || (y >= DensityUtil.dip2px(activity, 35.0f)
                    && y <= screenH - DensityUtil.dip2px(activity, 35.0f)));
        }

        if (shouldShow) {
            // Sizes the box from the same dp constants that isInHideArea uses, so what is drawn
            // matches the hit test.
            RelativeLayout.LayoutParams hideRlp = (RelativeLayout.LayoutParams) hideContentLayout.getLayoutParams();
            hideRlp.width = DensityUtil.dip2px(activity, hideWidthDp);
            hideRlp.height = DensityUtil.dip2px(activity, hideHeightDp);
            hideRlp.setMargins(0, 0, 0, DensityUtil.dip2px(activity, hideMarginDp));
            windowManager.addView(hideView, hideParams);
            isHideViewAdded = true;
        }
    }

    private void updateHideArea(float x, float y) {
        if (!isHideViewAdded) return;
        if (hideParams == null || activity == null) return;

        // Inside the zone the closing image and red text show; outside, the normal image and white
        // text.
        if (isInHideArea(x, y)) {
            hideImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_hide_closing", activity));
            hideText.setTextColor(Color.parseColor("#EC6B62"));
            // Vibrates for 50 ms only on entry; canVibrate stays false until the finger leaves the
            // zone.
            if (canVibrate) {
                VibratorUtil.vibrate(activity, 50);
                canVibrate = false;
            }
        } else {
            hideImg.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_hide_close", activity));
            hideText.setTextColor(Color.WHITE);
            canVibrate = true;
        }
        // Pushes the updated contents to the drop zone window.
        windowManager.updateViewLayout(hideView, hideParams);
    }

    private void hideHideArea() {
        if (hideParams == null) return;
        if (isHideViewAdded) {
            windowManager.removeView(hideView);
            isHideViewAdded = false;
        }
    }

    // ========== 释放时决定：在隐藏区→弹窗确认，不在隐藏区→吸边=========
    private void handleRelease(float x, float y) {
        // Both branches remove the drop zone first; inside the zone the ball detaches and the
        // dialog opens, otherwise the ball snaps to an edge.
        if (isInHideArea(x, y)) {
            // 在"下滑隐藏"提示区域
            hideHideArea();
            // 移除悬浮球
            detach();

            // The dialog is built once and reused, along with its listener.
            if (hideTipsDialog == null) {
                hideTipsDialog = new HideTipsDialog(activity, new HideTipsDialog.Listener() {
                    // Deny calls show(), which adds the ball again at the position detach saved.
                    @Override
                    public void onDeny() {
                        // 取消隐藏：重新显示悬浮球
                        show();
                    }

                    // Accept leaves the ball detached and sets the reset flag, so the next show()
                    // centres it vertically.
                    @Override
                    public void onAccept() {
                        AppPrefs.setHideBallTipsAgain(activity, false);
                        AppPrefs.setBallPositionReset(activity, true);
                    }
                }).showAnim(new ShakeVertical())
                        .dismissAnim(new ZoomOutExit())
                        .dimEnabled(true);
            }
            // A dialog that is already showing is dismissed first so show() opens it again.
            if (hideTipsDialog.isShowing()) {
                hideTipsDialog.dismiss();
            }
            hideTipsDialog.show();
        } else {
            // 不在"下滑隐藏"区
            // 释放时吸附在屏幕左/右侧，重新开始定时，2秒后半隐藏
            hideHideArea();
            // Snaps to the nearer edge; moveTo saves the snapped position.
            int targetX = ballParams.x > ScreenUtil.getScreenWidth(activity) / 2
                    ? ScreenUtil.getScreenWidth(activity) : 0;
            moveTo(targetX, ballParams.y);
            // Starts the two-second half-hide only when not snapping; ACTION_UP then expands the
            // ball with setDocked(false).
            if(!isSnapping){
                sideHideTimer.start();
            }

        }
    }

    // 手指坐标是否在底部居中的隐藏区域内（130*90 dp）
    private boolean isInHideArea(float x, float y) {
        // Hit box centred at the bottom, e.g. width 1080, height 1920, box 260×180 px and margin
        // 60 px: left 410, right 670, top 1680, bottom 1860.
        int boxW = DensityUtil.dip2px(activity, hideWidthDp);
        int boxH = DensityUtil.dip2px(activity, hideHeightDp);
        int bottomMargin = DensityUtil.dip2px(activity, hideMarginDp);
        int left = ScreenUtil.getScreenWidth(activity) / 2 - boxW / 2;
        int right = ScreenUtil.getScreenWidth(activity) / 2 + boxW / 2;
        int top = ScreenUtil.getScreenHeight(activity) - boxH - bottomMargin;
        int bottom = top + boxH;
        // Strict comparisons, so a point exactly on the box edge counts as outside.
        boolean inX = x > left && x < right;
        boolean inY = y > top && y < bottom;
        return inX && inY;
    }

    // ========== 加载网络图片 ==========
    private void loadImages() {
        // Each non-empty remote URL replaces that image from the layout; on load failure the
        // layout image stays.
        if (!TextUtils.isEmpty(RemoteConfig.fullIconUrl)) {
            ImageLoader.getInstance(activity).loadImage(RemoteConfig.fullIconUrl, logoImg, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String msg) {
                }
            });
        }
        if (!TextUtils.isEmpty(RemoteConfig.leftIconUrl)) {
            ImageLoader.getInstance(activity).loadImage(RemoteConfig.leftIconUrl, leftImg, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String msg) {
                }
            });
        }
        if (!TextUtils.isEmpty(RemoteConfig.rightIconUrl)) {
            ImageLoader.getInstance(activity).loadImage(RemoteConfig.rightIconUrl, rightImg, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String msg) {
                }
            });
        }
    }

    /**
     * Called once when the tap animation starts, just before the ball detaches.
     */
    public interface FloatBallListener {
        void onAction();
    }
}
