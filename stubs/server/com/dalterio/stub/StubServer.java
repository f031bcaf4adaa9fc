/*
 * Stand-in for the SDK's own server (test sources only): a JDK HttpServer on 127.0.0.1, in memory.
 * start() takes a free port and sets the system property msdk.server, which OpenHttpUtils reads to send
 * the SDK's fixed URLs here; the init reply hands out <base>/api/<fieldName> for every other endpoint.
 * Each area registers its endpoints in its own <Area>Routes.register(StubServer). Replies use the
 * envelope the SDK parses: {"code":..,"msg":..,"data":..}; every /img/ path answers a small PNG (IMAGE).
 */
package com.dalterio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        String handle(Map<String, String> params) throws Exception;
    }

    /** A 16x16 PNG of one colour. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOwD9xKEmIY1TCqYfhqAABSL0UQ9YHN1AAAAABJRU5ErkJggg==");

    /** Every request: path and params, in arrival order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // routes
        InitRoutes.register(this);
        MiscRoutes.register(this);
        AccountRoutes.register(this);
        AccountCenterRoutes.register(this);
        PayRoutes.register(this);
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http.start();
            System.setProperty("msdk.server", s.base());
            System.out.println("[stub] server on " + s.base());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public void stop() {
        http.stop(0);
    }

    public static String ok(Object data) {
        return envelope(200, "success", data);
    }

    /** A plain page: its title and one line. */
    static String page(String title) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>The stand-in's page.</p></body></html>";
    }

    public static String fail(int code, String msg) {
        return envelope(code, msg, "");
    }

    /** Also for a success with a message of its own, which the SDK shows. */
    static String envelope(int code, String msg, Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("msg", msg);
            o.put("data", data == null ? "" : JSONObject.wrap(data));
            return o.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        int status = 200;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, json.optString(k));
                }
            } else {
                parseForm(body, params);
            }
            log.add(path + " " + params);
            System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " " + params);
            Handler h = routes.get(path);
            if (path.startsWith("/img/")) {
                reply = null;
            } else if (h == null) {
                status = 404;
                reply = fail(404, "no route " + path);
            } else {
                reply = h.handle(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail(500, String.valueOf(e));
        }
        byte[] out = reply == null ? IMAGE : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply == null ? "image/png"
                : (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
