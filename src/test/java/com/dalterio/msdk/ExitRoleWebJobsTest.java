/*
 * Drives MsdkCore's exit, role report, extension and web page calls the way a game calls them. It
 * checks the outcome in three places: the callback results JobRig collects, the calls recorded by
 * ChannelPlatform and the server's request log. The exit tests choose the dialog through the
 * stub.exit_type property and the static DisplayConfig. The role tests first log in on a
 * ChannelGame host, so reports pass through ChannelPlatform. The property, DisplayConfig and
 * ChannelPlatform.calls are all process-wide, so tearDown resets them after every test.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalterio.module.promo.config.DisplayConfig;
import com.dalterio.msdk.impl.MsdkManager;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.stub.PayRoutes;
import com.dalterio.stub.channel.ChannelPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** J11 exit, J12 role reports and extends calls (with debug mode), J15 web pages, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ExitRoleWebJobsTest {

    /**
     * Built inside each test, directly or through channelLogin, so each test can choose its host
     * Activity; tearDown stops it only if the test got that far.
     */
    private JobRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.stop();
        }
        // These are cleared whether the test passed or failed, since the next test would otherwise
        // inherit them.
        System.clearProperty("stub.exit_type");
        DisplayConfig.reset();
        ChannelPlatform.calls.clear();
    }

    @Test
    public void j11ExitWithTheNormalDialog() {
        // Set before the rig runs doInit; with type 1 the exit call shows the dialog whose views
        // are named rsdk_exit_n_*.
        System.setProperty("stub.exit_type", "1");
        rig = new JobRig(Activity.class, new MsdkCore());
        rig.msdk.doExitGame(rig.activity);
        // The dialog appears asynchronously, so the main looper is pumped until its exit button is
        // showing.
        rig.pump(() -> rig.view("rsdk_exit_n_exit_btn") != null);

        assertEquals("礼包", ((TextView) rig.view("rsdk_exit_n_function_one_tv")).getText().toString());
        rig.view("rsdk_exit_n_exit_btn").performClick();
        rig.await("onExitGameSuccess");

        // fewer than three promo items: the plain confirm
        DisplayConfig.promoItems.remove(2);
        // Waits 400 ms so that this second doExitGame lands after the 300 ms throttle window that
        // JobRig.pause is sized for.
        rig.pause();
        rig.msdk.doExitGame(rig.activity);
        rig.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // On the plain confirm, the negative button cancels the exit and is reported as
        // onExitGameFail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        rig.await("onExitGameFail");
    }

    @Test
    public void theRecommendDialogAndAnUnknownTypeBothAnswer() {
        // Type 2 gives the rsdk_exit_r_* layout, which lists other games; its continue button
        // keeps the player in the game and is reported as onExitGameFail.
        System.setProperty("stub.exit_type", "2");
        rig = new JobRig(Activity.class, new MsdkCore());
        rig.msdk.doExitGame(rig.activity);
        rig.pump(() -> rig.view("rsdk_exit_r_continue_btn") != null);
        assertEquals("游戏1", ((TextView) rig.view("rsdk_exit_r_game_one_name_tv")).getText().toString());
        rig.view("rsdk_exit_r_continue_btn").performClick();
        rig.await("onExitGameFail");

        // a type this SDK does not know gets the plain confirm
        DisplayConfig.displayType = "video";
        rig.pause();
        rig.msdk.doExitGame(rig.activity);
        rig.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // On the fallback confirm, the positive button exits and is reported as onExitGameSuccess.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rig.await("onExitGameSuccess");
    }

    @Test
    public void j12EnterWithoutCreateTimeGetsTheServersAndExtendsCallsReachThePlatform() {
        // The login runs on ChannelGame, so the role and extension calls below reach
        // ChannelPlatform and can be read back with rig.call.
        channelLogin();
        rig.msdk.roleEnterGame(role("Ann"));
        String enter = rig.call("mRoleEnterGame");
        // The role map has no timeCreate, so the SDK looks the time up; the reported value must
        // equal what PayRoutes holds for server s1 and role Ann.
        assertTrue(enter, enter.contains("timeCreate=" + PayRoutes.roleCreateTimes.get("s1/Ann")));

        HashMap<String, String> task = new HashMap<>();
        task.put("taskId", "t7");
        rig.msdk.submitExtendsInfo("taskType", task);
        // The platform records the extension type followed by its map.
        assertTrue(rig.call("mSubmitExtendsInfo").contains("taskType {taskId=t7}"));
        Bundle bundle = new Bundle();
        bundle.putString("api", "share");
        rig.msdk.callExtendsAPI(bundle);
        assertTrue(rig.call("mCallExtendsAPI").contains("api=share"));
    }

    @Test
    public void theCreateTimeLookupIsRetriedOnceAfterThreeSecondsThenGivesMinusOne() {
        channelLogin();
        // busyLookups is the number of create-time lookups that are answered busy; with 1, the
        // first lookup fails and the retry succeeds.
        PayRoutes.busyLookups.set(1);
        rig.msdk.roleUpgrade(role("Bob"));
        rig.pump(() -> lookups() == 1);
        // After only the first lookup, no upgrade report has reached the platform yet, because the
        // report waits for the retry.
        assertTrue(ChannelPlatform.calls.stream().noneMatch(c -> c.startsWith("mRoleUpgrade")));
        // rig.call pumps for up to 20 s, which covers the three-second retry delay.
        String upgrade = rig.call("mRoleUpgrade");
        assertEquals(2, lookups());
        assertTrue(upgrade, upgrade.contains("timeCreate=" + PayRoutes.roleCreateTimes.get("s1/Bob")));

        // Two busy answers use up the single retry, so the report goes out with timeCreate=-1
        // after two more lookups, four in all.
        PayRoutes.busyLookups.set(2);
        rig.msdk.roleEnterGame(role("Cy"));
        assertTrue(rig.call("mRoleEnterGame").contains("timeCreate=-1"));
        assertEquals(4, lookups());
    }

    @Test
    public void inDebugModeOnlyConfirmSendsTheData() throws Exception {
        channelLogin();
        // Reaches MsdkManager's private appConfig by reflection and turns on debug mode on that
        // same bean, without any change on the server.
        Field config = MsdkManager.class.getDeclaredField("appConfig");
        config.setAccessible(true);
        ((AppBean) config.get(rig.msdk.sdkCore)).setDebug(true);

        rig.msdk.roleCreate(role("Dee"));
        // In debug mode each report first shows a dialog listing its data; cancelling that dialog
        // must drop the report.
        rig.pump(() -> rig.view("rsdk_common_dl_cancel") != null);
        assertTrue(((TextView) rig.view("rsdk_common_dl_debug_tv")).getText().toString().contains("roleName --> Dee"));
        rig.view("rsdk_common_dl_cancel").performClick();
        // Gives a dropped report time to arrive anyway before the check that nothing reached the
        // platform.
        rig.pause();
        assertTrue(ChannelPlatform.calls.stream().noneMatch(c -> c.startsWith("mRoleCreate")));

        // The same report sent again, after the throttle has passed, shows the dialog again; this
        // time confirm sends it.
        rig.msdk.roleCreate(role("Dee"));
        rig.pump(() -> rig.view("rsdk_common_dl_confirm") != null);
        rig.view("rsdk_common_dl_confirm").performClick();
        assertTrue(rig.call("mRoleCreate").contains("roleName=Dee"));

        // An empty order is enough here: cancelling the debug dialog for a payment reports
        // onPayFail with pay_cancel.
        rig.msdk.userPay(rig.activity, new HashMap<String, String>());
        rig.pump(() -> rig.view("rsdk_common_dl_cancel") != null);
        rig.view("rsdk_common_dl_cancel").performClick();
        assertEquals("onPayFail pay_cancel", rig.await("onPayFail"));
    }

    @Test
    public void j15CustomerServiceAndWebPages() throws Exception {
        channelLogin();
        rig.msdk.openSdkCustomerService(rig.activity);
        String url = page("CustomServiceWebDialog");
        // The customer service address is built on the server base and carries a sign parameter;
        // the page is then fetched from the server to check its body.
        assertTrue(url, url.startsWith(rig.server.base() + "/api/oldCustomerServiceUrl?") && url.contains("sign="));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("客服中心"));
        }

        // The type rs_web_dialog_type opens the address inside WebDialog, while the type browser
        // sends it out as an ACTION_VIEW intent.
        rig.msdk.openSdkWebPage(rig.activity, "https://news.example/1", "rs_web_dialog_type");
        assertEquals("https://news.example/1", page("WebDialog"));
        rig.msdk.openSdkWebPage(rig.activity, "https://news.example/2", "browser");
        // Peeking while waiting leaves the intent queued, so getNextStartedActivity can then take
        // it.
        rig.pump(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/2", browser.getDataString());
    }

    /**
     * Builds the rig on ChannelGame, whose ini names ChannelPlatform, then logs in, confirms the
     * channel's sign-in prompt and takes onLoginSuccess from the results.
     */
    private void channelLogin() {
        rig = new JobRig(JobRig.ChannelGame.class, new MsdkCore());
        rig.msdk.userLogin(rig.activity);
        rig.confirmChannelSignIn();
        rig.await("onLoginSuccess");
    }

    /**
     * Unlike JobRig.role, this map has no timeCreate key, so every report built from it has to
     * look the create time up; the roleId is "r" plus the name.
     */
    private static HashMap<String, String> role(String name) {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r" + name);
        role.put("roleName", name);
        role.put("roleLevel", "3");
        role.put("serverId", "s1");
        role.put("serverName", "S1");
        return role;
    }

    private int lookups() {
        // Matching the path followed by a space counts only requests for exactly this path.
        return (int) rig.server.log.stream().filter(l -> l.startsWith("/api/roleCreateTimeUrl ")).count();
    }

    private String page(String dialog) {
        // Waits for the named dialog's WebView and gives the URL it last loaded, as recorded by
        // Robolectric's shadow.
        return shadowOf(rig.page(dialog)).getLastLoadedUrl();
    }
}
