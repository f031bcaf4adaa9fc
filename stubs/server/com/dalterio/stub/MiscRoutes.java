/*
 * Stand-in server routes (test sources) for tracking, translate, the online websocket and the channel.
 * - Tracking (device, run, run exception, response error, error, role, dot, gyroscope), at its fixed path
 *   and at /api/<EndpointConfig field>: a signed report is checked (some are sent unsigned); the server
 *   log keeps what each one got.
 * - Google Translate v2 (translate, detect, languages) at the paths of the fixed URLs: the answers are
 *   computed from the request (no real translation: "(<target>) <text>"; the language from the script
 *   of the text) and need the API key the init reply hands out (translateKey).
 * - A websocket on 127.0.0.1 (Java-WebSocket; websocketUrl() goes into the init reply): it checks the
 *   query sign, answers the ping, and pushes a gift (1), service (2) or news (3) message when a test
 *   calls push().
 * - The channel login (checks the sign and the channel token, issues an access token, encodes with the
 *   request's app key; answers the switch to the own flow for the devices in switchToOwnFlow) and the
 *   channel order (signed).
 * The sign keys are the code's own placeholders; no real key is used.
 */
package com.dalterio.stub;

import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.stub.channel.ChannelPlatform;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MiscRoutes {

    static final String PARAM_SIGN_KEY = "YOUR_PARAM_SIGN_KEY";
    static final String MESSAGE_SIGN_KEY = "YOUR_MESSAGE_SIGN_KEY";

    /** Websocket: the query of every accepted connection, "bad sign" for refused ones, "PING" per ping. */
    public static final List<String> socketLog = Collections.synchronizedList(new ArrayList<String>());
    /** Device ids whose next channel login answers the switch to the SDK's own flow. */
    public static final Set<String> switchToOwnFlow = Collections.synchronizedSet(new HashSet<String>());

    static String translateKey;
    private static Socket socket;
    private static final Map<String, String> channelUids = new ConcurrentHashMap<>();
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    /** The tracking endpoints: EndpointConfig field and fixed path. */
    private static final String[][] TRACKING = {{"DEVICE_LOG_URL", "/sdk/v1/Log/device"}, {"RUN_LOG_URL", "/sdk/v1/Log/run"},
            {"RUN_EXCEPTION_URL", "/sdk/v1/Log/run_exception"}, {"ERROR_RESPONSE_REPORT_URL", "/sdk/v1/Log/response_error"},
            {"ERROR_REPORT_URL", "/sdk/v1/Log/error"}, {"ROLE_ACTION_LOG_URL", "/sdk/v1/Log/role"},
            {"DOT_LOG_URL", "/sdk/v1/Log/dot"}, {"XYZ_LOG_URL", "/sdk/v1/Log/xyz"}};

    /**
     * Only these nine targets are accepted here; the public Translate v2 service knows many more
     * languages, so a target such as "it" fails here but is translated there.
     */
    private static final String[][] LANGUAGES = {{"en", "English"}, {"zh-CN", "Chinese (Simplified)"},
            {"zh-TW", "Chinese (Traditional)"}, {"ja", "Japanese"}, {"ko", "Korean"}, {"fr", "French"},
            {"de", "German"}, {"es", "Spanish"}, {"ru", "Russian"}};

    static void register(StubServer s) {
        for (String[] t : TRACKING) {
            s.route(t[1], MiscRoutes::track);
            s.route("/api/" + t[0], MiscRoutes::track);
        }

        translateKey = UUID.randomUUID().toString().replace("-", "");
        s.route("/language/translate/v2", MiscRoutes::translate);
        s.route("/language/translate/v2/detect", MiscRoutes::detect);
        s.route("/language/translate/v2/languages", MiscRoutes::languages);

        if (socket != null) {
            try {
                socket.stop();
            } catch (Exception ignored) {
            }
        }
        socket = new Socket();
        socket.begin();

        s.route("/api/channelLoginUrl", InitRoutes.signed(MiscRoutes::channelLogin));
        s.route("/api/channelCreateOrderUrl", InitRoutes.signed(MiscRoutes::channelOrder));
    }

    /** The online websocket's URL, for the init reply. */
    public static String websocketUrl() {
        return "ws://127.0.0.1:" + socket.getPort() + "/connect";
    }

    private static String track(Map<String, String> p) {
        String error = p.containsKey("sign") ? InitRoutes.checkSign(p) : null;
        return error != null ? StubServer.fail(4001, error) : StubServer.ok("");
    }

    // ---- Google Translate v2 ----

    private static void checkKey(Map<String, String> p) {
        if (translateKey == null || !translateKey.equals(p.get("key"))) {
            throw new IllegalArgumentException("API key not valid. Please pass a valid API key.");
        }
    }

    private static String translate(Map<String, String> p) throws Exception {
        checkKey(p);
        String q = p.get("q");
        String source = p.get("source");
        String target = p.get("target");
        if (q == null || q.isEmpty()) {
            throw new IllegalArgumentException("Required Text");
        }
        if (!supported(target)) {
            throw new IllegalArgumentException("Invalid Value: target");
        }
        JSONObject item = new JSONObject().put("translatedText", target.equals(source) ? q : "(" + target + ") " + q);
        if (source == null || source.isEmpty()) {
            item.put("detectedSourceLanguage", detectLanguage(q)[0]);
        }
        return new JSONObject().put("data", new JSONObject().put("translations", new JSONArray().put(item))).toString();
    }

    private static String detect(Map<String, String> p) throws Exception {
        checkKey(p);
        String q = p.get("q");
        if (q == null || q.isEmpty()) {
            throw new IllegalArgumentException("Required Text");
        }
        JSONArray found = new JSONArray();
        String[] language = detectLanguage(q);
        if (language != null) {
            found.put(new JSONObject().put("language", language[0]).put("confidence", Double.parseDouble(language[1]))
                    .put("isReliable", false));
        }
        return new JSONObject().put("data", new JSONObject().put("detections", new JSONArray().put(found))).toString();
    }

    private static String languages(Map<String, String> p) throws Exception {
        checkKey(p);
        String target = p.get("target");
        if (target != null && !target.isEmpty() && !supported(target)) {
            throw new IllegalArgumentException("Invalid Value: target");
        }
        JSONArray list = new JSONArray();
        for (String[] l : LANGUAGES) {
            JSONObject o = new JSONObject().put("language", l[0]);
            if (target != null && !target.isEmpty()) {
                o.put("name", l[1]);
            }
            list.put(o);
        }
        return new JSONObject().put("data", new JSONObject().put("languages", list)).toString();
    }

    private static boolean supported(String language) {
        for (String[] l : LANGUAGES) {
            if (l[0].equals(language)) {
                return true;
            }
        }
        return false;
    }

    /** {language, confidence} from the script most of the letters are in; null when there are none. */
    private static String[] detectLanguage(String q) {
        int han = 0, kana = 0, hangul = 0, latin = 0;
        for (int c : q.codePoints().toArray()) {
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            if (script == Character.UnicodeScript.HAN) han++;
            else if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) kana++;
            else if (script == Character.UnicodeScript.HANGUL) hangul++;
            else if (script == Character.UnicodeScript.LATIN) latin++;
        }
        int all = han + kana + hangul + latin;
        if (all == 0) {
            return null;
        }
        String language = kana > 0 ? "ja" : hangul > 0 ? "ko" : han >= latin ? "zh-CN" : "en";
        int max = Math.max(Math.max(han + kana, hangul), latin);
        return new String[]{language, String.valueOf((double) max / all)};
    }

    // ---- the online websocket ----

    /**
     * Pushes a message of type dtype (1 gift, 2 service, 3 news) to every accepted connection; with
     * badSign the message carries a wrong sign. Gives the number of connections reached.
     */
    public static int push(int dtype, boolean badSign) throws Exception {
        long tm = System.currentTimeMillis() / 1000;
        JSONObject body = new JSONObject().put("msg_id", UUID.randomUUID().toString()).put("title", "title " + dtype)
                .put("intro", "intro").put("content", "content").put("url", "").put("is_browser", false).put("tm", tm);
        String data = Base64.getEncoder().encodeToString(new JSONObject().put("dtype", dtype).put("body", body.toString())
                .toString().getBytes(StandardCharsets.UTF_8));
        int n = 0;
        for (WebSocket conn : socket.getConnections()) {
            Map<String, String> q = conn.getAttachment();
            if (q == null || q.containsKey("vip_level")) {
                continue;
            }
            HashMap<String, String> signed = new HashMap<>();
            signed.put("sender", "server");
            signed.put("receiver", q.get("md_id"));
            signed.put("data", data);
            signed.put("tm", "" + tm);
            signed.put("mtype", "1002");
            String sign = RequestParams.computeSign(signed, badSign ? "not-the-key" : MESSAGE_SIGN_KEY);
            conn.send(new JSONObject().put("sender", "server").put("receiver", q.get("md_id")).put("data", data)
                    .put("tm", tm).put("mtype", 1002).put("sign", sign).toString());
            n++;
        }
        return n;
    }

    private static class Socket extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);

        Socket() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
            setDaemon(true);
        }

        void begin() {
            start();
            try {
                started.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Map<String, String> q = new LinkedHashMap<>();
            StubServer.parseForm(URI.create(handshake.getResourceDescriptor()).getRawQuery(), q);
            // The client signs all query fields but sign and access_token; a null value is sent as
            // "null" and was left out of its sign.
            HashMap<String, String> signed = new HashMap<>();
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().equals("sign") && !e.getKey().equals("access_token") && !"null".equals(e.getValue())) {
                    signed.put(e.getKey(), e.getValue());
                }
            }
            boolean vip = q.containsKey("vip_level") && !"null".equals(String.valueOf(q.get("access_token")));
            if (!vip && !RequestParams.computeSign(signed, PARAM_SIGN_KEY).equals(q.get("sign"))) {
                socketLog.add("bad sign " + q);
                conn.close(1008, "bad sign");
                return;
            }
            conn.setAttachment(q);
            socketLog.add((vip ? "vip " : "open ") + q);
            System.out.println("[stub] websocket open " + q);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JSONObject m = new JSONObject(message);
                if ("PING".equals(m.optString("data"))) {
                    socketLog.add("PING");
                    conn.send(new JSONObject().put("sender", "").put("receiver", "").put("mtype", 1001).put("data", "PONG")
                            .put("sign", "").put("tm", System.currentTimeMillis() / 1000).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            socketLog.add("close " + code + " " + conn.getAttachment());
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }
    }

    // ---- the channel ----

    private static String channelLogin(Map<String, String> p) throws Exception {
        JSONObject login = new JSONObject(p.get("cch_login_data"));
        String channelUid = login.optString("cch_uid");
        if (channelUid.isEmpty() || !ChannelPlatform.channelToken(channelUid).equals(login.optString("cch_token"))) {
            return StubServer.fail(4001, "channel token invalid");
        }
        String uid = channelUids.computeIfAbsent(channelUid, k -> String.valueOf(800000 + channelUids.size()));
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, uid);
        String deviceId = p.get("device_id");
        String device = switchToOwnFlow.remove(deviceId) ? "JkRxRKO1" : deviceId;
        String key = InitRoutes.APP_KEYS.get(p.get("app_id"));
        JSONObject data = new JSONObject()
                .put("access_token", accessToken)
                .put("uinfo", encode(new JSONObject().put("uid", uid).put("uname", channelUid).put("vname", channelUid), key))
                .put("cch_data", new JSONObject().put("cch_uid", channelUid).toString())
                .put("device", encode(new JSONObject().put("id", device), key));
        return StubServer.ok(data.toString());
    }

    private static String channelOrder(Map<String, String> p) throws Exception {
        String uid = accessTokens.get(String.valueOf(p.get("access_token")));
        if (uid == null) {
            return StubServer.fail(4002, "access_token invalid");
        }
        String money = p.get("order_money");
        if (money == null || money.isEmpty() || p.get("app_order_no") == null) {
            return StubServer.fail(4003, "order params missing");
        }
        String orderNo = "R" + System.nanoTime();
        JSONObject data = new JSONObject()
                .put("r_order_no", orderNo)
                .put("cch_data", new JSONObject().put("order_no", orderNo).put("amount", money).put("uid", uid).toString())
                .put("trade_data", new JSONObject().put("order_no", orderNo).put("amount", money).toString());
        return StubServer.ok(data.toString());
    }

    private static String encode(JSONObject o, String key) {
        return CryptoUtil.encrypt(o.toString(), key);
    }
}
