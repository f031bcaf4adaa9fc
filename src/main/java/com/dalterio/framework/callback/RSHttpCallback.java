package com.dalterio.framework.callback;

/**
 * Raw HTTP outcome: the response body, or a transport failure with its code.
 */
public interface RSHttpCallback {
    /**
     * content is the whole response body as text, unparsed.
     */
    void onSuccess(String content);

    void onFail(int code, String message);
}
