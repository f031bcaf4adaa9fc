package com.dalterio.framework.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalterio.framework.callback.RSHttpCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private final List<String> results = new ArrayList<>();

    private final RSHttpCallback callback = new RSHttpCallback() {
        @Override
        public void onSuccess(String content) {
            results.add(content);
        }

        @Override
        public void onFail(int code, String message) {
            results.add(code + " " + message);
        }
    };

    @Test
    public void missingParamsOrUrlFailWithCodeZeroAndNoRequest() {
        HttpHelper.post2("https://sdk.example/x", null, callback);
        HttpHelper.get2("", new HashMap<String, String>(), callback);
        assertEquals("0 请求参数不能为空", results.get(0));
        assertEquals("0 请求参数不能为空", results.get(1));
    }

    @Test
    public void theServerSettingSendsFixedUrlsToTheLocalServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("msdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("a", "1 2");
            HttpHelper.get2("https://sdk.example/sdk/v1/Init/_do", params, callback);
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("GET /sdk/v1/Init/_do?a=1%202", results.get(0));
        } finally {
            System.clearProperty("msdk.server");
            server.stop(0);
        }
    }
}
