package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterio.stub.MiscRoutes;
import com.dalterio.stub.channel.ChannelPlatform;
import com.solrotra.sdk.wrapper.runtime.H5Bridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** J10 (a channel game: sjoys_com.ini names the channel platform) and J20 (the H5 bridge) through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFlowJobTest {

    private JobRig rig;

    @After
    public void tearDown() {
        rig.stop();
        ChannelPlatform.calls.clear();
        MiscRoutes.switchToOwnFlow.clear();
    }

    private String call(String hook) {
        rig.pump(() -> ChannelPlatform.calls.stream().anyMatch(c -> c.startsWith(hook)));
        for (String c : ChannelPlatform.calls) {
            if (c.startsWith(hook)) {
                ChannelPlatform.calls.remove(c);
                return c;
            }
        }
        throw new AssertionError("no " + hook + " in " + ChannelPlatform.calls);
    }

    private static boolean shown(String dialog) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.getClass().getSimpleName().equals(dialog));
    }

    private static HashMap<String, String> role() {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", "Ann");
        role.put("roleLevel", "3");
        role.put("serverId", "s1");
        role.put("serverName", "S1");
        role.put("timeCreate", "1700000000");
        return role;
    }

    @Test
    public void loginPayAndRoleReportGoThroughTheChannel() {
        rig = new JobRig(JobRig.ChannelGame.class, new MsdkCore());
        rig.msdk.userLogin(rig.activity);
        String login = rig.await("onLoginSuccess");
        assertTrue(login, login.contains("cch_data={\"cch_uid\":\"ch_"));

        HashMap<String, String> pay = new HashMap<>();
        pay.put("money", "6");
        pay.put("order_no", "o1");
        pay.put("order_name", "gem");
        pay.put("order_ext", "");
        pay.put("role_id", "r1");
        pay.put("role_name", "Ann");
        pay.put("role_level", "3");
        pay.put("server_id", "s1");
        pay.put("server_name", "S1");
        pay.put("h5Rand", "1");
        pay.put("h5AccessToken", "t");
        rig.msdk.userPay(rig.activity, pay);
        String order = call("mUserPay");
        assertTrue(order, order.contains("order_no_m=R") && order.contains("\"amount\":\"6\""));
        // the channel's billing stand-in answers unpaid
        assertEquals("onPayFail pay_fail", rig.await("onPayFail"));

        rig.msdk.roleEnterGame(role());
        assertTrue(call("mRoleEnterGame").contains("roleName=Ann"));
    }

    @Test
    public void theLoginAnswerCanSwitchTheGameToTheOwnFlow() {
        rig = new JobRig(JobRig.ChannelGame.class, SJoyMSDK.getInstance());
        MiscRoutes.switchToOwnFlow.add(rig.msdk.getSdkDev(rig.activity));
        rig.msdk.userLogin(rig.activity);
        call("onSwitchPlatform");
        ChannelPlatform.calls.clear();

        rig.pause();
        rig.msdk.userLogin(rig.activity);
        assertTrue(rig.pump(() -> shown("LoginDialog")));
        assertTrue(ChannelPlatform.calls.toString(), ChannelPlatform.calls.stream().noneMatch(c -> c.startsWith("mUserLogin")));
    }

    @Test
    public void eachBridgeMethodReachesItsJob() {
        rig = new JobRig(JobRig.ChannelGame.class, SJoyMSDK.getInstance());
        H5Bridge bridge = new H5Bridge(rig.activity);
        String roleJson = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"S1\","
                + "\"balance\":\"0\",\"vipLevel\":\"2\",\"partyName\":\"p\",\"timeRoleCreate\":\"1700000000\","
                + "\"timeRoleUpgrade\":\"0\",\"extra\":\"\"}";

        bridge.RaStarShowLogin();
        rig.await("onLoginSuccess");
        bridge.RaStarUploadEnter(roleJson);
        assertTrue(call("mRoleEnterGame").contains("vip=2"));
        bridge.RaStarFinishTask("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"vipLevel\":\"2\",\"serverId\":\"s1\","
                + "\"serverName\":\"S1\",\"taskId\":\"t7\",\"taskName\":\"n\",\"taskStatus\":\"1\",\"taskDetail\":\"d\"}");
        assertTrue(call("mSubmitExtendsInfo").contains("taskType {") );
        bridge.RaStarPay("{\"amt\":\"6\",\"orderNo\":\"o1\",\"subject\":\"gem\",\"extra\":\"x\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
                + "\"roleLevel\":\"3\",\"channel\":\"s1\",\"channelName\":\"S1\",\"h5Rand\":\"9\",\"h5AccessToken\":\"t\"}");
        assertTrue(call("mUserPay").contains("server_id=s1"));
        rig.await("onPayFail pay_fail");

        bridge.RaStarLogout();
        bridge.RaStarShowLogin();
        rig.await("onUserSwitchSuccess");

        bridge.RaStarBindAccount("{\"account\":\"ann01\",\"password\":\"secret1\"}");
        assertTrue(rig.pump(() -> shown("TipsDialog")));
        assertEquals(rig.msdk.getSdkDev(rig.activity), bridge.getSDKDev());
    }
}
