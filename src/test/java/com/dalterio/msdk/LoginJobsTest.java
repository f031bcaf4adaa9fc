/*
 * Drives the login-side UI the way a player would: it opens the SDK's dialogs through MsdkCore,
 * finds views by resource name, types into fields and clicks buttons. Each step then waits on
 * JobRig for the result callback, a toast, a new view or a request in the stub server's log.
 * Accounts and SMS codes come from AccountRoutes. System properties named "stub.*" change the
 * server's answers for one test, and tearDown clears every one of them. Helpers at the bottom
 * pause briefly after each open or click so the UI work can run before the next step.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.stub.AccountRoutes;
import com.dalterio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** J3-J8: login, register, find password, switch, logout and the after-login checks, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * These fields are copied from a JobRig built fresh for each test.
     */
    private JobRig rig;
    private StubServer server;
    private Activity activity;
    private MsdkCore msdk;
    private List<String> results;

    @Before
    public void setUp() {
        rig = new JobRig(Activity.class, new MsdkCore());
        server = rig.server;
        activity = rig.activity;
        msdk = rig.msdk;
        results = rig.results;
    }

    @After
    public void tearDown() {
        // The stub.* properties are cleared after the rig is stopped, so server answers set for
        // one test do not carry over into the next.
        rig.stop();
        System.clearProperty("stub.id_card");
        System.clearProperty("stub.logined");
        System.clearProperty("stub.mobile_bind");
        System.clearProperty("stub.active");
        System.clearProperty("stub.visitor");
    }

    @Test
    public void j3PasswordLoginGivesTokenAndUid() {
        // The third argument is the account's phone; null gives an account with no phone bound.
        AccountRoutes.addAccount("player01", "secret01", null);
        login("player01", "secret01");

        String login = rig.await("onLoginSuccess");
        // Expects a 32-character word token and a numeric uid in the callback text, which also
        // serves as the failure message.
        assertTrue(login, login.matches(".*token=\\w{32}.*") && login.matches(".*uid=\\d+.*"));
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndNoCallback() {
        AccountRoutes.addAccount("player02", "secret02", null);
        login("player02", "nope");
        // The toast shows the server's own message text. The empty results that follow show that a
        // wrong password sends no callback to the game.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void j3VisitorAndQqLogin() {
        open("rsdk_user_login_visitor_btn");
        rig.await("onLoginSuccess");
        // Checks that the visitor button's request reached the stub server's visitor registration
        // path.
        assertTrue(log("/api/visitorRegUrl"));

        switchUser();
        click("rsdk_user_lw_other_login_btn");
        click("rsdk_user_login_qq_btn");
        // A login made from the switch flow is reported as onUserSwitchSuccess, not
        // onLoginSuccess.
        rig.await("onUserSwitchSuccess");
        assertTrue(log("/api/thirdLoginUrl"));
    }

    @Test
    public void aRefusedFirstLaunchVisitorLoginReportsTheFailure() {
        // With auto visitor registration on, userLogin tries a visitor login without any click.
        // The property then makes the stub refuse it, and its message comes back in onLoginFail.
        AppPrefs.setAutoRegisterVisitor(activity, "1"); // the game's sjoys_app.ini: autoRegisterVisitor=1
        System.setProperty("stub.visitor", "0");
        msdk.userLogin(activity);

        assertEquals("onLoginFail 游客登录已关闭", rig.await("onLoginFail"));
    }

    @Test
    public void cancellingTheLoginDialogReportsLoginCancel() {
        msdk.userLogin(activity);
        rig.idle(300);
        // Cancelling the dialog itself, not pressing any button, is what the SDK reports as
        // login_cancel.
        ShadowDialog.getLatestDialog().cancel();
        rig.idle(100);

        assertTrue(results.toString(), results.contains("onLoginFail login_cancel"));
    }

    @Test
    public void theSavedAccountLogsInByItselfNextTime() {
        AccountRoutes.addAccount("player03", "secret03", null);
        login("player03", "secret03");
        rig.await("onLoginSuccess");
        // Clearing the log means the check below sees only requests sent by the second userLogin,
        // which logs in with no typing.
        server.log.clear();

        rig.pause();
        msdk.userLogin(activity);
        rig.await("onLoginSuccess");
        assertTrue(log("/api/loginUrl"));
    }

    @Test
    public void j4PhoneRegisterWithTheSmsCode() {
        open("rsdk_user_login_registr_btn");
        type("rsdk_user_rp_phone_et", "13800000001");
        click("rsdk_user_rp_code_get_code_btn");
        // Waits until the stub has issued a code for this phone, then types that code.
        waitUntil(() -> AccountRoutes.code("13800000001") != null);
        type("rsdk_user_rp_code_et", AccountRoutes.code("13800000001"));
        type("rsdk_user_rp_pwd_et", "secret04");
        click("rsdk_user_rp_register_btn");
        rig.await("onLoginSuccess");
    }

    @Test
    public void j4AccountRegisterWithTheOfferedName() {
        open("rsdk_user_login_registr_btn");
        click("rsdk_user_pr_register_btn");
        // Waits for the stub to fill in an offered account name starting with "sj"; only the
        // password is typed.
        waitUntil(() -> text("rsdk_user_ra_name_et").startsWith("sj"));
        type("rsdk_user_ra_pwd_et", "secret05");
        click("rsdk_user_ra_register_btn");
        rig.await("onLoginSuccess");
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        open("rsdk_user_login_registr_btn");
        // With the phone empty, register shows a toast at once, and get-code is pressed empty too.
        // The log check then shows neither button sent a request.
        click("rsdk_user_rp_register_btn");
        assertEquals("请输入您的手机号码！", ShadowToast.getTextOfLatestToast());
        click("rsdk_user_rp_code_get_code_btn");
        rig.idle(300);

        assertFalse(log("/api/mobileVcodeUrl") || log("/api/mobileRegUrl"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        open("rsdk_user_login_registr_btn");
        type("rsdk_user_rp_phone_et", "13800000002");
        // The stub never issued this code, so the server refuses it and the game gets no callback.
        type("rsdk_user_rp_code_et", "000000");
        type("rsdk_user_rp_pwd_et", "secret06");
        click("rsdk_user_rp_register_btn");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void j5FindThePasswordByPhoneAndLogInWithTheNewOne() {
        AccountRoutes.addAccount("player07", "secret07", "13800000007");
        open("rsdk_user_find_pwd_btn");
        type("rsdk_user_fpm_name_et", "player07");
        click("rsdk_user_fpm_confirm_account_btn");
        // Each waitUntil here holds until the next page of the find-password flow has been shown.
        waitUntil(() -> rig.view("rsdk_user_fps_phone_type_rl") != null);
        click("rsdk_user_fps_phone_type_rl");
        click("rsdk_user_fpv_code_get_code_btn");
        waitUntil(() -> AccountRoutes.code("13800000007") != null);
        type("rsdk_user_fpv_code_et", AccountRoutes.code("13800000007"));
        click("rsdk_user_fpv_next_btn");
        waitUntil(() -> rig.view("rsdk_user_fps_new_pwd_et") != null);
        type("rsdk_user_fps_new_pwd_et", "newpass07");
        type("rsdk_user_fps_confirm_new_pwd_et", "newpass07");
        click("rsdk_user_fps_next_btn");
        // After the reset, the flow returns to the login page with the account name already filled
        // in.
        waitUntil(() -> rig.view("rsdk_user_login_login_btn") != null);

        assertEquals("player07", text("rsdk_user_login_user_name_et"));
        type("rsdk_user_login_user_pwd_et", "newpass07");
        click("rsdk_user_login_login_btn");
        rig.await("onLoginSuccess");
    }

    @Test
    public void j6SwitchToTheSecondSavedAccount() {
        AccountRoutes.addAccount("player08", "secret08", null);
        AccountRoutes.addAccount("player09", "secret09", null);
        login("player08", "secret08");
        rig.await("onLoginSuccess");
        switchUser();
        click("rsdk_user_lw_other_login_btn");
        // The login page is already open from the click above, so login2 only fills it in.
        login2("player09", "secret09");
        rig.await("onUserSwitchSuccess");
        rig.pause();
        switchUser();
        // The switch page shows the account used last. Its list holds both saved accounts, and
        // position 1 is expected to be the earlier one, player08.
        assertEquals("player09", text("rsdk_user_ls_user_name_tv"));
        click("rsdk_user_ls_extends_ibtn");
        ListView list = (ListView) latestPopup().getContentView();
        assertEquals(2, list.getCount());
        list.performItemClick(list, 1, 1);
        assertEquals("player08", text("rsdk_user_ls_user_name_tv"));
        click("rsdk_user_ls_login_btn");
        rig.await("onUserSwitchSuccess");
    }

    @Test
    public void j7VisitorBindAccountLogsOutOnConfirm() {
        open("rsdk_user_login_visitor_btn");
        rig.await("onLoginSuccess");
        // Binding a visitor brings up a tips dialog, and its confirm button ends in a logout.
        msdk.visitorBindAccount("player10", "secret10");
        rig.idle(300);
        click("rsdk_common_tl_confirm2");
        rig.await("onLogoutSuccess");
    }

    @Test
    public void theForcedRealNameDialogOffersOnlyASwitch() {
        // With the forced real-name answer, the dialog has a switch-account button but no close
        // button. Switching logs out, and no login result reaches the game.
        System.setProperty("stub.id_card", "1");
        AccountRoutes.addAccount("player11", "secret11", null);
        login("player11", "secret11");
        waitUntil(() -> rig.view("rsdk_common_iv_switch_account") != null);
        assertNull(rig.view("rsdk_common_iv_title_close"));
        click("rsdk_common_iv_switch_account");
        rig.await("onLogoutSuccess");
        assertTrue(results.toString(), results.isEmpty());

        // Logging in again through the switch page brings the same real-name dialog back after a
        // new login request.
        open("rsdk_user_ls_login_btn");
        waitUntil(() -> rig.view("rsdk_common_iv_switch_account") != null);
        assertTrue(log("/api/loginUrl"));
    }

    @Test
    public void j8RealNameThenNoticeAndBindPhonePrompt() {
        // These three answers chain the real-name form, the notice web dialog and the bind-phone
        // prompt; cancelling the prompt finishes the login.
        System.setProperty("stub.id_card", "2");
        System.setProperty("stub.logined", "1");
        System.setProperty("stub.mobile_bind", "1");
        AccountRoutes.addAccount("player12", "secret12", null);
        login("player12", "secret12");
        waitUntil(() -> rig.view("rsdk_common_vi_verify_now_btn") != null);
        type("rsdk_common_vi_name_input_et", "张三");
        type("rsdk_common_vi_id_input_et", "11010519900307123X");
        click("rsdk_common_vi_verify_now_btn");
        waitUntil(() -> rig.view("rsdk_tv_confirm") != null);
        assertNotNull(JobRig.shown("WebDialog"));
        click("rsdk_tv_cancel");
        rig.await("onLoginSuccess");
    }

    @Test
    public void anActivationCodeIsAskedForAndRefused() {
        // After the invalid code is refused, the extra 1.5 s shows that the activation dialog
        // stays open and no callback is sent.
        System.setProperty("stub.active", "1");
        AccountRoutes.addAccount("player13", "secret13", null);
        login("player13", "secret13");
        waitUntil(() -> rig.view("rsdk_common_al_enter_btn") != null);
        type("rsdk_common_al_input_et", "ABCD-1234");
        click("rsdk_common_al_enter_btn");
        waitUntil(() -> "内测资格码无效".equals(ShadowToast.getTextOfLatestToast()));
        rig.idle(1500);

        assertNotNull(rig.view("rsdk_common_al_enter_btn"));
        assertTrue(results.toString(), results.isEmpty());
    }

    // ---- the player's hands ----

    private void login(String name, String pwd) {
        // Gives the login dialog 300 ms to appear before its fields are looked up.
        msdk.userLogin(activity);
        rig.idle(300);
        login2(name, pwd);
    }

    private void login2(String name, String pwd) {
        type("rsdk_user_login_user_name_et", name);
        type("rsdk_user_login_user_pwd_et", pwd);
        click("rsdk_user_login_login_btn");
    }

    /** Opens the login dialog and presses one of its buttons. */
    private void open(String button) {
        msdk.userLogin(activity);
        rig.idle(300);
        click(button);
    }

    private void switchUser() {
        msdk.userSwitch(activity);
        rig.idle(300);
    }

    /**
     * Gives "" when the view is absent, so the waitUntil checks above can poll before the view
     * exists without a null error.
     */
    private String text(String name) {
        View v = rig.view(name);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private void type(String name, String text) {
        ((EditText) rig.view(name)).setText(text);
    }

    /**
     * Each click is followed by 200 ms of idling so the work it starts can run before the next
     * step.
     */
    private void click(String name) {
        rig.view(name).performClick();
        rig.idle(200);
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A match needs a space right after the path, so a longer path that only starts with the same
     * text does not count.
     */
    private boolean log(String path) {
        for (String line : server.log) {
            if (line.startsWith(path + " ")) {
                return true;
            }
        }
        return false;
    }

    /**
     * On timeout, the failure message carries both the callbacks received and the server's request
     * log.
     */
    private void waitUntil(BooleanSupplier done) {
        assertTrue(results + " " + server.log, rig.pump(done));
    }
}
