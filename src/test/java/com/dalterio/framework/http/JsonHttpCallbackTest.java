/*
 * Feeds raw bodies and a transport failure to a JsonHttpCallback and checks that only a JSON body
 * with code 200 and data reaches onBusinessSuccess. Every other outcome reaches onBusinessError.
 */
package com.dalterio.framework.http;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHttpCallbackTest {

    private final List<String> calls = new ArrayList<>();

    private final JsonHttpCallback callback = new JsonHttpCallback() {
        @Override
        public void onBusinessSuccess(ApiResponse r) {
            calls.add("ok " + r.msg + " " + r.data);
        }

        @Override
        public void onBusinessError(int code, String message) {
            // The message is dropped for PARSE_ERROR_CODE, so the test does not depend on the
            // parser's wording; the expected "error 1001" with no message shows that this code is
            // 1001.
            calls.add("error " + code + (code == PARSE_ERROR_CODE ? "" : " " + message));
        }
    };

    @Test
    public void onlyCode200IsSuccessAndEveryOtherOutcomeIsABusinessError() {
        callback.onSuccess("{\"code\":200,\"msg\":\"fine\",\"data\":{\"a\":1}}");
        callback.onSuccess("{\"code\":5014,\"msg\":\"bind phone\",\"data\":\"\"}");
        // Code 200 without a data field still ends as the parse error, like the non-JSON and empty
        // bodies after it.
        callback.onSuccess("{\"code\":200,\"msg\":\"no data\"}");
        callback.onSuccess("<html>");
        callback.onSuccess("");
        // A transport failure keeps its own code and message, here -1 and "timeout", on its way to
        // onBusinessError.
        callback.onFail(-1, "timeout");

        assertEquals("ok fine {\"a\":1}", calls.get(0));
        assertEquals("error 5014 bind phone", calls.get(1));
        assertEquals("error 1001", calls.get(2));
        assertEquals("error 1001", calls.get(3));
        assertEquals("error 1001", calls.get(4));
        assertEquals("error -1 timeout", calls.get(5));
    }
}
