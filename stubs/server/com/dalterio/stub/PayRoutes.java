/*
 * Stand-in server routes (test sources) for pay, exit, roles and customer service:
 * - createOrderUrl: checks the sign and the access token; a visitor account not yet bound answers 5014 (bind
 *   first), an account without real name while real name is required (stub.id_card, see AccountRoutes) -5014,
 *   any other a new order with its trade_data (kept in orders).
 * - payHomePageUrl: the pay page for an order (its buttons call the page's RaStarPay bridge).
 * - Exit display config in the init reply (dialog.exit), chosen by the system property stub.exit_type:
 *   "1" normal (banner and three entries, each a plain page), "2" recommend (three games), unset none.
 * - roleCreateTimeUrl: the create time of a role (sid + role_name), recorded the first time it is asked for;
 *   busyLookups makes the next lookups fail.
 * - oldCustomerServiceUrl: the customer-service page, for a signed request.
 */
package com.dalterio.stub;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayRoutes {

    /** Orders created, by order number: the create-order request's params. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Role create times (seconds), by sid + "/" + role_name. */
    public static final Map<String, Long> roleCreateTimes = new ConcurrentHashMap<>();
    /** For tests: this many coming create-time lookups answer "busy", as a server under load would. */
    public static final AtomicInteger busyLookups = new AtomicInteger();

    private static final AtomicInteger orderSeq = new AtomicInteger(1000);

    static void register(StubServer s) {
        s.route("/api/createOrderUrl", InitRoutes.signed(PayRoutes::createOrder));
        s.route("/api/payHomePageUrl", PayRoutes::payPage);
        s.route("/api/roleCreateTimeUrl", InitRoutes.signed(PayRoutes::roleCreateTime));
        s.route("/api/oldCustomerServiceUrl", PayRoutes::customerService);
        for (String page : new String[]{"tag_1", "tag_2", "tag_3", "exit_banner"}) {
            s.route("/page/" + page, p -> StubServer.page(page));
        }
    }

    private static String createOrder(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = AccountRoutes.byToken(p);
        if (a == null) {
            return StubServer.fail(4007, "登录已失效，请重新登录");
        }
        if ("3".equals(a.regType) && !a.pwdSet) {
            return StubServer.fail(5014, "游客账号请先绑定账号再充值");
        }
        if (!"0".equals(System.getProperty("stub.id_card", "0")) && a.idNumber == null) {
            return StubServer.fail(-5014, "未实名认证");
        }
        for (String key : new String[]{"order_money", "app_order_no", "app_subject", "role_id", "sid"}) {
            if (isEmpty(p.get(key))) {
                return StubServer.fail(4002, key + " is empty");
            }
        }
        String orderNo = "R" + orderSeq.incrementAndGet();
        orders.put(orderNo, p);
        JSONObject trade = new JSONObject();
        trade.put("order_no", orderNo);
        trade.put("order_money", p.get("order_money"));
        trade.put("app_subject", p.get("app_subject"));
        trade.put("app_order_no", p.get("app_order_no"));
        return StubServer.ok(new JSONObject().put("trade_data", trade));
    }

    private static String payPage(Map<String, String> p) {
        Map<String, String> order = orders.get(p.get("order_no"));
        if (order == null || !"RaStarPay".equals(p.get("m_ext"))) {
            return "<html><body><h3>订单不存在</h3><button onclick=\"RaStarPay.payClose()\">关闭</button></body></html>";
        }
        return "<html><body><h3>" + order.get("app_subject") + "  ¥" + order.get("order_money") + "</h3>"
                + "<button onclick=\"RaStarPay.paySuccess()\">支付</button>"
                + "<button onclick=\"RaStarPay.payUpomp('tn" + p.get("order_no") + "')\">银联支付</button>"
                + "<button onclick=\"RaStarPay.payFail()\">支付失败</button>"
                + "<button onclick=\"RaStarPay.payClose()\">关闭</button></body></html>";
    }

    /** Adds the exit display config that stub.exit_type names to the init reply's dialog object. */
    static void addExitDisplay(StubServer s, JSONObject data) throws Exception {
        String type = System.getProperty("stub.exit_type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return;
        }
        JSONObject exit = new JSONObject().put("display_type", type);
        String[] names = {"礼包", "论坛", "VIP"};
        for (int i = 1; i <= 3; i++) {
            if ("1".equals(type)) {
                exit.put("tag_" + i, new JSONObject().put("display_name", names[i - 1])
                        .put("icon_url", s.base() + "/img/tag_" + i + ".png").put("target_url", s.base() + "/page/tag_" + i));
            } else {
                exit.put("app_game_" + i, new JSONObject().put("app_id", "2000" + i).put("app_name", "游戏" + i)
                        .put("category_name", "角色扮演").put("app_icon", s.base() + "/img/game_" + i + ".png")
                        .put("dow_url", s.base() + "/download/game_" + i + ".apk"));
            }
        }
        if ("1".equals(type)) {
            exit.put("img", s.base() + "/img/exit_banner.png").put("url", s.base() + "/page/exit_banner");
        }
        JSONObject dialog = data.optJSONObject("dialog");
        data.put("dialog", (dialog == null ? new JSONObject() : dialog).put("exit", exit));
    }

    private static String roleCreateTime(Map<String, String> p) throws Exception {
        if (busyLookups.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return StubServer.fail(503, "服务繁忙，请稍后再试");
        }
        if (isEmpty(p.get("sid")) || isEmpty(p.get("role_name"))) {
            return StubServer.fail(4002, "角色不存在");
        }
        long time = roleCreateTimes.computeIfAbsent(p.get("sid") + "/" + p.get("role_name"), k -> System.currentTimeMillis() / 1000);
        return StubServer.ok(new JSONObject().put("create_time", time));
    }

    private static String customerService(Map<String, String> p) {
        if (InitRoutes.checkSign(p) != null) {
            return "<html><body><h3>sign error</h3></body></html>";
        }
        return "<html><body><h3>客服中心</h3><p>角色：" + p.get("role_name") + "</p>"
                + "<button onclick=\"RaStarWeb.enClose()\">关闭</button></body></html>";
    }

    private static boolean isEmpty(String v) {
        return v == null || v.isEmpty();
    }
}
