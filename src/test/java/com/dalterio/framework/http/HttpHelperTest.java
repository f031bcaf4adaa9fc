/*
 * Checks that HttpHelper refuses a request that has null params or an empty URL, and answers it
 * through onFail with code 0. The callback records each outcome as one string, in the order the
 * outcomes arrive.
 */
package com.dalterio.framework.http;

import static org.junit.Assert.assertEquals;

import com.dalterio.framework.callback.RSHttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /**
     * Failures are stored as "code message" and successes as the body, so each assertion compares
     * a single string.
     */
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
        // Null params with a valid URL, then an empty URL with an empty map: the assertions run
        // right after these calls, so both failures must arrive before get returns.
        HttpHelper.post("https://sdk.example/x", null, callback);
        HttpHelper.get("", new HashMap<String, String>(), callback);
        assertEquals("0 请求参数不能为空", results.get(0));
        assertEquals("0 请求参数不能为空", results.get(1));
    }
}
