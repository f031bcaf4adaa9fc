/*
 * Runs a channel game inside a JobRig and checks that login, pay, the role report and every H5
 * bridge call reach the channel, reading back with rig.call what the channel was asked, while
 * rig.await waits for the result the game gets. One test has the login answer switch the game to
 * the SDK's own flow through MiscRoutes.switchToOwnFlow. Both ChannelPlatform.calls and
 * switchToOwnFlow are static, so tearDown empties them after each test.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterio.stub.MiscRoutes;
import com.dalterio.stub.channel.ChannelPlatform;
import com.solrotra.sdk.wrapper.runtime.H5Bridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10 (a channel game: sjoys_com.ini names the channel platform) and J20 (the H5 bridge) through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFlowJobTest {

    private JobRig rig;

    @After
    public void tearDown() {
        // The static lists are cleared after stopping the rig, so nothing from this test leaks
        // into the next one.
        rig.stop();
        ChannelPlatform.calls.clear();
        MiscRoutes.switchToOwnFlow.clear();
    }

    @Test
    public void loginPayAndRoleReportGoThroughTheChannel() {
        rig = new JobRig(JobRig.ChannelGame.class, new MsdkCore());
        rig.msdk.userLogin(rig.activity);
        rig.confirmChannelSignIn();
        String login = rig.await("onLoginSuccess");
        // The login result carries the channel's data, with a channel uid beginning with "ch_".
        assertTrue(login, login.contains("cch_data={\"cch_uid\":\"ch_"));

        rig.msdk.userPay(rig.activity, JobRig.order("6"));
        String order = rig.call("mUserPay");
        // The order sent to the channel has an order number beginning with R and the amount as
        // given, 6.
        assertTrue(order, order.contains("order_no_m=R") && order.contains("\"amount\":\"6\""));
        // the channel's billing stand-in answers unpaid
        assertEquals("onPayFail pay_fail", rig.await("onPayFail"));

        rig.msdk.roleEnterGame(JobRig.role());
        assertTrue(rig.call("mRoleEnterGame").contains("roleName=Ann"));
    }

    @Test
    public void theLoginAnswerCanSwitchTheGameToTheOwnFlow() {
        // The switch is read from the SJoyMSDK instance, so this test uses it rather than a new
        // MsdkCore.
        rig = new JobRig(JobRig.ChannelGame.class, SJoyMSDK.getInstance());
        // switchToOwnFlow is keyed by the game's sdk dev value, which makes the login answer for
        // this game ask for the switch.
        MiscRoutes.switchToOwnFlow.add(rig.msdk.getSdkDev(rig.activity));
        rig.msdk.userLogin(rig.activity);
        rig.confirmChannelSignIn();
        rig.call("onSwitchPlatform");

        // the game's one userLogin goes on to the SDK's own login page
        assertTrue(rig.results.toString(), rig.pump(() -> JobRig.shown("LoginDialog") != null));
        assertTrue(rig.results.toString(), rig.results.stream().noneMatch(r -> r.startsWith("onLoginFail")));
        // Exactly one channel login call: after the switch the channel is not asked to log in
        // again.
        assertEquals(1, ChannelPlatform.calls.stream().filter(c -> c.startsWith("mUserLogin")).count());
    }

    @Test
    public void eachBridgeMethodReachesItsJob() {
        rig = new JobRig(JobRig.ChannelGame.class, SJoyMSDK.getInstance());
        H5Bridge bridge = new H5Bridge(rig.activity);
        // The role is sent as a JSON string, the way the bridge receives it from the page.
        String roleJson = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"S1\","
                + "\"balance\":\"0\",\"vipLevel\":\"2\",\"partyName\":\"p\",\"timeRoleCreate\":\"1700000000\","
                + "\"timeRoleUpgrade\":\"0\",\"extra\":\"\"}";

        bridge.RaStarShowLogin();
        rig.confirmChannelSignIn();
        rig.await("onLoginSuccess");
        bridge.RaStarUploadEnter(roleJson);
        // The vipLevel from the JSON must reach the channel's enter-game report.
        assertTrue(rig.call("mRoleEnterGame").contains("vip=2"));
        bridge.RaStarFinishTask("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"vipLevel\":\"2\",\"serverId\":\"s1\","
                + "\"serverName\":\"S1\",\"taskId\":\"t7\",\"taskName\":\"n\",\"taskStatus\":\"1\",\"taskDetail\":\"d\"}");
        // A finished task reaches the channel as an extended-info submit that includes a task
        // type.
        assertTrue(rig.call("mSubmitExtendsInfo").contains("taskType {") );
        bridge.RaStarPay("{\"amt\":\"6\",\"orderNo\":\"o1\",\"subject\":\"gem\",\"extra\":\"x\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
                + "\"roleLevel\":\"3\",\"channel\":\"s1\",\"channelName\":\"S1\",\"h5Rand\":\"9\",\"h5AccessToken\":\"t\"}");
        // The bridge's channel field arrives at the channel as server_id.
        assertTrue(rig.call("mUserPay").contains("server_id=s1"));
        rig.await("onPayFail pay_fail");

        bridge.RaStarLogout();
        // Showing the login after a logout is reported to the game as a user switch, not a new
        // login.
        bridge.RaStarShowLogin();
        rig.confirmChannelSignIn();
        rig.await("onUserSwitchSuccess");

        bridge.RaStarBindAccount("{\"account\":\"ann01\",\"password\":\"secret1\"}");
        // Binding an account from the bridge ends in a tips dialog.
        assertTrue(rig.pump(() -> JobRig.shown("TipsDialog") != null));
        // The bridge reports the same sdk dev value as the SDK.
        assertEquals(rig.msdk.getSdkDev(rig.activity), bridge.getSDKDev());
    }
}
