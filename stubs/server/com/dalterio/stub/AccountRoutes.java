/*
 * Stand-in server routes (test sources) for login, register, find password and the after-login
 * checks: password, visitor, QQ/WeChat login, account and phone register, SMS and e-mail codes,
 * the bound contacts, find password, the password checks before binding a phone, real name and
 * activation. Accounts live in memory (ACCOUNTS, by vname); every code sent is printed on the
 * console and kept in CODES (by phone or e-mail), where tests read it. Login data is encoded as
 * UserManager decodes it: u_info and app_active with CryptoUtil under the app's key.
 * Knobs (system properties, read on each login): stub.id_card=1|2|3 (the real-name state an
 * unverified account is sent: 1 forced, 2 optional, 3 timed, forced when stub.id_force=1),
 * stub.mobile_bind=1 (ask an account without a phone to bind one), stub.logined=1 (a notice page
 * after login), stub.active=1 (ask for an activation code; no code is ever accepted),
 * stub.visitor=0 (visitor sign-in closed).
 */
package com.dalterio.stub;

import com.dalterio.framework.util.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountRoutes {

    static class Account {
        String uid;
        String uname;
        String vname;
        String pwd;
        /** False when the server made the password (visitor, QQ/WeChat): it is then handed out as mpwd. */
        boolean pwdSet;
        String regType;
        String mobile;
        String email;
        String realName;
        String idNumber;
        String unionId;
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, Account> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, Account> F_TOKENS = new ConcurrentHashMap<>();
    /** The last code sent to each phone number or e-mail address. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** The visitor account of each device. */
    private static final Map<String, Account> VISITORS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_UID = new AtomicInteger(100001);
    private static final Random RANDOM = new Random();

    static void register(final StubServer s) {
        s.route("/api/loginUrl", InitRoutes.signed(p -> login(s, p)));
        s.route("/api/visitorRegUrl", InitRoutes.signed(p -> visitor(s, p)));
        s.route("/api/thirdLoginUrl", InitRoutes.signed(p -> thirdLogin(s, p)));
        s.route("/api/accountRegUrl", InitRoutes.signed(p -> accountRegister(s, p)));
        s.route("/api/mobileRegUrl", InitRoutes.signed(p -> mobileRegister(s, p)));
        s.route("/api/getAccountUrl", InitRoutes.signed(AccountRoutes::freeName));
        s.route("/api/mobileVcodeUrl", InitRoutes.signed(p -> sendCode(p, p.get("mobile"))));
        s.route("/api/emailVcodeUrl", InitRoutes.signed(p -> sendCode(p, p.get("email"))));
        s.route("/api/bindInfoUrl", InitRoutes.signed(AccountRoutes::bindInfo));
        s.route("/api/checkVcodeUrl", InitRoutes.signed(AccountRoutes::checkCode));
        s.route("/api/findPwdUrl", InitRoutes.signed(AccountRoutes::resetPassword));
        s.route("/api/checkEmptyPwdUrl", AccountRoutes::emptyPassword);
        s.route("/api/checkPwdUrl", InitRoutes.signed(AccountRoutes::checkPassword));
        s.route("/api/identifyReportUrl", AccountRoutes::identify);
        s.route("/api/bindIdUrl", InitRoutes.signed(AccountRoutes::realName));
        s.route("/api/checkActiveUrl", InitRoutes.signed(AccountRoutes::checkActive));
        s.route("/api/activeUrl", InitRoutes.signed(AccountRoutes::activate));
        s.route("/page/logined", p -> "<html><body><h3>欢迎进入游戏</h3></body></html>");
    }

    // ---- login and register: each answers with the login data ----

    private static String login(StubServer s, Map<String, String> p) throws Exception {
        JSONObject info = uInfo(p);
        Account a = find(info.optString("vname"));
        if (a == null) {
            return StubServer.fail(4004, "账号不存在");
        }
        if (!a.pwd.equals(info.optString("pwd"))) {
            return StubServer.fail(4003, "账号或密码错误");
        }
        return loginData(s, p, a, false);
    }

    private static String visitor(StubServer s, Map<String, String> p) throws Exception {
        if ("0".equals(System.getProperty("stub.visitor"))) {
            return StubServer.fail(4006, "游客登录已关闭");
        }
        Account a = VISITORS.get(p.get("device_id"));
        boolean created = a == null;
        if (created) {
            a = create(freeName("yk"), randomPassword(), false, "3");
            VISITORS.put(p.get("device_id"), a);
        }
        return loginData(s, p, a, created);
    }

    private static String thirdLogin(StubServer s, Map<String, String> p) throws Exception {
        String unionId = p.get("bind_v");
        String type = p.get("bind_type");
        if (unionId == null || unionId.isEmpty()) {
            return StubServer.fail(4002, "授权信息不完整");
        }
        for (Account a : ACCOUNTS.values()) {
            if ((type + ":" + unionId).equals(a.unionId)) {
                return loginData(s, p, a, false);
            }
        }
        Account a = create(freeName("7".equals(type) ? "qq" : "wx"), randomPassword(), false, type);
        a.unionId = type + ":" + unionId;
        return loginData(s, p, a, true);
    }

    private static String accountRegister(StubServer s, Map<String, String> p) throws Exception {
        JSONObject info = uInfo(p);
        String name = info.optString("vname");
        String pwd = info.optString("pwd");
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            return StubServer.fail(4002, "账号须为4-20位字母、数字或下划线");
        }
        if (pwd.length() < 6) {
            return StubServer.fail(4002, "密码至少6位");
        }
        if (find(name) != null) {
            return StubServer.fail(4002, "该账号已存在");
        }
        return loginData(s, p, create(name, pwd, true, "1"), true);
    }

    private static String mobileRegister(StubServer s, Map<String, String> p) throws Exception {
        JSONObject info = uInfo(p);
        String phone = info.optString("vname");
        String pwd = info.optString("pwd");
        if (!p.getOrDefault("vcode", "").equals(CODES.get(phone))) {
            return StubServer.fail(4005, "验证码错误");
        }
        if (find(phone) != null) {
            return StubServer.fail(4002, "该手机号已注册");
        }
        if (pwd.length() < 6) {
            return StubServer.fail(4002, "密码至少6位");
        }
        CODES.remove(phone);
        Account a = create(phone, pwd, true, "2");
        a.mobile = phone;
        return loginData(s, p, a, true);
    }

    private static String freeName(Map<String, String> p) throws Exception {
        return StubServer.ok(new JSONObject().put("account", freeName("sj")));
    }

    /** The data UserManager.handleLoginResponse reads; the after-login checks follow the knobs. */
    private static String loginData(StubServer s, Map<String, String> p, Account a, boolean created) throws Exception {
        String key = InitRoutes.APP_KEYS.get(p.get("app_id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, a);
        JSONObject info = new JSONObject();
        info.put("uid", a.uid);
        info.put("uname", a.uname);
        info.put("vname", a.vname);
        info.put("reg_type", a.regType);
        if (!a.pwdSet) {
            info.put("mpwd", a.pwd);
        }
        info.put("bind_info", bound(a).toString());
        info.put("is_reg", String.valueOf(created));
        info.put("id_card", idCard(a));
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        data.put("u_info", CryptoUtil.encrypt(info.toString(), key));
        JSONObject dialog = new JSONObject();
        if ("1".equals(System.getProperty("stub.logined"))) {
            dialog.put("logined", new JSONObject().put("url", s.base() + "/page/logined").put("state", "1"));
        }
        if ("1".equals(System.getProperty("stub.mobile_bind")) && a.mobile == null) {
            dialog.put("mobile_bind", new JSONObject().put("state", 1));
        }
        data.put("dialog", dialog);
        // the float ball menu's items (ItemConfig.setFloatIcon): tabs one and two, the rest under "more"
        data.put("float_icon", new JSONArray()
                .put(new JSONObject().put("itemName", "gf_display").put("showName", "福利"))
                .put(new JSONObject().put("itemName", "kf_display").put("showName", "客服"))
                .put(new JSONObject().put("itemName", "msg_display").put("showName", "消息")).toString());
        if ("1".equals(System.getProperty("stub.active"))) {
            JSONObject active = new JSONObject();
            active.put("state", "1");
            active.put("url", s.base() + "/page/logined");
            active.put("a_qq_group_key", "");
            active.put("i_qq_group_key", "");
            active.put("i_qq_group_num", "");
            active.put("start", "");
            active.put("end", "");
            active.put("code_id", "c" + a.uid);
            data.put("app_active", CryptoUtil.encrypt(active.toString(), key));
        }
        return StubServer.ok(data);
    }

    private static JSONObject idCard(Account a) throws Exception {
        String state = System.getProperty("stub.id_card", "0");
        return new JSONObject()
                .put("id_confirm", a.idNumber != null ? "1" : "0")
                .put("state", state)
                .put("force", System.getProperty("stub.id_force", "0"));
    }

    // ---- codes, bound contacts, find password ----

    private static String sendCode(Map<String, String> p, String target) throws Exception {
        if (target == null || target.isEmpty()) {
            return StubServer.fail(4002, "请输入手机号码或邮箱");
        }
        boolean registered = find(target) != null || boundTo(target) != null;
        if ("reg".equals(p.get("type")) && registered) {
            return StubServer.fail(4002, "该手机号已注册");
        }
        if ("findpwd".equals(p.get("type")) && boundTo(target) == null) {
            return StubServer.fail(4004, "该手机号或邮箱未绑定账号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(target, code);
        System.out.println("[stub] code for " + target + " (" + p.get("type") + "): " + code);
        return StubServer.envelope(200, "验证码已发送，请注意查收", "");
    }

    /** fetchBindInfo / getBindInfo: the phone, e-mail and ID bound to the account named in u_info. */
    private static String bindInfo(Map<String, String> p) throws Exception {
        Account a = find(uInfo(p).optString("vname"));
        if (a == null) {
            return StubServer.fail(4004, "账号不存在");
        }
        return StubServer.ok(bound(a));
    }

    /** A code sent to the account's phone or e-mail (bind_val), exchanged for an f_token. */
    private static String checkCode(Map<String, String> p) throws Exception {
        JSONObject info = uInfo(p);
        Account a = find(info.optString("uname"));
        String target = info.optString("bind_val");
        if (a == null) {
            return StubServer.fail(4004, "账号不存在");
        }
        if (!target.equals(a.mobile) && !target.equals(a.email)) {
            return StubServer.fail(4002, "该手机号或邮箱未绑定此账号");
        }
        if (!p.getOrDefault("vcode", "").equals(CODES.get(target))) {
            return StubServer.fail(4005, "验证码错误");
        }
        CODES.remove(target);
        return StubServer.ok(new JSONObject().put("f_token", fToken(a)));
    }

    private static String resetPassword(Map<String, String> p) throws Exception {
        Account a = F_TOKENS.get(p.getOrDefault("f_token", ""));
        if (a == null) {
            return StubServer.fail(4006, "验证已过期，请重新获取验证码");
        }
        JSONObject info = uInfo(p);
        String name = info.optString("vname");
        if (a != find(name) && a != boundTo(name)) {
            return StubServer.fail(4002, "账号不匹配");
        }
        if (info.optString("pwd").length() < 6) {
            return StubServer.fail(4002, "密码至少6位");
        }
        F_TOKENS.remove(p.get("f_token"));
        a.pwd = info.optString("pwd");
        a.pwdSet = true;
        return StubServer.envelope(200, "密码修改成功，请使用新密码登录", "");
    }

    // ---- the checks after login ----

    /** checkEmptyPassword: whether the player never set a password; if so, the one the server made. */
    private static String emptyPassword(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) {
            return StubServer.fail(4007, "登录已失效，请重新登录");
        }
        JSONObject data = new JSONObject().put("is_empty", !a.pwdSet);
        if (!a.pwdSet) {
            data.put("pwd", a.pwd);
        }
        return StubServer.ok(data);
    }

    private static String checkPassword(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) {
            return StubServer.fail(4007, "登录已失效，请重新登录");
        }
        if (!a.pwd.equals(uInfo(p).optString("pwd"))) {
            return StubServer.fail(4003, "密码错误");
        }
        return StubServer.ok(new JSONObject().put("f_token", fToken(a)));
    }

    private static String identify(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) {
            return StubServer.fail(4007, "登录已失效，请重新登录");
        }
        return StubServer.ok(idCard(a));
    }

    private static String realName(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) {
            return StubServer.fail(4007, "登录已失效，请重新登录");
        }
        JSONObject info = uInfo(p);
        String name = info.optString("real_name");
        String id = info.optString("id_number");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return StubServer.fail(4002, "真实姓名格式错误");
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return StubServer.fail(4002, "身份证格式错误");
        }
        a.realName = name;
        a.idNumber = id;
        return StubServer.envelope(200, "认证成功", "");
    }

    /** No account is ever active here, so the activation dialog always stays. */
    private static String checkActive(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        String data = new JSONObject().put("active", "0").put("uid", a == null ? "" : a.uid).toString();
        return StubServer.ok(CryptoUtil.encrypt(data, InitRoutes.APP_KEYS.get(p.get("app_id"))));
    }

    private static String activate(Map<String, String> p) throws Exception {
        return StubServer.fail(4010, "内测资格码无效");
    }

    /** For tests: an account as if registered, with a bound phone when mobile is not null. */
    public static void addAccount(String name, String pwd, String mobile) {
        create(name, pwd, true, "1").mobile = mobile;
    }

    /** For tests: the last code sent to this phone number or e-mail address. */
    public static String code(String target) {
        return CODES.get(target);
    }

    // ---- helpers ----

    /** The account of the request's access_token. */
    static Account byToken(Map<String, String> p) {
        return TOKENS.get(p.getOrDefault("access_token", ""));
    }

    /** The request's u_info, decoded with its app's key; empty when there is none. */
    static JSONObject uInfo(Map<String, String> p) throws Exception {
        String plain = CryptoUtil.decrypt(p.getOrDefault("u_info", ""), InitRoutes.APP_KEYS.get(p.get("app_id")));
        return plain.isEmpty() ? new JSONObject() : new JSONObject(plain);
    }

    /** The account with this vname or uname. */
    static Account find(String name) {
        if (name == null) {
            return null;
        }
        Account a = ACCOUNTS.get(name);
        if (a != null) {
            return a;
        }
        for (Account each : ACCOUNTS.values()) {
            if (name.equals(each.uname)) {
                return each;
            }
        }
        return null;
    }

    /** The account this phone number or e-mail address is bound to. */
    static Account boundTo(String target) {
        for (Account a : ACCOUNTS.values()) {
            if (target != null && (target.equals(a.mobile) || target.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject bound(Account a) throws Exception {
        JSONObject o = new JSONObject();
        if (a.mobile != null) {
            o.put("mobile", a.mobile);
        }
        if (a.email != null) {
            o.put("email", a.email);
        }
        if (a.idNumber != null) {
            o.put("id", a.idNumber);
        }
        return o;
    }

    private static Account create(String name, String pwd, boolean pwdSet, String regType) {
        Account a = new Account();
        a.uid = String.valueOf(NEXT_UID.getAndIncrement());
        a.uname = name;
        a.vname = name;
        a.pwd = pwd;
        a.pwdSet = pwdSet;
        a.regType = regType;
        ACCOUNTS.put(name, a);
        return a;
    }

    private static String fToken(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        F_TOKENS.put(t, a);
        return t;
    }

    private static String freeName(String prefix) {
        String name;
        do {
            name = prefix + (100000 + RANDOM.nextInt(900000));
        } while (find(name) != null);
        return name;
    }

    private static String randomPassword() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }
}
