/*
 * Builds a side menu dialog over an Activity: a column of four tabs (user, two configured items,
 * "more") beside a content area that holds one page at a time. onCreateView inflates the layout,
 * sizes the content area by screen width and orientation, and makes each tab with its click
 * handler and icon toggle. Tab clicks go through handlers that use timestamps to tell a fresh
 * click from a quick repeat, then into showPage, which logs a tracking node, creates the tab's
 * page on its first visit, caches it and swaps its view in. Views, the page cache and the current
 * page are static and outlive an instance until reset(). show() rebinds tab labels from session
 * flags each time the dialog appears.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.session.ConfigFlag;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.session.PendingFlags;
import com.dalterio.module.session.PromptFlag;
import com.dalterio.module.session.SessionFlag;
import com.dalterio.module.session.TextBinder;
import com.dalterio.module.floatball.ui.BaseInfo;
import com.dalterio.module.track.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Side menu shown over the game: a left column of tab items (user, two configured items, "more")
 * and a content area that shows one cached page per tab. Views, pages and sizes live in static
 * fields, kept until reset() clears them or a new instance builds its own layout.
 */
public class SideMenuDialog extends BaseDialog<SideMenuDialog> {
    /**
     * The constructor's Context, cast to Activity. It is used for resources, inflation and image
     * loading, and is passed to every page, so the dialog must be built with an Activity or the
     * cast throws ClassCastException.
     */
    private Activity activity;
    /**
     * Static view references set in onCreateView and cleared by reset(). showPage adds page views
     * to contentLayout, so it must not run before onCreateView has built the layout.
     */
    private static LinearLayout sideLayout;
    private static RelativeLayout contentLayout;
    private static ImageButton shrinkButton;

    /**
     * Bundle keys under which showPage hands a configured tab's type, item name, display name and
     * target URL to its page when that page is first created.
     */
    public static final String KEY_TYPE = "type";
    /**
     * Values for the type argument of showPage and refreshItem; only the Bundle of a tab one or
     * tab two page records it. TYPE_USER and TYPE_MORE hold the same text as ID_USER and TAB_MORE.
     */
    public static final String TYPE_USER = "user";
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_MORE = "more";
    public static final String KEY_ITEM_NAME = "float_item_name";
    public static final String KEY_SHOW_NAME = "float_show_name";
    public static final String KEY_TARGET_URL = "float_target_url";
    /**
     * Tab ids, which are also the keys of pageCache; show() passes the same strings as literals.
     */
    public static final String ID_USER = "user";
    public static final String TAB_ONE = "one";
    public static final String TAB_TWO = "two";
    public static final String TAB_MORE = "more";

    /**
     * Public and static, so it survives across dialog instances. The click handlers compare it by
     * identity with pageCache entries to decide whether a click lands on the tab already shown.
     */
    public static BasePage currentPage;              // 当前显示的子页面
    /**
     * Example: a second click 300 ms after the first is a repeat (300 ≤ 400), while one 401 ms
     * later counts as a fresh click.
     */
    private static final long CLICK_INTERVAL_MS = 400;   // 子页面间的点击切换间隔时间
    private static final boolean ANIMATED = true;

    /**
     * Keyed by tab id. showPage creates it lazily and reset() sets it to null, so there is one
     * page object for each tab id visited since the last reset.
     */
    private static HashMap<String, BasePage> pageCache;  // 各个子页面的缓存
    /**
     * Each click time starts at 0, so the first click on any tab is always treated as fresh.
     */
    private long lastUserClick;  // 标识上次用户页tab点击的毫秒值
    private long lastTapTime;

    private static View rootView; // 主界面布局
    private long lastMoreClick;   // 标识上次"更多"的点击毫秒值
    private long lastItemClick;   // 标识上次点击游戏端配置项的毫秒值
    /**
     * Filled by buildItems in display order: user, tab one, tab two, "more".
     */
    private static ArrayList<View> itemViews;  // 侧边栏的所有item view
    /**
     * Holds one IconLoader for each tab except the user tab, which has none, so setItemsSelected
     * never changes the avatar.
     */
    private static ArrayList<IconLoader> iconToggles; // 侧边栏的所有icon切换
    private TextView userNameView;        // "我的" tab name控件
    private TextView moreNameView; // "更多" tab name控件
    /**
     * Keyed by item name, not tab id. createItemView fills it for the named item kinds only, and
     * refreshItem and the click handlers read it to redraw a label's hint.
     */
    private HashMap<String, TextView> labelViews = new HashMap<>();   // 游戏端config的 nameView

