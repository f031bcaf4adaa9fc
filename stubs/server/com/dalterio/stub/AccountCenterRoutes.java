/*
 * Stand-in server routes (test sources) for the account centre behind the float ball: VIP and
 * sign-in, nickname, avatar, sex/birthday/area, change password, bind or change phone and e-mail,
 * real-name summary, a visitor binding a phone or an account, and QQ/WeChat links. It works on the
 * accounts AccountRoutes keeps (ACCOUNTS, TOKENS, F_TOKENS, CODES) and keeps each account's
 * profile here. u_info is decoded by AccountRoutes.uInfo, as the SDK encodes it.
 */
package com.dalterio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountCenterRoutes {

    /**
     * Account-centre data kept beside each AccountRoutes.Account. extraInfo reports these defaults
     * until a setter runs. The default sex "0" is not a value the sex route accepts, so it cannot
     * be set back once changed.
     */
    static class Profile {
        String nickname;
        String avatar = "";
        String sex = "0";
        String birthday = "未设置";
        String country = "未设置";
        String province = "未设置";
        String city = "未设置";
        /**
         * Set by signIn, and no code in this class clears it, so each account can sign in once
         * here.
         */
        boolean signedIn;
        /**
         * Raised by 10 per sign-in; vipInfo derives the level and the progress from it.
         */
        int score;
        /** QQ / WeChat links: the bind_vinfo JSON sent when linking. */
        String qq;
        String wx;
    }

    /**
     * Profiles are keyed by the Account object, so one renamed by claim keeps its profile. A
     * concurrent map lets handlers on different threads share it.
     */
    static final Map<AccountRoutes.Account, Profile> PROFILES = new ConcurrentHashMap<>();

    /**
     * Each handler that needs a signature checks it itself, through signedByToken or byName and
     * then expired or notFound. queryBind is the only handler wrapped in InitRoutes.signed.
     * avatarList ignores the request and needs the server only for base().
     */
    static void register(final StubServer s) {
        s.route("/api/vipInfoUrl", AccountCenterRoutes::vipInfo);
        s.route("/api/isSignUrl", AccountCenterRoutes::isSign);
        s.route("/api/signInUrl", AccountCenterRoutes::signIn);
        s.route("/api/userInfoUrl", AccountCenterRoutes::userInfo);
        s.route("/api/extraInfoUrl", AccountCenterRoutes::extraInfo);
        s.route("/api/sexUrl", AccountCenterRoutes::sex);
        s.route("/api/birthdayUrl", AccountCenterRoutes::birthday);
        s.route("/api/areaUrl", AccountCenterRoutes::area);
        s.route("/api/avatarListUrl", p -> avatarList(s));
        s.route("/api/avatarUrl", AccountCenterRoutes::avatar);
        s.route("/api/nickNameUrl", AccountCenterRoutes::nickname);
        s.route("/api/changePwdUrl", AccountCenterRoutes::changePassword);
        s.route("/api/bindMobileUrl", p -> bindContact(p, "mobile", false));
        s.route("/api/changeMobileUrl", p -> bindContact(p, "mobile", true));
        s.route("/api/bindEmailUrl", p -> bindContact(p, "email", false));
        s.route("/api/changeEmailUrl", p -> bindContact(p, "email", true));
        s.route("/api/idConfirmUrl", AccountCenterRoutes::idConfirm);
        s.route("/api/queryBindUrl", InitRoutes.signed(AccountCenterRoutes::queryBind));
        s.route("/api/visitorToMobileUrl", AccountCenterRoutes::visitorToMobile);
        s.route("/api/visitorToAccountUrl", AccountCenterRoutes::visitorToAccount);
        s.route("/api/thirdBindInfoUrl", AccountCenterRoutes::thirdBindInfo);
        s.route("/api/thirdBindUrl", AccountCenterRoutes::thirdBind);
        s.route("/api/thirdUnbindUrl", AccountCenterRoutes::thirdUnbind);
    }

    // ---- home: VIP, sign-in, name and avatar ----

    private static String vipInfo(Map<String, String> p) throws Exception {
        // Example: a score of 230 gives vip_level "2", upper_level "3", precent "30" and
        // balance_score "230". balance, total_money and diff_money are fixed.
        AccountRoutes.Account a = signedByToken(p);
        if (a == null) {
            return expired(p);
        }
        int score = profile(a).score;
        return StubServer.ok(new JSONObject().put("balance", "0.00").put("total_money", "0").put("diff_money", "100")
                .put("vip_level", String.valueOf(score / 100)).put("upper_level", String.valueOf(score / 100 + 1))
                .put("precent", String.valueOf(score % 100)).put("balance_score", String.valueOf(score)));
    }

    private static String isSign(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = signedByToken(p);
        // The data is the string "true" or "false".
        return a == null ? expired(p) : StubServer.ok(String.valueOf(profile(a).signedIn));
    }

    private static String signIn(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = signedByToken(p);
        if (a == null) {
            return expired(p);
        }
        Profile pr = profile(a);
        // A second sign-in is refused with 4002, leaving the score unchanged.
        if (pr.signedIn) {
            return StubServer.fail(4002, "今日已签到");
        }
        pr.signedIn = true;
        pr.score += 10;
        return StubServer.envelope(200, "签到成功，积分+10", "");
    }

    private static String userInfo(Map<String, String> p) throws Exception {
        // Found by the name in u_info, not by token; the nickname is the account's vname until the
        // nickname route sets one.
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        Profile pr = profile(a);
        return StubServer.ok(new JSONObject().put("avatar", pr.avatar).put("nickname", pr.nickname));
    }

    private static String avatarList(StubServer s) throws Exception {
        JSONArray list = new JSONArray();
        // Always eight entries, from base/avatar/1.png to base/avatar/8.png.
        for (int i = 1; i <= 8; i++) {
            list.put(new JSONObject().put("url", s.base() + "/avatar/" + i + ".png"));
        }
        return StubServer.ok(list);
    }

    private static String avatar(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        // optString gives "" when avatar_url is absent, so a missing URL is refused with 4002.
        String url = AccountRoutes.uInfo(p).optString("avatar_url");
        if (url.isEmpty()) {
            return StubServer.fail(4002, "请选择头像");
        }
        profile(a).avatar = url;
        return StubServer.envelope(200, "头像设置成功", "");
    }

    private static String nickname(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        // The name is trimmed first, then must have 1 to 16 UTF-16 chars; "  ab " is stored as
        // "ab".
        String name = AccountRoutes.uInfo(p).optString("nickname").trim();
        if (name.isEmpty() || name.length() > 16) {
            return StubServer.fail(4002, "昵称须为1-16个字");
        }
        profile(a).nickname = name;
        return StubServer.envelope(200, "昵称设置成功", "");
    }

    // ---- profile: sex, birthday, area ----

    private static String extraInfo(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        Profile pr = profile(a);
        return StubServer.ok(new JSONObject().put("sex", pr.sex).put("birthday", pr.birthday)
                .put("country", pr.country).put("province", pr.province).put("city", pr.city));
    }

    private static String sex(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        String sex = AccountRoutes.uInfo(p).optString("sex");
        // Only "1" or "2" is stored; anything else, "0" included, gets 4002.
        if (!sex.equals("1") && !sex.equals("2")) {
            return StubServer.fail(4002, "性别错误");
        }
        profile(a).sex = sex;
        return StubServer.envelope(200, "性别设置成功", "");
    }

    private static String birthday(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        String birthday = AccountRoutes.uInfo(p).optString("birthday");
        // Only the layout of four, two and two digits joined by hyphens is checked.
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return StubServer.fail(4002, "生日格式错误");
        }
        profile(a).birthday = birthday;
        return StubServer.envelope(200, "生日设置成功", "");
    }

    private static String area(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        // String.split drops trailing empty strings, so "A,B," gives two parts and fails the
        // length check, while ",B,C" passes with an empty country. A province sent as the text
        // "null" is refused.
        String[] parts = AccountRoutes.uInfo(p).optString("area").split(",");
        if (parts.length != 3 || parts[1].isEmpty() || parts[2].isEmpty() || parts[1].equals("null")) {
            return StubServer.fail(4002, "地区格式错误");
        }
        Profile pr = profile(a);
        pr.country = parts[0];
        pr.province = parts[1];
        pr.city = parts[2];
        return StubServer.envelope(200, "地区设置成功", "");
    }

    // ---- password, phone and e-mail ----

    /** The f_token from checkPwdUrl or checkVcodeUrl is used once. */
    private static String changePassword(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        // F_TOKENS maps a verification token to the account that earned it. A missing f_token
        // looks up "", and a token earned by another account also fails with 4006.
        AccountRoutes.Account owner = AccountRoutes.F_TOKENS.get(p.getOrDefault("f_token", ""));
        if (a == null || owner != a) {
            return StubServer.fail(4006, "验证已过期，请重新验证");
        }
        String pwd = AccountRoutes.uInfo(p).optString("pwd");
        if (pwd.length() < 6) {
            return StubServer.fail(4002, "密码至少6位");
        }
        // The token is removed only after the password passes, so a too-short password leaves it
        // usable for a retry.
        AccountRoutes.F_TOKENS.remove(p.get("f_token"));
        a.pwd = pwd;
        a.pwdSet = true;
        return StubServer.envelope(200, "密码修改成功", "");
    }

    /**
     * kind is "mobile" or "email". change selects changing an existing contact rather than binding
     * a first one.
     */
    private static String bindContact(Map<String, String> p, String kind, boolean change) throws Exception {
        AccountRoutes.Account a = byName(p);
        AccountRoutes.Account owner = AccountRoutes.F_TOKENS.get(p.getOrDefault("f_token", ""));
        if (a == null || owner != a) {
            return StubServer.fail(4006, "验证已过期，请重新验证");
        }
        String target = AccountRoutes.uInfo(p).optString(kind);
        String current = kind.equals("mobile") ? a.mobile : a.email;
        // Binding needs no current contact and changing needs one. For example, change=true with
        // current null makes true != false, so the call fails with "尚未绑定，无法更换".
        if (change != (current != null)) {
            return StubServer.fail(4002, change ? "尚未绑定，无法更换" : "已绑定，请使用更换");
        }
        AccountRoutes.Account other = AccountRoutes.boundTo(target);
        if (other != null) {
            return StubServer.fail(4002, "该手机号或邮箱已绑定其他账号");
        }
        // The vcode must equal the code stored in CODES for this target. The checks run in order:
        // 4006 token, 4002 bind state, 4002 taken, 4005 code.
        if (target.isEmpty() || !p.getOrDefault("vcode", "").equals(AccountRoutes.CODES.get(target))) {
            return StubServer.fail(4005, "验证码错误");
        }
        // The code and the f_token are both spent only when the binding succeeds.
        AccountRoutes.CODES.remove(target);
        AccountRoutes.F_TOKENS.remove(p.get("f_token"));
        if (kind.equals("mobile")) {
            a.mobile = target;
        } else {
            a.email = target;
        }
        return StubServer.envelope(200, change ? "更换成功" : "绑定成功", "");
    }

    private static String idConfirm(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        JSONObject data = new JSONObject();
        if (a.idNumber != null) {
            // This keeps the first 6 chars and everything from index 14, so an 18-char number
            // shows 6 digits, eight stars and the last 4. It needs at least 14 chars, or substring
            // throws.
            data.put("real_name", a.realName).put("id_number", a.idNumber.substring(0, 6) + "********" + a.idNumber.substring(14));
        }
        // With no ID on record, data is an empty object.
        return StubServer.ok(data);
    }

    // ---- a visitor binds a phone or an account ----

    /** is_reg: the name is an account (bind with its password); is_bind: it cannot take a binding. */
    private static String queryBind(Map<String, String> p) throws Exception {
        String name = p.getOrDefault("vname", "");
        // For type "mobile", an account with this phone bound is found first, before falling back
        // to an account with that name.
        AccountRoutes.Account a = "mobile".equals(p.get("type")) && AccountRoutes.boundTo(name) != null
                ? AccountRoutes.boundTo(name) : AccountRoutes.find(name);
        // An account that exists but has no password of its own gives is_bind true and is_reg
        // true. No account at all gives both false, with the "can bind" message.
        boolean bound = a != null && !a.pwdSet;
        String msg = bound ? "该账号没有登录密码，无法绑定" : a != null ? "该账号已注册" : "该账号可以绑定";
        // The flags go out as a JSON string in the envelope's data field.
        return StubServer.envelope(200, msg, new JSONObject().put("is_bind", bound).put("is_reg", a != null).toString());
    }

    /** u_info {vname: the phone, pwd}; with vcode the phone becomes the visitor's, without it the phone's own password is checked. */
    private static String visitorToMobile(Map<String, String> p) throws Exception {
        AccountRoutes.Account visitor = signedByToken(p);
        if (visitor == null) {
            return expired(p);
        }
        JSONObject info = AccountRoutes.uInfo(p);
        String phone = info.optString("vname");
        String pwd = info.optString("pwd");
        String vcode = p.getOrDefault("vcode", "");
        // Lookup by account name comes first, then by bound phone.
        AccountRoutes.Account existing = AccountRoutes.find(phone) != null ? AccountRoutes.find(phone) : AccountRoutes.boundTo(phone);
        // Without a code, the call only checks the password of the existing phone account, and
        // this path writes no account field.
        if (vcode.isEmpty()) {
            if (existing == null || !existing.pwd.equals(pwd)) {
                return StubServer.fail(4003, "账号或密码错误");
            }
            return StubServer.envelope(200, "绑定成功", "");
        }
        if (existing != null) {
            return StubServer.fail(4002, "该手机号已注册");
        }
        // Checks run in order: the phone must be unregistered, then the code must match, then the
        // password needs at least 6 chars. The code is spent only once all of them pass.
        if (!vcode.equals(AccountRoutes.CODES.get(phone))) {
            return StubServer.fail(4005, "验证码错误");
        }
        if (pwd.length() < 6) {
            return StubServer.fail(4002, "密码至少6位");
        }
        AccountRoutes.CODES.remove(phone);
        visitor.mobile = phone;
        // The visitor gains the phone both as its bound mobile and, through claim, as its login
        // name.
        claim(visitor, phone, pwd);
        return StubServer.envelope(200, "绑定成功", "");
    }

    private static String visitorToAccount(Map<String, String> p) throws Exception {
        AccountRoutes.Account visitor = signedByToken(p);
        if (visitor == null) {
            return expired(p);
        }
        JSONObject info = AccountRoutes.uInfo(p);
        String name = info.optString("vname");
        String pwd = info.optString("pwd");
        AccountRoutes.Account existing = AccountRoutes.find(name);
        if (existing != null) {
            if (!existing.pwd.equals(pwd)) {
                return StubServer.fail(4003, "账号或密码错误");
            }
            return StubServer.envelope(200, "绑定成功", "");
        }
        // A new name needs 4 to 20 letters, digits or underscores; an existing name only needs its
        // password to match.
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            return StubServer.fail(4002, "账号须为4-20位字母、数字或下划线");
        }
        if (pwd.length() < 6) {
            return StubServer.fail(4002, "密码至少6位");
        }
        claim(visitor, name, pwd);
        return StubServer.envelope(200, "绑定成功", "");
    }

    /** The visitor account takes a name and password of its own; its old name still finds it. */
    private static void claim(AccountRoutes.Account a, String name, String pwd) {
        // ACCOUNTS gains the new name but keeps the old key, so both names map to this Account.
        // The profile nickname made from the old vname stays unchanged.
        a.vname = name;
        a.pwd = pwd;
        a.pwdSet = true;
        AccountRoutes.ACCOUNTS.put(name, a);
    }

    // ---- QQ / WeChat links ----

    private static String thirdBindInfo(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = byName(p);
        if (a == null) {
            return notFound(p);
        }
        Profile pr = profile(a);
        JSONObject data = new JSONObject();
        if (pr.qq != null) {
            data.put("qq", pr.qq);
        }
        if (pr.wx != null) {
            data.put("wx", pr.wx);
        }
        return StubServer.ok(data);
    }

    private static String thirdBind(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = signedByToken(p);
        if (a == null) {
            return expired(p);
        }
        String type = p.getOrDefault("bind_type", "");
        String unionId = p.getOrDefault("bind_v", "");
        // bind_type "7" is QQ and "4" is WeChat, matching the names in the error message below.
        if (unionId.isEmpty() || (!type.equals("7") && !type.equals("4"))) {
            return StubServer.fail(4002, "授权信息不完整");
        }
        // Every profile is scanned, the caller's included, so linking a unionid already linked
        // anywhere fails. A stored bind_vinfo that is not JSON makes new JSONObject throw out of
        // the handler.
        for (Map.Entry<AccountRoutes.Account, Profile> e : PROFILES.entrySet()) {
            String linked = type.equals("7") ? e.getValue().qq : e.getValue().wx;
            if (linked != null && unionId.equals(new JSONObject(linked).optString("unionid"))) {
                return StubServer.fail(4002, "该" + (type.equals("7") ? "QQ" : "微信") + "已关联其他账号");
            }
        }
        if (type.equals("7")) {
            // The raw bind_vinfo is stored, "{}" when absent; later checks read unionid from it.
            profile(a).qq = p.getOrDefault("bind_vinfo", "{}");
        } else {
            profile(a).wx = p.getOrDefault("bind_vinfo", "{}");
        }
        return StubServer.envelope(200, "关联成功", "");
    }

    /** Unlinking needs a password of the account's own, so it can still be logged in to. */
    private static String thirdUnbind(Map<String, String> p) throws Exception {
        AccountRoutes.Account a = signedByToken(p);
        if (a == null) {
            return expired(p);
        }
        // Without a password of its own, the account is refused with 4002 before any link is
        // looked at.
        if (!a.pwdSet) {
            return StubServer.fail(4002, "请先设置登录密码");
        }
        String type = p.getOrDefault("bind_type", "");
        Profile pr = profile(a);
        // Any bind_type other than "7" or "4" gives null, and so the "not linked" failure.
        String linked = type.equals("7") ? pr.qq : type.equals("4") ? pr.wx : null;
        // bind_v must equal the unionid in the stored link JSON.
        if (linked == null || !new JSONObject(linked).optString("unionid").equals(p.get("bind_v"))) {
            return StubServer.fail(4002, "未关联该账号");
        }
        if (type.equals("7")) {
            pr.qq = null;
        } else {
            pr.wx = null;
        }
        return StubServer.envelope(200, "已解除关联", "");
    }

    // ---- helpers ----

    static Profile profile(AccountRoutes.Account a) {
        // Made on first use, so the nickname copies vname as it is at that moment.
        Profile pr = PROFILES.get(a);
        if (pr == null) {
            pr = new Profile();
            pr.nickname = a.vname;
            PROFILES.put(a, pr);
        }
        return pr;
    }

    /** The account of a signed request's access_token; null when the sign or the token is wrong. */
    private static AccountRoutes.Account signedByToken(Map<String, String> p) {
        // checkSign gives null for a valid signature and an error message otherwise; only then is
        // the account looked up by its token.
        return InitRoutes.checkSign(p) == null ? AccountRoutes.byToken(p) : null;
    }

    /** The account named in u_info (uname, or vname for the calls that send it). */
    private static AccountRoutes.Account byName(Map<String, String> p) throws Exception {
        // A bad signature gives null, the same as an unknown name; notFound then tells the two
        // apart.
        if (InitRoutes.checkSign(p) != null) {
            return null;
        }
        JSONObject info = AccountRoutes.uInfo(p);
        // uname is used when present, even if it is empty; otherwise vname.
        return AccountRoutes.find(info.has("uname") ? info.optString("uname") : info.optString("vname"));
    }

    private static String expired(Map<String, String> p) {
        String error = InitRoutes.checkSign(p);
        // Checks the signature again so a bad one gets 4001 with checkSign's message; otherwise
        // the token was not matched, so 4007.
        return error != null ? StubServer.fail(4001, error) : StubServer.fail(4007, "登录已失效，请重新登录");
    }

    private static String notFound(Map<String, String> p) {
        String error = InitRoutes.checkSign(p);
        return error != null ? StubServer.fail(4001, error) : StubServer.fail(4004, "账号不存在");
    }
}
