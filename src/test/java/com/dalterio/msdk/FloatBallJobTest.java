/*
 * Exercises the float ball shown after a visitor login: dragging it with synthetic touch events,
 * its snapping and docking, its side menu and tabs, hiding it, and the gift marker across a
 * logout, a login and a restart. Native graphics mode makes layout and the saved bitmaps real.
 * setUp turns on visitor auto-registration and logs in, so every test starts with the ball in its
 * own window. tearDown destroys SdkCore's float ball state and resets FloatBall's static flags,
 * which are shared across tests. Time advances through idle, which pumps by the wall clock and
 * then moves the looper clock by the same amount again, so timed docking and tab throttles fall
 * due.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalterio.example.GameRun;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.module.account.bind.BindPhoneInputPage;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.FloatBall;
import com.dalterio.module.floatball.FloatPanelController;
import com.dalterio.module.floatball.HideTipsDialog;
import com.dalterio.module.floatball.SideMenuDialog;
import com.dalterio.module.more.WebPage;
import com.dalterio.sdk.SdkCore;
import com.dalterio.stub.MiscRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** J17: the float ball of a logged-in visitor: shown, dragged, docked, its menu, hidden. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatBallJobTest {

    private JobRig rig;
    /**
     * The display width in pixels; drag targets and the expected right-edge x are computed from
     * it.
     */
    private int width;

    @Before
    public void setUp() {
        rig = new JobRig(Activity.class, new MsdkCore());
        width = rig.activity.getResources().getDisplayMetrics().widthPixels;
        // With auto-register set to 1, userLogin reaches onLoginSuccess without any panel being
        // tapped.
        AppPrefs.setAutoRegisterVisitor(rig.activity, "1");
        rig.msdk.userLogin(rig.activity);
        rig.await("onLoginSuccess");
        // The ball is added in its own window after login, so it is polled for rather than
        // expected at once.
        assertTrue(rig.pump(() -> rig.ball() != null));
    }

    @After
    public void tearDown() {
        // SdkCore is reached through getInstance, so its float ball manager outlives the rig and
        // is destroyed here when present.
        if (SdkCore.getInstance().getFloatBallManager() != null) {
            SdkCore.getInstance().onDestroy();
        }
        FloatBall.resetMsgFlags();
        // The snapping flag is static and could be left set by a test that ends mid-drag.
        FloatBall.isSnapping = false;
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void j17BallAfterLoginDragsDocksOpensItsMenuAndGoesOnLogout() {
        View ball = rig.ball();
        GameRun.save(ball, new File("target", "floatball-ball.png"));
        // dragged to the right half and let go: it snaps to the right edge, then docks after 2 s
        drag(ball, 5, 100, width * 3 / 4, 120);
        assertEquals(width, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        // 2.5 s passes the 2 s docking delay; once docked, the logo image is gone and
        // rsdk_fw_bl_left_img shows.
        idle(2500);
        assertEquals(View.GONE, find(ball, "rsdk_fw_bl_logo_img").getVisibility());
        assertEquals(View.VISIBLE, find(ball, "rsdk_fw_bl_left_img").getVisibility());

        SideMenuDialog menu = rig.tapForMenu();
        idle(300);
        // The ball's window is removed while the menu shows.
        assertNull(rig.ball());
        GameRun.save(menu.getWindow().getDecorView(), new File("target", "floatball-menu.png"));
        // closing the menu brings the ball back
        find(menu.getWindow().getDecorView(), "rsdk_fw_ml_shrink_ibtn").performClick();
        // Both the ball coming back and the menu closing happen on the looper, so both are awaited
        // together.
        assertTrue(rig.pump(() -> rig.ball() != null && !menu.isShowing()));

        // the tabs: gift and service pages, then "more" -> switch account -> confirm logs out
        View root = rig.tapForMenu().getWindow().getDecorView();
        click(root, "福利");
        // The top of the current page's history shows which page the tab opened.
        assertTrue(SideMenuDialog.currentPage.getHistory().peek() instanceof WebPage);
        click(root, "客服");
        assertTrue(SideMenuDialog.currentPage.getHistory().peek() instanceof WebPage);
        click(root, "更多");
        click(root, "切换账号");
        find(root, "rsdk_fw_sw_confirm_btn").performClick();
        rig.await("onLogoutSuccess");
        idle(1000);
        // After the logout, neither another second of looper time nor onResume brings the ball
        // back.
        assertNull(rig.ball());
        SdkCore.getInstance().onResume();
        assertNull(rig.ball());
    }

    @Test
    public void cancelKeepsTheBallAndAHiddenBallComesBackOnResume() {
        // Dragging to the bottom centre opens HideTipsDialog: cancel keeps the ball there, while
        // hide removes it.
        dragToHideArea();
        HideTipsDialog tips = (HideTipsDialog) ShadowDialog.getLatestDialog();
        find(tips.getWindow().getDecorView(), "rsdk_fw_ht_cancel_btn").performClick();
        idle(300);
        assertNotNull(rig.ball());

        dragToHideArea();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "rsdk_fw_ht_hide_btn").performClick();
        idle(300);
        assertNull(rig.ball());
        // A pause followed by a resume is what brings a hidden ball back.
        rig.msdk.onPause();
        rig.msdk.onResume();
        assertTrue(rig.pump(() -> rig.ball() != null)); // back at the reset position, halfway down
        assertEquals(ScreenUtil.getScreenHeight(rig.activity) / 2, ((WindowManager.LayoutParams) rig.ball().getLayoutParams()).y);
    }

    @Test
    public void theBindPromptOpensOnEveryCall() {
        // Runs twice, so the second openAccountSetting must open the bind-phone page again.
        for (int i = 0; i < 2; i++) {
            SdkCore.getInstance().openAccountSetting();
            idle(300);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(SideMenuDialog.currentPage.getHistory().peek() instanceof BindPhoneInputPage);
            ShadowDialog.getLatestDialog().onBackPressed(); // back to the account page, then closed
            ShadowDialog.getLatestDialog().dismiss();
            // 600 ms lets the dismiss settle before the next round begins.
            idle(600);
        }
    }

    @Test
    public void aPushedGiftShowsOnTheBallAfterALogoutAndLoginAndAfterARestartAndATapOpensTheGiftPage() throws Exception {
        rig.msdk.roleEnterGame(JobRig.role());
        // Entering with a role opens the online connection, which MiscRoutes logs as "open "; the
        // wait makes sure it is up before the logout.
        assertTrue(rig.pump(() -> MiscRoutes.socketLog.toString().contains("open ")));
        View root = rig.tapForMenu().getWindow().getDecorView();
        click(root, "更多");
        click(root, "切换账号");
        find(root, "rsdk_fw_sw_confirm_btn").performClick();
        rig.await("onLogoutSuccess");
        // The log is cleared so the later wait sees the new connection's open and not the old one.
        MiscRoutes.socketLog.clear();
        rig.pause();
        rig.msdk.userLogin(rig.activity);
        // After the logout, userLogin shows the login panel; its login button is reported as
        // onUserSwitchSuccess.
        assertTrue(rig.pump(() -> rig.view("rsdk_user_ls_login_btn") != null));
        rig.view("rsdk_user_ls_login_btn").performClick();
        rig.await("onUserSwitchSuccess");
        enterAndPushAGift();
        rig.tapForMenu();
        assertTrue(SideMenuDialog.currentPage.getHistory().peek() instanceof WebPage);
        // The tap with a gift pending opens the gift page and clears hasGiftMsg.
        assertEquals(WebPageConfig.giftPageUrl, WebPage.url);
        assertFalse(FloatBall.hasGiftMsg);

        // the Activity is destroyed and a new one starts the SDK again, in the same process
        rig.msdk.onDestroy();
        MiscRoutes.socketLog.clear();
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Recorder on the rig's results list keeps await working for the callbacks of the
        // new init.
        rig.msdk.doInit(again, "sjoy-demo-key", new InitJobTest.Recorder(rig.results));
        rig.await("onInitSuccess");
        idle(1000);
        assertNull(JobRig.shown("LoginDialog")); // no panel before the game asks
        // Clears the call throttle after doInit, so the login is not refused as too soon.
        rig.pause();
        rig.msdk.userLogin(again);
        rig.await("onLoginSuccess");
        enterAndPushAGift();
    }

    @Test
    public void quickTapsOnTheUserAndMoreTabsOpenTheTabTapped() {
        View root = rig.tapForMenu().getWindow().getDecorView();
        withText(root, "更多").performClick(); // more, user, more within 400 ms
        withText(root, "我的").performClick();
        withText(root, "更多").performClick();
        // Of the three quick taps, the last one decides: the more tab's FloatPanelController must
        // be showing.
        assertTrue(SideMenuDialog.currentPage instanceof FloatPanelController);
        // 500 ms pass so the second burst starts outside the first burst's 400 ms window.
        idle(500);
        withText(root, "我的").performClick(); // user, more, user within 400 ms
        withText(root, "更多").performClick();
        withText(root, "我的").performClick();
        assertTrue(SideMenuDialog.currentPage instanceof AccountSafeController);
    }

    @Test
    public void aSecondMenuBuildsItsOwnLayout() {
        SideMenuDialog first = rig.tapForMenu();
        find(first.getWindow().getDecorView(), "rsdk_fw_ml_shrink_ibtn").performClick();
        assertTrue(rig.pump(() -> !first.isShowing()));
        // A second menu made directly after the first has closed must still close from its own
        // shrink button.
        SideMenuDialog second = new SideMenuDialog(rig.activity);
        second.show();
        find(second.getWindow().getDecorView(), "rsdk_fw_ml_shrink_ibtn").performClick();
        assertTrue(rig.pump(() -> !second.isShowing()));
    }

    // ---- the player's hands ----

    /** The game enters with its role, and a gift pushed to the online connection shows its pill on the ball. */
    private void enterAndPushAGift() throws Exception {
        assertTrue(rig.pump(() -> rig.ball() != null));
        rig.msdk.roleEnterGame(JobRig.role());
        assertTrue(rig.pump(() -> MiscRoutes.socketLog.toString().contains("open ")));
        MiscRoutes.push(1, false);
        // The pushed gift must make the message image on the right of the ball visible.
        assertTrue(rig.pump(() -> find(rig.ball(), "rsdk_fw_msg_right_img").isShown()));
    }

    private View find(View root, String id) {
        // Ids are looked up by resource name at runtime through ResourceUtil.
        return root.findViewById(ResourceUtil.getId(id, rig.activity));
    }

    private void dragToHideArea() {
        float density = rig.activity.getResources().getDisplayMetrics().density;
        int height = rig.activity.getResources().getDisplayMetrics().heightPixels;
        // The target is the middle of the width, 75 dp above the bottom; at density 2 and a height
        // of 1920 that is y = 1920 − 150 = 1770.
        drag(rig.ball(), 5, 100, width / 2f, height - 75 * density);
    }

    private void drag(View ball, float x0, float y0, float x1, float y1) {
        JobRig.touch(ball, MotionEvent.ACTION_DOWN, x0, y0);
        // The path goes down at the start, one move to the midpoint, one move to the end, then up
        // there; idle then lets the snap begin.
        JobRig.touch(ball, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        JobRig.touch(ball, MotionEvent.ACTION_MOVE, x1, y1);
        JobRig.touch(ball, MotionEvent.ACTION_UP, x1, y1);
        idle(100);
    }

    /** Clicks the view under root whose text is label. */
    private void click(View root, String label) {
        View v = withText(root, label);
        assertNotNull(label, v);
        v.performClick();
        idle(500);
    }

    private View withText(View v, String label) {
        // Only text that is shown can match, so labels in hidden panels are skipped.
        if (v instanceof TextView && v.isShown() && label.contentEquals(((TextView) v).getText())) {
            // When the label's parent holds the click listener, the parent is returned, so the
            // click reaches the tab and not just its text.
            return v.getParent() instanceof ViewGroup && ((View) v.getParent()).hasOnClickListeners() ? (View) v.getParent() : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void idle(long ms) {
        rig.idle(ms);
        // JobRig.idle keeps the looper roughly in step with the wall clock; this extra idleFor
        // moves the looper clock a further ms, so delayed posts fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
