/*
 * Stand-in server routes for init (test sources): the init request, its notice page and update
 * package, and the sign check of the signed routes (signed). Knobs (system properties, read on each
 * request): stub.latest_vercode (an app whose app_vercode is lower gets an update),
 * stub.update_forced=1 (that update is forced), stub.notice (text of an init notice page),
 * stub.switch=1 (the device flag that switches a channel game to the SDK's own flow). Each web page URL
 * the init reply hands out answers a plain page.
 */
package com.dalterio.stub;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.CryptoUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class InitRoutes {

    /** The apps the stand-in knows: app_id -> the key the game passes to doInit, which signs requests. */
    static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();

    static {
        APP_KEYS.put("10001", "sjoy-demo-key");
    }

    static void register(final StubServer s) {
        s.route("/sdk/v1/Init/_do", signed(p -> init(s, p)));
        s.route("/page/notice", p -> "<html><body><h3>" + System.getProperty("stub.notice", "") + "</h3></body></html>");
        s.route("/download/game.apk", p -> "stand-in update package");
        // PayRoutes, registered later, serves oldCustomerServiceUrl itself
        for (Field f : WebPageConfig.class.getFields()) {
            s.route("/api/" + f.getName(), p -> StubServer.page(f.getName()));
        }
    }

    private static String init(StubServer s, Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject();
        int latest = Integer.parseInt(System.getProperty("stub.latest_vercode", "0"));
        if (parseInt(p.get("app_vercode")) < latest) {
            JSONObject update = new JSONObject();
            update.put("state", "1".equals(System.getProperty("stub.update_forced")) ? "1" : "0");
            update.put("desc", "版本 " + latest + " 已发布，请更新游戏。");
            update.put("update_url", s.base() + "/download/game.apk");
            data.put("update", update);
        }
        if (System.getProperty("stub.notice") != null) {
            JSONObject init = new JSONObject();
            init.put("state", "1");
            init.put("url", s.base() + "/page/notice");
            data.put("dialog", new JSONObject().put("init", init));
        }
        PayRoutes.addExitDisplay(s, data);
        String deviceFlag = "1".equals(System.getProperty("stub.switch")) ? "JkRxRKO1" : p.get("device_id");
        data.put("device", CryptoUtil.encrypt(new JSONObject().put("id", deviceFlag).toString(), APP_KEYS.get(p.get("app_id"))));
        data.put("api", urls(s, EndpointConfig.class).put("websocketUrl", MiscRoutes.websocketUrl()).toString());
        data.put("web_page", urls(s, WebPageConfig.class).toString());
        data.put("floatLogoDisplay", "1");
        data.put("apiKey", MiscRoutes.translateKey);
        return StubServer.ok(data);
    }

    /** Every public static String field named *Url or *_URL -> <base>/api/<fieldName>. */
    static JSONObject urls(StubServer s, Class<?> config) throws Exception {
        JSONObject o = new JSONObject();
        for (Field f : config.getFields()) {
            String n = f.getName();
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && (n.endsWith("Url") || n.endsWith("_URL"))) {
                o.put(n, s.base() + "/api/" + n);
            }
        }
        return o;
    }

    /**
     * Null when the request is signed with its app's key, as RequestParams signs: lower(md5(sorted
     * non-empty "k=v&" + key)) over every param but sign.
     */
    static String checkSign(Map<String, String> p) {
        String key = APP_KEYS.get(p.get("app_id"));
        if (key == null) {
            return "unknown app_id " + p.get("app_id");
        }
        HashMap<String, String> signed = new HashMap<>(p);
        signed.remove("sign");
        return RequestParams.computeSign(signed, key).equals(p.get("sign")) ? null : "sign error";
    }

    /** h behind checkSign: a request not signed with its app's key answers 4001. */
    static StubServer.Handler signed(StubServer.Handler h) {
        return p -> {
            String error = checkSign(p);
            return error != null ? StubServer.fail(4001, error) : h.handle(p);
        };
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }
}
