/*
 * Runs the SDK's pay flow through userPay after a password or visitor login, against the stub
 * server's order records in PayRoutes. The pay page is a WebView found through JobRig. The test
 * calls its "RaStarPay" JavaScript bridge directly, as the page's script would, to report success,
 * go back or start UnionPay. Each case ends by awaiting onPaySuccess or onPayFail, with rig.pause
 * between payments made in the same test.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.module.pay.RSDKPayActivity;
import com.dalterio.stub.AccountRoutes;
import com.dalterio.stub.PayRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** J9: the SDK's own pay flow as the game calls it (userPay), against the stand-in's orders. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    /**
     * Stays null until login or a test builds its own rig, so tearDown checks it before stopping.
     */
    private JobRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.stop();
        }
        System.clearProperty("stub.id_card");
    }

    @Test
    public void j9PayOnThePayPageGivesPaySuccess() {
        login("payer01");
        // JobRig.order builds the order map for the given amount; only the order name is changed
        // here.
        HashMap<String, String> order = JobRig.order("6");
        order.put("order_name", "60 gems");
        rig.msdk.userPay(rig.activity, order);
        WebView page = payPage();

        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(rig.server.base() + "/api/payHomePageUrl?") && url.contains("m_ext=RaStarPay"));
        assertEquals("60 gems", Uri.parse(url).getQueryParameter("app_subject"));
        // Takes the R-prefixed order number from the URL, so "...&order_no=R42&..." gives "R42".
        // The stub's record of that order must hold the amount 6.
        String orderNo = url.replaceAll(".*order_no=(R\\d+).*", "$1");
        assertEquals("6", PayRoutes.orders.get(orderNo).get("order_money"));
        bridge(page).paySuccess();
        rig.await("onPaySuccess");

        // the page's back with no history left ends the pay as cancelled
        rig.pause();
        rig.msdk.userPay(rig.activity, JobRig.order("6"));
        ((CommonWebInterface) bridge(payPage())).goBack();
        assertEquals("onPayFail pay_cancel", rig.await("onPayFail"));
    }

    @Test
    public void emptyKeyZeroAmountAndTheUnpaidUnionPayAnswer() {
        login("payer02");
        HashMap<String, String> noRole = JobRig.order("6");
        // With role_id missing, the pay stops before any page opens and reports empty parameters.
        noRole.remove("role_id");
        rig.msdk.userPay(rig.activity, noRole);
        assertEquals("onPayFail 支付参数为空", rig.await("onPayFail"));

        // "0": the player picks the amount, and pay runs again with it
        rig.pause();
        // An amount of "0" opens an input for the player. The amount typed there, 30, becomes a
        // new order on the stub.
        rig.msdk.userPay(rig.activity, JobRig.order("0"));
        rig.pump(() -> rig.view("rsdk_pay_sml_input_et") != null);
        ((EditText) rig.view("rsdk_pay_sml_input_et")).setText("30");
        rig.view("rsdk_pay_sml_confirm_btn").performClick();
        WebView page = payPage();
        assertTrue(PayRoutes.orders.values().stream().anyMatch(o -> "30".equals(o.get("order_money"))));

        // UnionPay: the billing stand-in answers unpaid
        bridge(page).payUpomp("tn001");
        // payUpomp starts RSDKPayActivity. The test builds that Activity from the recorded intent,
        // the stub answers unpaid, and the Activity finishes after reporting onPayFail.
        rig.pump(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RSDKPayActivity.class.getName(), intent.getComponent().getClassName());
        Activity unionPay = Robolectric.buildActivity(RSDKPayActivity.class, intent).setup().get();
        assertEquals("onPayFail 银联支付失败！", rig.await("onPayFail"));
        assertTrue(unionPay.isFinishing());

        // the account now needs a real name: the verify prompt, and its answer ends the pay
        System.setProperty("stub.id_card", "2");
        rig.pause();
        rig.msdk.userPay(rig.activity, JobRig.order("6"));
        cancelTips("实名认证");
        assertTrue(rig.await("onPayFail").contains("实名认证"));
    }

    @Test
    public void aVisitorIsAskedToBindFirst() {
        // No account is added here; the rig logs in through the visitor button instead.
        rig = new JobRig(Activity.class, new MsdkCore());
        rig.msdk.userLogin(rig.activity);
        rig.pump(() -> rig.view("rsdk_user_login_visitor_btn") != null);
        rig.view("rsdk_user_login_visitor_btn").performClick();
        rig.await("onLoginSuccess");

        rig.msdk.userPay(rig.activity, JobRig.order("6"));
        cancelTips("游客账号请先绑定账号再充值");
        assertEquals("onPayFail 游客账号请先绑定账号再充值", rig.await("onPayFail"));
    }

    private void login(String name) {
        // Builds a fresh rig and adds the account with password "secret01" before opening the
        // login dialog.
        rig = new JobRig(Activity.class, new MsdkCore());
        AccountRoutes.addAccount(name, "secret01", null);
        rig.msdk.userLogin(rig.activity);
        rig.pump(() -> rig.view("rsdk_user_login_user_name_et") != null);
        ((EditText) rig.view("rsdk_user_login_user_name_et")).setText(name);
        ((EditText) rig.view("rsdk_user_login_user_pwd_et")).setText("secret01");
        rig.view("rsdk_user_login_login_btn").performClick();
        rig.await("onLoginSuccess");
    }

    /** Answers "cancel" on the tips dialog that says text. */
    private void cancelTips(String text) {
        // Waits until a tips dialog shows a message containing the given text before pressing its
        // cancel button.
        rig.pump(() -> rig.view("rsdk_common_tl_content_tv") != null
                && ((TextView) rig.view("rsdk_common_tl_content_tv")).getText().toString().contains(text));
        rig.view("rsdk_common_tl_cancel").performClick();
    }

    private WebView payPage() {
        return rig.page("PayDialog");
    }

    /** What the page's script reaches as RaStarPay. */
    private static PayWebInterface bridge(WebView page) {
        return (PayWebInterface) shadowOf(page).getJavascriptInterface("RaStarPay");
    }
}