    /**
     * Static, so loadAvatar draws into the avatar of the most recently built layout.
     */
    private static ImageView avatarView;// 用户头像控件
    /**
     * Forwards an activity result to the top view of the current page's history stack, and only
     * while the dialog is showing.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentPage != null && isShowing()) {
            // The history's top entry is the view shown inside the page. The history and that
            // entry are both checked first, so a result that arrives with no page or an empty
            // stack is dropped.
            if (currentPage.getHistory() != null && currentPage.getHistory().peek() != null) {
                currentPage.getHistory().peek().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() on every appearance, so labels pick up flags that changed while
        // the dialog was hidden. ItemConfig.items must hold at least two entries, or get(1) throws
        // IndexOutOfBoundsException.
        refreshItem("user", TYPE_USER, null);
        refreshItem("one", TYPE_WEB, ItemConfig.items.get(0));
        refreshItem("two", TYPE_WEB, ItemConfig.items.get(1));
        refreshItem("more", TYPE_MORE, null);
        // When the "more" page is at its root (one history entry), it is cleared and its view is
        // requested again. A deeper history is left where the user left it.
        if (currentPage instanceof FloatPanelController) {
            if (((FloatPanelController) currentPage).getHistory().size() == 1) {
                ((FloatPanelController) currentPage).clear();
                ((FloatPanelController) currentPage).getView();
            }
        }
    }

    @Override
    public void setUiBeforeShow() {

    }

    @Override
    public void dismiss() {
        // The shrink button, a tap outside, and back with nothing to go back to all close through
        // here, so the close node is logged once per dismiss call.
        super.dismiss();
        Tracker.trackSDKNodeLog(activity,"close_button_index");
    }

    /**
     * Read from ScreenUtil at build time; contentWidth is derived from it.
     */
    private static int screenWidth;
    private static int contentWidth; // 内容区宽度
    private static LinearLayout containerLayout;  // 外层容器布局

    public SideMenuDialog(Context context) {
        super(context, false);
        // Holds the Context as an Activity for the rest of the dialog's life.
        activity = (Activity) context;
    }

    /**
     * 重置侧边栏: 重置各个子page
     */
    public static void reset() {
        // 1. 清空各个子page的页面栈
        if (pageCache != null) {
            // Each cached page's history stack is emptied before the map itself is dropped.
            for (Map.Entry<String, BasePage> entry : pageCache.entrySet()) {
                entry.getValue().getHistory().clear();
            }
        }

        // 2. 重置pageCache
        pageCache = null;

        // 3. 重置当前子页面
        currentPage = null;

        // 4. 重置侧边栏布局参数
        rootView = null;
        // Only static state is reset. Per-instance fields such as labelViews, the name views and
        // the click timestamps keep their values.
        itemViews = null;
        iconToggles = null;
        avatarView = null;
        // Both widths return to 0; onCreateView recomputes them on the next build.
        screenWidth = 0;
        contentWidth = 0;
        containerLayout = null;
        sideLayout = null;
        contentLayout = null;
        shrinkButton = null;
    }

