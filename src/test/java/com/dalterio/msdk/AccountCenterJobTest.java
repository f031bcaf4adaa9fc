/*
 * Drives the account centre's pages end to end: each test logs a player in through MsdkCore inside
 * a JobRig, taps the float ball to reach the AccountSafeController, then types and clicks on views
 * found by resource id on the page at the top of its pageStack. Accounts, phones and sms codes
 * live in AccountRoutes, which setUp seeds with a fresh name and the tests read back. Every wait
 * goes through until or await, which step the main looper and poll a condition, failing with the
 * rig's results and the last toast. tearDown ends SdkCore's ball before stopping the rig, so the
 * next test builds a new one.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bind.BoundAccountPage;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.SideMenuDialog;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.sdk.SdkCore;
import com.dalterio.stub.AccountRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** J18: the account centre's pages, after a login through MsdkCore, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterJobTest {

    /**
     * Static, so it keeps counting across the tests of one run and keeps names and phone numbers
     * from repeating.
     */
    private static int next = 1;

    private JobRig rig;
    private Activity activity;
    private MsdkCore core;
    private AccountSafeController center;
    private String name;

    @Before
    public void setUp() {
        rig = new JobRig(Activity.class, new MsdkCore());
        activity = rig.activity;
        core = rig.msdk;
        // nanoTime mod 100000 followed by the counter, so a name is not reused for an account
        // AccountRoutes still holds from an earlier test.
        name = "center" + System.nanoTime() % 100000 + next++;
        AccountRoutes.addAccount(name, "pass123", null);
    }

    @After
    public void tearDown() {
        SdkCore.getInstance().onDestroy(); // the game's Activity ends, and its ball with it
        rig.stop();
    }

    @Test
    public void setNickname() {
        login(name, "pass123");
        open("set_nick_name");
        ((EditText) find("rsdk_fw_snn_name_et")).setText("小明");
        find("rsdk_fw_snn_save_btn").performClick();
        // Saving pops the nickname page, leaving only the account page on the stack.
        until(() -> center.pageStack.size() == 1, "back to the account page");
        // The cached nickname is cleared so that the check below can only pass on a value the
        // account home reads again from the server.
        ItemConfig.nickName = null;
        open("user_main");
        until(() -> "小明".equals(text("rsdk_fw_acl_name_tv")), "the nickname from the server on the account home");
    }

    @Test
    public void pickAnAvatar() {
        login(name, "pass123");
        open("set_avatar");
        final GridView grid = (GridView) find("rsdk_fw_sal_avatar_gv");
        // The list loads asynchronously; position 2 is the third of the 8 avatars, which is why
        // the expected URL ends in 3.png.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8, "avatar list");
        grid.performItemClick(null, 2, 2);
        until(() -> center.pageStack.size() == 1, "back to the account page");
        ItemConfig.avatarUrl = null;
        open("user_main");
        until(() -> (rig.server.base() + "/avatar/3.png").equals(ItemConfig.avatarUrl), "avatar from the server");
    }

    @Test
    public void saveSexBirthdayAndArea() {
        login(name, "pass123");
        open("user_detail");
        // The default sex text alone is not enough: the loading cover must also be gone before a
        // row can be tapped.
        until(() -> "未设置".equals(text("rsdk_fw_adl_sex_tv")) && !loading(), "profile");
        pick("rsdk_fw_adl_sex_ll");
        until(() -> "男".equals(text("rsdk_fw_adl_sex_tv")), "sex saved and shown");
        click("rsdk_fw_adl_birthday_ll"); // no birthday saved yet: the player turns the wheels to 1994-12-23
        View confirm = await(() -> find("rsdk_fw_pc_confirm_btn"), "birthday picker");
        // The confirm button's grandparent holds the wheels as its second child, ordered year,
        // month, day.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) confirm.getParent().getParent()).getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1994);
        ((NumberPicker) wheels.getChildAt(1)).setValue(11);
        ((NumberPicker) wheels.getChildAt(2)).setValue(23);
        // The month wheel counts from zero: the 11 set on it is saved and shown as month 12.
        confirm.performClick();
        until(() -> "1994-12-23".equals(text("rsdk_fw_adl_birthday_tv")), "the picked birthday saved and shown");
        pick("rsdk_fw_adl_birth_address_ll");
        // pick confirms the picker's first choice, which for the area is the first province and
        // its first city.
        until(() -> "北京-北京".equals(text("rsdk_fw_adl_birth_adress_tv")), "area saved and shown");
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        register("pass123");
        click("rsdk_fw_acl_modify_pwd_ll");
        // Tapping the change-password row pushes a second page onto the stack.
        until(() -> center.pageStack.size() == 2, "change password page");
        ((EditText) find("rsdk_fw_pc_v_tv")).setText("wrong12");
        click("rsdk_fw_pc_v_next_btn");
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), "a wrong current password refused");
        // A refused current password leaves the step that takes the new one hidden.
        assertEquals(View.GONE, find("rsdk_fw_cp_c_ll").getVisibility());
        ((EditText) find("rsdk_fw_pc_v_tv")).setText("pass123");
        click("rsdk_fw_pc_v_next_btn");
        until(() -> find("rsdk_fw_cp_c_ll").getVisibility() == View.VISIBLE, "step 2");
        ((EditText) find("rsdk_fw_cp_c_p_et")).setText("newpass9");
        ((EditText) find("rsdk_fw_cp_c_pa_et")).setText("newpass8");
        click("rsdk_fw_cp_c_save_btn");
        // There is no wait here: the mismatch is caught before any request, so the toast is
        // already showing.
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        ((EditText) find("rsdk_fw_cp_c_pa_et")).setText("newpass9");
        click("rsdk_fw_cp_c_save_btn");
        until(() -> find("rsdk_fw_cp_s_ll").getVisibility() == View.VISIBLE, "step 3");
        // Results are cleared so that the awaits after the switch see only its callbacks.
        rig.results.clear();
        core.userSwitch(activity);
        in(await(() -> shown("rsdk_user_lw_other_login_btn"), "switch panel"), "rsdk_user_lw_other_login_btn").performClick();
        typeLogin(name, "pass123");
        // The change must also have reached the server: the old password is now refused there.
        until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), "the old password refused");
        typeLogin(name, "newpass9");
        rig.await("onUserSwitchSuccess"); // login with the new password
    }

    @Test
    public void visitorBindsAPhoneWithAnSmsCode() {
        loginAsVisitor();
        // The suffix is 10000000 plus next*7919 mod 89999999, always eight digits; for next 3 that
        // is 10000000 + 23757, giving 13910023757.
        final String phone = "139" + (10000000 + next * 7919 % 89999999);
        open("visitor_bind_phone");
        ((EditText) find("rsdk_fw_ba_p_p_et")).setText(phone);
        click("rsdk_fw_ba_a_next_btn");
        until(() -> AccountRoutes.code(phone) != null, "code sent to the new phone");
        // The page is resumed before the code is typed, as when the player returns from reading
        // the sms.
        resume();
        ((EditText) find("rsdk_fw_ba_p_c_et")).setText(AccountRoutes.code(phone).equals("000000") ? "111111" : "000000");
        ((EditText) find("rsdk_fw_ba_p_pwd_et")).setText("phone123");
        ((EditText) find("rsdk_fw_ba_p_pwd_confirm_et")).setText("phone123");
        // The code typed is chosen to differ from the one AccountRoutes sent, so this first bind
        // must be refused.
        click("rsdk_fw_ba_p_bind_btn");
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), "a wrong code refused");
        // A refused bind leaves the player a visitor.
        assertTrue(AccountConfig.isVisitor);
        ((EditText) find("rsdk_fw_ba_p_c_et")).setText(AccountRoutes.code(phone));
        click("rsdk_fw_ba_p_bind_btn");
        until(() -> phone.equals(AccountConfig.userName), "bound, the account is now the phone's");
        // Confirming the bound notice logs the player out, which the rig sees as onLogoutSuccess.
        in(await(() -> shown("rsdk_common_tl_confirm2"), "bound notice"), "rsdk_common_tl_confirm2").performClick();
        rig.await("onLogoutSuccess");
        rig.results.clear();
        core.userLogin(activity);
        in(await(() -> shown("rsdk_user_ls_login_btn"), "the saved account"), "rsdk_user_ls_login_btn").performClick();
        rig.await("onUserSwitchSuccess"); // login with the phone and its password: after the logout it comes back as a switch
    }

    @Test
    public void theSafetyPageOffersToChangeTheBoundPhone() {
        // A second account, this one with a phone already bound, so that the safety page has a
        // phone to change.
        AccountRoutes.addAccount(name + "p", "pass123", "13900000015");
        login(name + "p", "pass123");
        open("account_safe");
        until(() -> !loading(), "bind info");
        click("rsdk_fw_as_ml_phone_rl");
        until(() -> center.pageStack.peek() instanceof BoundAccountPage, "the change-bind page of the phone");
        click("rsdk_fw_as_cb_v_c_btn");
        // Waits until a code has been sent and the send button has turned itself off.
        until(() -> AccountRoutes.code("13900000015") != null && !find("rsdk_fw_as_cb_v_c_btn").isEnabled(), "code sent");
        resume(); // back from reading the code: a new one can be asked for
        until(() -> find("rsdk_fw_as_cb_v_c_btn").isEnabled(), "the send button enabled");
    }

    @Test
    public void realNameRejectsABadIdThenTakesAGoodOne() {
        login(name, "pass123");
        open("id");
        until(() -> !loading(), "real-name form");
        // The id field takes the text keyboard class, so an id ending in X can be typed.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard("rsdk_fw_iv_id_et"));
        ((EditText) find("rsdk_fw_iv_name_et")).setText("张三");
        ((EditText) find("rsdk_fw_iv_id_et")).setText("12345");
        click("rsdk_fw_iv_now_btn");
        until(() -> "请输入正确的身份证号码".equals(text("rsdk_fw_iv_id_error_tv")), "the id error");
        ((EditText) find("rsdk_fw_iv_id_et")).setText("11010119900307123X");
        click("rsdk_fw_iv_now_btn");
        until(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()), "verified");

        open("id");
        until(() -> text("rsdk_fw_iv_s_name_tv").endsWith("张三"), "the verified summary");
        // The masked id keeps the first 6 and the last 4 of its 18 characters, with 8 stars in
        // between.
        assertTrue(text("rsdk_fw_iv_s_id_tv").endsWith("110101********123X"));

        open("safe_main");
        until(() -> !loading(), "account safety");
        click("rsdk_fw_as_ml_email_rl");
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard("rsdk_fw_as_b_b_p_et")); // bind an e-mail
    }

    @Test
    public void linkThenUnlinkQq() {
        register("pass123");
        open("account_associated");
        until(() -> !loading(), "links");
        // The go button showing means the account is not linked yet.
        assertEquals(View.VISIBLE, find("rsdk_fw_associated_qq_go").getVisibility());
        click("rsdk_fw_associated_qq_go");
        until(() -> find("rsdk_fw_associated_qq_name").getVisibility() == View.VISIBLE, "QQ linked");

        click("rsdk_fw_associated_qq_name");
        // The unlink flow stacks two pages onto the links page; confirming brings the stack back
        // to 2.
        until(() -> center.pageStack.size() == 3, "unlink page");
        resume();
        click("rsdk_fw_account_relieve_right_now");
        until(() -> center.pageStack.size() == 4, "unlinked");
        click("rsdk_fw_account_relieve_confirm");
        until(() -> center.pageStack.size() == 2 && !loading(), "links again");
        assertEquals(View.VISIBLE, find("rsdk_fw_associated_qq_go").getVisibility());
    }

    @Test
    public void aQqPlayerWithoutAPasswordSetsOneBeforeUnlinking() {
        core.userLogin(activity);
        // A QQ login creates an account without a password of its own.
        in(await(this::loginDialog, "login dialog"), "rsdk_user_login_qq_btn").performClick();
        rig.await("onLoginSuccess"); // QQ login
        openCenter();
        click("rsdk_fw_acl_modify_pwd_ll");
        until(() -> center.pageStack.size() == 2, "change password page");
        // With no password on the account, the step asking for the current one is hidden.
        assertEquals(View.GONE, find("rsdk_fw_pc_v_ll").getVisibility()); // no current password to ask for
        // Leaves the change-password page so the next page opens from the account page.
        center.handleBack(false);

        open("account_associated");
        until(() -> !loading(), "links");
        click("rsdk_fw_associated_qq_go");
        until(() -> find("rsdk_fw_associated_qq_name").getVisibility() == View.VISIBLE, "QQ linked");
        click("rsdk_fw_associated_qq_name");
        // Without a password, the unlink page offers to set one first.
        until(() -> center.pageStack.size() == 3, "no-password page");
        resume();
        click("rsdk_fw_account_relieve_set_pwd");
        until(() -> center.pageStack.size() == 4, "set a password");
        resume();
        ((EditText) find("rsdk_fw_cp_c_p_et")).setText("mine1234");
        ((EditText) find("rsdk_fw_cp_c_pa_et")).setText("mine1234");
        click("rsdk_fw_cp_c_save_btn");
        until(() -> find("rsdk_fw_cp_s_ll").getVisibility() == View.VISIBLE, "password set");
        click("rsdk_fw_cp_s_confirm_btn");

        open("account_associated");
        until(() -> !loading(), "links");
        click("rsdk_fw_associated_qq_name");
        until(() -> center.pageStack.size() == 3, "unlink page");
        click("rsdk_fw_account_relieve_right_now");
        // The unlink now goes through, because the account has a password.
        until(() -> center.pageStack.size() == 4, "unlinked, now that the account has a password");
    }

    @Test
    public void aVisitorBindsANewAccountNameAfterAResume() {
        loginAsVisitor();
        final String account = "v" + name;
        open("visitor_bind_account");
        // The name field takes the text keyboard class, since an account name is not a number.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard("rsdk_fw_ba_p_p_et"));
        ((EditText) find("rsdk_fw_ba_p_p_et")).setText(account);
        click("rsdk_fw_ba_a_next_btn");
        until(() -> center.pageStack.size() == 3, "the new name's password page");
        // The resume comes between the name and password steps and must leave the typed name in
        // place for the bind.
        resume();
        ((EditText) find("rsdk_fw_ba_p_pwd_et")).setText("acct123");
        ((EditText) find("rsdk_fw_ba_p_pwd_confirm_et")).setText("acct123");
        click("rsdk_fw_ba_p_bind_btn");
        until(() -> account.equals(AccountConfig.userName), "bound, the account is now the new name");
    }

    @Test
    public void aRegisteredPhonesFindPasswordLinkOpensOverHttps() {
        // Built the same way as the other phone, with a 138 prefix; setUp bumps next first, so
        // numbers differ across tests.
        final String phone = "138" + (10000000 + next * 7919 % 89999999);
        AccountRoutes.addAccount("p" + name, "phone123", phone);
        loginAsVisitor();
        open("visitor_bind_phone");
        ((EditText) find("rsdk_fw_ba_p_p_et")).setText(phone);
        click("rsdk_fw_ba_a_next_btn");
        until(() -> center.pageStack.size() == 3, "the registered phone's page");
        // For a phone that is already registered, this link opens the find-password page outside
        // the SDK.
        click("rsdk_fw_ba_a_find_pwd_tv");
        // The started Activity's data must use https.
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    // ---- the player's steps ----

    private void login(String account, String pwd) {
        // login and typeLogin need a saved account: the one setUp added, or one a test added
        // itself.
        core.userLogin(activity);
        typeLogin(account, pwd);
        rig.await("onLoginSuccess");
        openCenter();
    }

    private void typeLogin(String account, String pwd) {
        Dialog dialog = await(this::loginDialog, "login dialog");
        ((EditText) in(dialog, "rsdk_user_login_user_name_et")).setText(account);
        ((EditText) in(dialog, "rsdk_user_login_user_pwd_et")).setText(pwd);
        in(dialog, "rsdk_user_login_login_btn").performClick();
    }

    /** A new player registers an account under the offered name, with a password of his own. */
    private void register(String pwd) {
        core.userLogin(activity);
        in(await(this::loginDialog, "login dialog"), "rsdk_user_login_registr_btn").performClick();
        in(await(() -> shown("rsdk_user_pr_register_btn"), "phone register"), "rsdk_user_pr_register_btn").performClick();
        final Dialog dialog = await(() -> shown("rsdk_user_ra_register_btn"), "account register");
        // The offered name is filled in asynchronously; it replaces name so later logins use the
        // new account.
        until(() -> ((TextView) in(dialog, "rsdk_user_ra_name_et")).length() > 0, "offered name");
        name = ((TextView) in(dialog, "rsdk_user_ra_name_et")).getText().toString();
        ((EditText) in(dialog, "rsdk_user_ra_pwd_et")).setText(pwd);
        in(dialog, "rsdk_user_ra_register_btn").performClick();
        rig.await("onLoginSuccess");
        openCenter();
    }

    private void loginAsVisitor() {
        core.userLogin(activity);
        Dialog dialog = await(this::loginDialog, "login dialog");
        in(dialog, "rsdk_user_login_visitor_btn").performClick();
        rig.await("onLoginSuccess");
        openCenter();
    }

    /** The player taps the float ball; its menu opens on the account centre. */
    private void openCenter() {
        // The ball appears only after the login result reaches SdkCore, which creates it on
        // success.
        until(() -> rig.ball() != null, "the float ball");
        rig.tapForMenu();
        // The menu's open page is read from a static field of SideMenuDialog.
        center = (AccountSafeController) SideMenuDialog.currentPage;
        until(() -> !loading(), "account page");
    }

    private void open(String page) {
        center.showPage(page);
    }

    /** Opens a picker from a profile row and confirms its first choice. */
    private void pick(String row) {
        click(row);
        View confirm = await(() -> find("rsdk_fw_pc_confirm_btn"), "picker");
        confirm.performClick();
    }

    /** The game comes back to the front with this page showing. */
    private void resume() {
        // Only the top page gets onResume; the pages beneath it are not called.
        center.pageStack.peek().onResume();
    }

    /** The class of keyboard the field asks for: text, number, phone, ... */
    private int keyboard(String id) {
        // Masking with TYPE_MASK_CLASS drops variation and flags, leaving only the class, such as
        // text or number.
        return ((EditText) find(id)).getInputType() & InputType.TYPE_MASK_CLASS;
    }

    private void click(String id) {
        find(id).performClick();
    }

    private View find(String id) {
        // Views are looked up only in the top page's root view, so an id from a page lower on the
        // stack is not found.
        return center.pageStack.peek().getRootView().findViewById(ResourceUtil.getId(id, activity));
    }

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    private boolean loading() {
        return find("rsdk_fw_bv_loading_rl").getVisibility() == View.VISIBLE;
    }

    private View in(Dialog dialog, String id) {
        // Looks up the id within the dialog's window rather than the Activity.
        return dialog.getWindow().getDecorView().findViewById(ResourceUtil.getId(id, activity));
    }

    private Dialog loginDialog() {
        return shown("rsdk_user_login_login_btn");
    }

    /** The newest dialog showing that shows this view. */
    private Dialog shown(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and null comes back unless the view is really on
        // screen, so await keeps polling.
        return d != null && d.isShowing() && in(d, id) != null && in(d, id).isShown() ? d : null;
    }

    /** Runs the looper a step first (a dialog the call shows comes after it), then until done. */
    private void until(BooleanSupplier done, String what) {
        // The first 50 ms step lets a dialog or request posted by the caller run before the
        // condition is first checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // pump returning false means the wait timed out; the error carries the results and the
        // last toast.
        if (!JobRig.pump(done)) {
            throw new AssertionError("timed out waiting for " + what + "; results " + rig.results
                    + "; toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private <T> T await(Supplier<T> value, String what) {
        // The lambda can only set a final holder, so the last non-null value found is kept there
        // for the return.
        AtomicReference<T> v = new AtomicReference<>();
        until(() -> {
            v.set(value.get());
            return v.get() != null;
        }, what);
        return v.get();
    }
}
