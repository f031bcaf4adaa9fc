/*
 * Turns a raw response body into a business result. It expects a JSON object with "code", "msg"
 * and "data", sends code 200 to onBusinessSuccess, and sends every other outcome, including
 * transport failures and parse errors, to onBusinessError.
 */
package com.dalterio.framework.http;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHttpCallback implements RSHttpCallback {

    /**
     * Reported for an empty body or for a body missing any of the three fields; for example,
     * {"code":200} fails when "msg" is read.
     */
    public static final int PARSE_ERROR_CODE = 1001;

    @Override
    public void onSuccess(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = jsonObject.getInt("code");
                apiResponse.msg = jsonObject.getString("msg");
                // "data" is kept as text, and subclasses parse it further themselves.
                apiResponse.data = jsonObject.getString("data");

                if (apiResponse.code == 200) {
                    onBusinessSuccess(apiResponse);
                } else {
                    onBusinessError(apiResponse.code, apiResponse.msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onBusinessError(PARSE_ERROR_CODE, e.toString());
            }
        } else {
            onBusinessError(PARSE_ERROR_CODE, "http response data is null.");
        }
    }

    @Override
    public void onFail(int code, String message) {
        // Transport codes pass through unchanged, so a subclass receives server codes, transport
        // codes and 1001 in this one method.
        onBusinessError(code, message);
    }

    public abstract void onBusinessSuccess(ApiResponse apiResponse);

    public abstract void onBusinessError(int code, String message);
}