    @Override
    public View onCreateView() {
        // rootView is static, but a layout already placed in an earlier instance's window cannot
        // be added to this one, so each new instance builds its own. reset() is called first so
        // any leftover pages or sizes from an earlier build cannot mix with the new views.
        if (rootView == null || rootView.getParent() != null) {
            // 重置菜单栏
            reset();

            // 0. 获取侧边栏视图
            screenWidth = ScreenUtil.getScreenWidth(activity);
            // Inflated with a null parent; the dialog attaches the returned view itself.
            rootView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_fw_main_layout", mContext), null);
            containerLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_container_rl", activity));
            // IDs are looked up by name through ResourceUtil, so these layout resources must exist
            // under exactly these names.
            sideLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_side_ll", activity));
            contentLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_content_rl", activity));
            shrinkButton = (ImageButton) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_shrink_ibtn", activity));

            //设置布局边距
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example: a 1080 px portrait width gives (int)(1080 × 0.77) = 831 px, and a 2340
                // px landscape width gives (int)(2340 × 0.43) = 1006 px. The cast truncates.
                contentWidth = (int) (screenWidth * 0.77);
            } else {
                contentWidth = (int) (screenWidth * 0.43);
            }
            // Set on the existing layout params before the view is attached, so the width applies
            // at first layout.
            contentLayout.getLayoutParams().width = contentWidth;

            // These empty listeners make the side column and content area take their own clicks. A
            // tap on them is consumed and does not reach containerLayout, whose listener dismisses
            // the dialog.
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 避免点击侧边栏时关闭浮球
                }
            });
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 避免点击菜单时关闭浮球
                }
            });
            shrinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // A tap on the container outside the side column and content area closes the dialog.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 1. 初始化item和滑动tab
            layoutItems();

            // 3. 显示user页面
            showPage(ID_USER, TYPE_USER, null);
        }

        // When no rebuild was needed, the existing rootView is returned with its tabs, cached
        // pages and current page as they were.
        return rootView;
    }

    /**
     * 1. 布局基本item和滑动tab布局
     */
    private void layoutItems() {
        // 1. 绑定Item
        buildItems();

        // 2. 布局Item到侧边栏
        int gap = 15;
        // Spacer height in dp before each tab: 15 in landscape, 25 in portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            gap = 25;        // 分割线高度
        }

        // A transparent spacer goes before each tab, so the side column holds spacer, tab, spacer,
        // tab and so on: eight children for four tabs.
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < itemViews.size()){
                View splitter = new View(activity);
                splitter.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams splitterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, gap));
                sideLayout.addView(splitter, splitterParams);
            }
            sideLayout.addView(itemViews.get(i));
        }
    }

    /**
     * 2. 绑定Item视图并设置点击事件
     */
    private void buildItems() {
        // Fresh lists for each build; views and IconLoaders from an earlier build are dropped with
        // the old lists.
        itemViews = new ArrayList<>();
        iconToggles = new ArrayList<>();
        // ---------------------- 用户账号item --------------------------
        View itemView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
        avatarView = (ImageView) itemView.findViewById(ResourceUtil.getId("rsdk_fw_soi_icon_img", activity));
        userNameView = (TextView) itemView.findViewById(ResourceUtil.getId("rsdk_fw_soi_name_tv", activity));

        // The label comes from a string resource, with its hint state taken from
        // LoginStateFlags.needsAccountHint(). refreshItem rebinds it the same way on every show().
        TextBinder.bindResName(LoginStateFlags.needsAccountHint(), userNameView, "rsdk_fw_my");
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
        // A fixed 35 dp square; FIT_CENTER keeps an avatar of any size inside it.
        imgParams.width = DensityUtil.dip2px(activity, 35);
        imgParams.height = DensityUtil.dip2px(activity, 35);
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);// icon图片保持原比例
        
        // AccountConfig.showDefaultAccountIcon picks which of two bundled drawables is the
        // starting avatar; loadAvatar may replace it later.
        if (AccountConfig.showDefaultAccountIcon) { // 设置icon图片
            avatarView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_account_icon", activity));
        } else {
            avatarView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_account_icon_selected", activity));
        }

        // 3. 设置用户页面
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改侧边栏item选中状态
                setItemsSelected(false);

                // The click has already set every IconLoader to its normal icon. The user tab has
                // none, so no tab shows as selected while the user page is up.
                long curClickTime = System.currentTimeMillis();
                // A click more than 400 ms after the last one, or while another tab shows, opens the
                // user page. A quicker repeat resets the user page to its main view instead.
                if (curClickTime - lastUserClick > CLICK_INTERVAL_MS || !(currentPage instanceof AccountSafeController)) {
                    // Only a fresh click moves lastUserClick. Example with the user page shown and
                    // clicks at t, t+300 and t+600 ms: the t+300 click is a repeat and resets the
                    // page. The t+600 click is fresh again, because it is compared with t, not
                    // t+300.
                    lastUserClick = curClickTime;
                    showPage(ID_USER, TYPE_USER, null);
                } else {
                    ((AccountSafeController) currentPage).resetToMain();
                }
            }
        });
        itemViews.add(itemView);
        // ---------------------- 用户账号item end --------------------------

        // ---------------------- 游戏端配置项item --------------------------
        // 1. 设置config1 item 和 "config1" page
        itemView = createItemView(TAB_ONE, ItemConfig.items.get(0));
        // Tab one always shows ItemConfig.items.get(0) and tab two items.get(1); show() passes the
        // same two items again.
        itemViews.add(itemView);

        // 2. 设置config2 item 和 "config2" page
        itemView = createItemView(TAB_TWO, ItemConfig.items.get(1));
        itemViews.add(itemView);
        // ---------------------- 游戏端配置项item end --------------------------

        // ---------------------- "更多" item --------------------------
        final View moreItem = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
        ImageView more_img = (ImageView) moreItem.findViewById(ResourceUtil.getId("rsdk_fw_soi_icon_img", activity));
        moreNameView = (TextView) moreItem.findViewById(ResourceUtil.getId("rsdk_fw_soi_name_tv", activity));

        TextBinder.bindResName(PendingFlags.refreshPending(), moreNameView, "rsdk_fw_more");
        more_img.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_more_icon", activity));
        // Like every IconLoader here, it is given the selected drawable name first and the normal
        // one second.
        final IconLoader moreLoader = new IconLoader(activity, more_img, "rsdk_fw_more_icon_selected", "rsdk_fw_more_icon");
        iconToggles.add(moreLoader);

        moreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改侧边栏item选中状态
                setItemsSelected(false);
                // All icons are set to normal first and then this one to selected, so only this
                // tab is left selected.
                moreLoader.loadSelected();

                long curClickTimeMs = System.currentTimeMillis();
                // A quicker repeat click resets the "more" page, but only while it is the page shown.
                if (curClickTimeMs - lastMoreClick > CLICK_INTERVAL_MS || !(currentPage instanceof FloatPanelController)) {           // 间隔时间点击, 更新lastClickTime, 直接显示父页面
                    // Same timing rule as the user tab, with its own lastMoreClick. A repeat
                    // within 400 ms resets the page only while the "more" page is shown; otherwise
                    // the click opens the "more" page.
                    lastMoreClick = curClickTimeMs;
                    showPage(TAB_MORE, TYPE_MORE, null);
                } else {
                    ((FloatPanelController) currentPage).resetToMain();           // 快速点击: 重置到父页面
                }
            }
        });
        itemViews.add(moreItem);
        // ---------------------- "更多" item end --------------------------
    }

    /**
     * 修改侧边栏item选中状态
     * 标识: load active or load inactive icon
     * @param selected 激活:true; 未激活: false
     */
    public void setItemsSelected(boolean selected) {
        // Every tab click passes false and then selects its own loader, so these handlers never
        // use true.
        for (int i = 0; i < iconToggles.size(); i++) {
            if (selected) {
                iconToggles.get(i).loadSelected();
            } else {
                iconToggles.get(i).loadNormal();
            }
        }
    }

    /**
     * 创建侧边栏item
     * @param key  侧边栏tab标识(one/two)
     * @param item 游戏端配置项
     * @return view
     */
    private View createItemView(final String key, final BaseInfo item) {
        View itemView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
        ImageView iconView = (ImageView) itemView.findViewById(ResourceUtil.getId("rsdk_fw_soi_icon_img", activity));
        final TextView nameView = (TextView) itemView.findViewById(ResourceUtil.getId("rsdk_fw_soi_name_tv", activity));

        // A switch on a String throws NullPointerException when item.itemName is null, so every
        // configured item needs a name. Item kinds not listed fall to default.
        switch (item.itemName) {
            case "id_display":
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_icon", activity));
                final IconLoader verifyLoader = new IconLoader(activity, iconView, "rsdk_fw_verify_icon_selected", "rsdk_fw_verify_icon");
                iconToggles.add(verifyLoader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        verifyLoader.loadSelected();

                        handleIdItemClick(key, item);
                    }
                });
                // A null or empty showName falls back to a built-in string; otherwise the
                // configured name is shown.
                if (TextUtils.isEmpty(item.showName)) {
                    nameView.setText(ResourceUtil.getString("rsdk_fw_real_name", activity));
                } else {
                    nameView.setText(item.showName);
                }
                // Stored under the item name. refreshItem has no case for this kind, so this label
                // is set only here.
                labelViews.put("id_display", nameView);
                break;
            case "setting_display":
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_setting_icon", activity));
                final IconLoader settingLoader = new IconLoader(activity, iconView, "rsdk_fw_setting_icon_selected", "rsdk_fw_setting_icon");
                iconToggles.add(settingLoader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        settingLoader.loadSelected();

                        handleSettingItemClick(key, item);
                    }
                });
                if (TextUtils.isEmpty(item.showName)) {
                    nameView.setText(ResourceUtil.getString("rsdk_fw_setting", activity));
                } else {
                    nameView.setText(item.showName);
                }
                labelViews.put("setting_display", nameView);
                break;
            case "lt_display":
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_forum_icon", activity));
                final IconLoader forumLoader = new IconLoader(activity, iconView, "rsdk_fw_forum_icon_selected", "rsdk_fw_forum_icon");
                iconToggles.add(forumLoader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        forumLoader.loadSelected();

                        handleWebItemClick(key, item);
                    }
                });
                if (TextUtils.isEmpty(item.showName)) {
                    nameView.setText(ResourceUtil.getString("rsdk_fw_form", activity));
                } else {
                    nameView.setText(item.showName);
                }
                labelViews.put("lt_display", nameView);
                break;
            case "gf_display":
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_gif_icon", activity));
                final IconLoader gifLoader = new IconLoader(activity, iconView, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
                iconToggles.add(gifLoader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        gifLoader.loadSelected();

                        handleWebItemClick(key, item);
                        //取消红点显示
                        ConfigFlag.enabled = false;
                        // A click clears both the enabled flag and the pending flag, then rebinds
                        // the label from ConfigFlag.isEnabled().
                        PendingFlags.giftPending = false;
                        if (TextUtils.isEmpty(item.showName)) {
                            TextBinder.bindResName(ConfigFlag.isEnabled(), labelViews.get("gf_display"), "rsdk_fw_git");
                        } else {
                            TextBinder.bindText(ConfigFlag.isEnabled(), labelViews.get("gf_display"), item.showName);
                        }

                    }
                });
                // giftPending is cleared as soon as the tab is built, before any click. From then
                // on only ConfigFlag.isEnabled() decides the label's hint.
                PendingFlags.giftPending = false;
                if (TextUtils.isEmpty(item.showName)) {
                    TextBinder.bindResName(ConfigFlag.isEnabled(), nameView, "rsdk_fw_git");
                } else {
                    TextBinder.bindText(ConfigFlag.isEnabled(), nameView, item.showName);
                }
                labelViews.put("gf_display", nameView);
                break;
            case "msg_display":
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_news_icon", activity));
                final IconLoader newsLoader = new IconLoader(activity, iconView, "rsdk_fw_news_icon_selected", "rsdk_fw_news_icon");
                iconToggles.add(newsLoader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        newsLoader.loadSelected();

                        handleWebItemClick(key, item);
                        //取消红点显示
                        SessionFlag.enabled = false ;
                        // Same pattern as the gift tab, using SessionFlag and messagePending.
                        PendingFlags.messagePending = false ;
                        if (TextUtils.isEmpty(item.showName)) {
                            TextBinder.bindResName(SessionFlag.isEnabled(), labelViews.get("msg_display"), "rsdk_fw_message");
                        } else {
                            TextBinder.bindText(SessionFlag.isEnabled(), labelViews.get("msg_display"), item.showName);
                        }
                    }
                });

                // messagePending is cleared at build time. SessionFlag.isEnabled() alone drives
                // this label's hint from then on, both here and in refreshItem.
                PendingFlags.messagePending = false ;
                if (TextUtils.isEmpty(item.showName)) {
                    TextBinder.bindResName(SessionFlag.isEnabled(), nameView, "rsdk_fw_message");
                } else {
                    TextBinder.bindText(SessionFlag.isEnabled(), nameView, item.showName);
                }
                labelViews.put("msg_display", nameView);
                break;
            case "kf_display":
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_service_icon", activity));
                final IconLoader serviceLoader = new IconLoader(activity, iconView, "rsdk_fw_service_icon_selected", "rsdk_fw_service_icon");
                iconToggles.add(serviceLoader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        serviceLoader.loadSelected();

                        handleWebItemClick(key, item);
                        //取消红点显示
                        PromptFlag.enabled = false;
                        // Same pattern as the gift tab, using PromptFlag and kefuPending.
                        PendingFlags.kefuPending = false;
                        if (TextUtils.isEmpty(item.showName)) {
                            TextBinder.bindResName(PromptFlag.isEnabled(), labelViews.get("kf_display"), "rsdk_fw_services");
                        } else {
                            TextBinder.bindText(PromptFlag.isEnabled(), labelViews.get("kf_display"), item.showName);
                        }
                    }
                });

                // Cleared at build time, like the other pending flags.
                PendingFlags.kefuPending = false ;
                if (TextUtils.isEmpty(item.showName)) {
                    TextBinder.bindResName(PromptFlag.isEnabled(), nameView, "rsdk_fw_services");
                } else {
                    TextBinder.bindText(PromptFlag.isEnabled(), nameView, item.showName);
                }
                labelViews.put("kf_display", nameView);
                break;
            // Unlisted item kinds get a remote icon from iconUrl and fall back to a bundled
            // drawable if the load fails. They are not stored in labelViews, so refreshItem leaves
            // their label alone.
            default:
                // 不是上面列表的三方配置项
                if (TextUtils.isEmpty(item.showName)) {
                    nameView.setText(ResourceUtil.getString("rsdk_fw_extends", activity));
                } else {
                    nameView.setText(item.showName);
                }

                // 1. 加载图标
                ImageLoader.getInstance(activity).loadImage(item.iconUrl, iconView, new ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String url, String errMsg) {
                        imageView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", activity));
                    }
                });

                // 2. 配置激活图标
                final IconLoader defaultLoader = new IconLoader(activity, iconView, item.selectedIconUrl, item.iconUrl);
                // This loader is given the item's selectedIconUrl and iconUrl, where the bundled
                // tabs pass drawable names.
                iconToggles.add(defaultLoader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        defaultLoader.loadSelected();

                        handleWebItemClick(key, item);
                    }
                });
                break;
        }
        return itemView;
    }

    /**
     * lastItemClick is shared by tabs one and two, so a quick click on the other tab is not a
     * repeat: the clicked tab's page opens unless it is already the one shown.
     */
    private void handleWebItemClick(String tabId, BaseInfo item) {
        long nowTime = System.currentTimeMillis();
        // Example: tab one clicked at 1000 ms opens its page. Tab two at 1200 ms also opens,
        // because the shown page is tab one's, and sets lastItemClick to 1200. Tab two again at
        // 1350 ms is a repeat on the shown page (150 ≤ 400), so resetToWebPage is called on it.
        if (nowTime - lastItemClick > CLICK_INTERVAL_MS || currentPage != pageCache.get(tabId)) {
            lastItemClick = nowTime;
            showPage(tabId, TYPE_WEB, item);
        } else {
            // Each check pairs a tab id with its own page class, so only the clicked tab's page is
            // acted on.
            if (TAB_ONE.equals(tabId) && currentPage instanceof FloatItemPanel) {
                ((FloatItemPanel) currentPage).resetToWebPage();
            }
            if (TAB_TWO.equals(tabId) && currentPage instanceof FloatItemPanelSecond) {
                ((FloatItemPanelSecond) currentPage).resetToWebPage();
            }
        }
    }

    /**
     * A repeat click within 400 ms on the tab shown shows the setting page of its tab page instead
     * of switching pages.
     */
    private void handleSettingItemClick(String tabId, BaseInfo item) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastItemClick > CLICK_INTERVAL_MS || currentPage != pageCache.get(tabId)) {
            // Setting and id items pass TYPE_NORMAL, while the other items pass TYPE_WEB. The type
            // reaches the page only when showPage first creates it.
            lastItemClick = nowTime;
            showPage(tabId, TYPE_NORMAL, item);
        } else {
            if (TAB_ONE.equals(tabId) && currentPage instanceof FloatItemPanel) {
                ((FloatItemPanel) currentPage).showSettingPage();
            }
            if (TAB_TWO.equals(tabId) && currentPage instanceof FloatItemPanelSecond) {
                ((FloatItemPanelSecond) currentPage).showSettingPage();
            }
        }
    }

    /**
     * A repeat click within 400 ms on the tab shown shows the id page of its tab page instead of
     * switching pages.
     */
    private void handleIdItemClick(String tabId, BaseInfo item) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastItemClick > CLICK_INTERVAL_MS || currentPage != pageCache.get(tabId)) {
            // Same timing rule as handleWebItemClick, sharing the same lastItemClick.
            lastItemClick = nowTime;
            showPage(tabId, TYPE_NORMAL, item);
        } else {
            if (TAB_ONE.equals(tabId) && currentPage instanceof FloatItemPanel) {
                ((FloatItemPanel) currentPage).showIdPage();
            }
            if (TAB_TWO.equals(tabId) && currentPage instanceof FloatItemPanelSecond) {
                ((FloatItemPanelSecond) currentPage).showIdPage();
            }
        }
    }

    /**
     * 加载远程头像
     * @param avatarUrl 远程头像地址
     */
    public void loadAvatar(String avatarUrl) {
        // Loads into the static avatarView, so it must run after onCreateView. On failure a
        // bundled default avatar is shown, and the callbacks skip a null view.
        ImageLoader.getInstance(activity).loadImage(avatarUrl, avatarView, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(final ImageView imageView, Bitmap bitmap, String path) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(final ImageView imageView, String path, String errorMsg) {
                if (imageView != null) {
                    imageView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_avatar", activity));
                }
            }
        });
    }

    /**
     * 根据侧边栏item id 显示对应的page
     */
    public void showPage(String id, String type, final BaseInfo item) {
        // Tracking runs on every call, even when the page is already cached. For tabs one and two,
        // item must not be null because its itemName picks the node; item names not listed log
        // nothing.
        switch (id) {
            case ID_USER:
                Tracker.trackSDKNodeLog(activity,"account_index");
                break;
            case TAB_MORE:
                Tracker.trackSDKNodeLog(activity,"more_index");
                break;
            case TAB_ONE:
            case TAB_TWO:
                switch (item.itemName) {
                    case "id_display":
                        Tracker.trackSDKNodeLog(activity,"id_index");
                        break;
                    case "setting_display":
                        Tracker.trackSDKNodeLog(activity,"setting_index");
                        break;
                    case "lt_display":
                        Tracker.trackSDKNodeLog(activity,"bbs_index");
                        break;
                    case "gf_display":
                        Tracker.trackSDKNodeLog(activity,"gift_index");
                        break;
                    case "msg_display":
                        Tracker.trackSDKNodeLog(activity,"news_index");
                        break;
                    case "kf_display":
                        Tracker.trackSDKNodeLog(activity,"kefu_index");
                        break;
                    case "guess_display":
                        Tracker.trackSDKNodeLog(activity,"guess_index");
                        break;
                    case "ext_01_display":
                        Tracker.trackSDKNodeLog(activity,"ext_01_display");
                        break;
                    case "ext_02_display":
                        Tracker.trackSDKNodeLog(activity,"ext_02_display");
                        break;
                    default:
                        break;
                }
                break;
        }

        if (pageCache == null) {
            pageCache = new HashMap<>();
        }
        // A page is built only on the first visit to its id. Later calls reuse it and ignore type
        // and item.
        if (pageCache.get(id) == null) {
            switch (id) {
                case ID_USER:    // 用户页面
                    pageCache.put(ID_USER, new AccountSafeController(activity, this));
                    break;

                case TAB_MORE:    // "更多" 页面
                    pageCache.put(TAB_MORE, new FloatPanelController(activity, this));
                    break;

                case TAB_ONE:    // "配置项1" 页面
                    pageCache.put(TAB_ONE, new FloatItemPanel(activity, this));
                    // The Bundle is stored in the page class's static arguments field after the
                    // page constructor has already run, so the constructor cannot read it.
                    Bundle bundleOne = new Bundle();
                    bundleOne.putString(KEY_TYPE, type);
                    bundleOne.putString(KEY_ITEM_NAME, item.itemName);
                    bundleOne.putString(KEY_SHOW_NAME, item.showName);
                    bundleOne.putString(KEY_TARGET_URL, item.targetUrl);
                    FloatItemPanel.arguments = bundleOne;
                    break;

                case TAB_TWO:    // "配置项2" 页面
                    pageCache.put(TAB_TWO, new FloatItemPanelSecond(activity, this));
                    Bundle bundleTwo = new Bundle();
                    bundleTwo.putString(KEY_TYPE, type);
                    bundleTwo.putString(KEY_ITEM_NAME, item.itemName);
                    bundleTwo.putString(KEY_SHOW_NAME, item.showName);
                    bundleTwo.putString(KEY_TARGET_URL, item.targetUrl);
                    FloatItemPanelSecond.arguments = bundleTwo;
                    break;

                // Any other id gets a user page stored under that id.
                default:
                    pageCache.put(id, new AccountSafeController(activity, this));
                    break;
            }
        }

        currentPage = pageCache.get(id);
        // The old page's view is removed first so a cached view can be added again later; adding a
        // view that still has a parent throws IllegalStateException.
        contentLayout.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // getView() is called on every switch, and the page fills the whole content area.
        contentLayout.addView(currentPage.getView(), params);
    }

    @Override
    public void onBackPressed() {
        // goBack() reports whether the page consumed the back press; when it did not, the whole
        // dialog closes.
        boolean handled = currentPage.goBack();
        if (!handled){
            dismiss();
        }
    }

    /**
     * 刷新侧边栏单个item : 显示名, hint
     */
    public void refreshItem(String id, String type, final BaseInfo item) {
        // Only labels and their hints are redrawn; no page is created or shown.
        switch (id) {
            case ID_USER:
                TextBinder.bindResName(LoginStateFlags.needsAccountHint(), userNameView, "rsdk_fw_my");
                break;
            case TAB_MORE:
                TextBinder.bindResName(PendingFlags.refreshPending(), moreNameView, "rsdk_fw_more");
                break;
            case TAB_ONE:
            case TAB_TWO:
                // A null item is ignored for tabs one and two. Only message, gift and service
                // items have a hint to refresh; other item kinds are left unchanged.
                if (item == null) return;
                switch (item.itemName) {
                    case "msg_display":
                        if (TextUtils.isEmpty(item.showName)) {
                            TextBinder.bindResName(SessionFlag.isEnabled(), labelViews.get("msg_display"), "rsdk_fw_message");
                        } else {
                            TextBinder.bindText(SessionFlag.isEnabled(), labelViews.get("msg_display"), item.showName);
                        }
                        break;
                    case "gf_display":
                        if (TextUtils.isEmpty(item.showName)) {
                            TextBinder.bindResName(ConfigFlag.isEnabled(), labelViews.get("gf_display"), "rsdk_fw_git");
                        } else {
                            TextBinder.bindText(ConfigFlag.isEnabled(), labelViews.get("gf_display"), item.showName);
                        }
                        break;
                    case "kf_display":
                        if (TextUtils.isEmpty(item.showName)) {
                            TextBinder.bindResName(PromptFlag.isEnabled(), labelViews.get("kf_display"), "rsdk_fw_services");
                        } else {
                            TextBinder.bindText(PromptFlag.isEnabled(), labelViews.get("kf_display"), item.showName);
                        }
                        break;
                }
                break;
        }
    }

}
