package com.dalterio.framework.http;

/**
 * The server envelope {code, msg, data}; data is the payload text (often a JSON string).
 */
public class ApiResponse {
    /**
     * A plain holder: until filled, code is 0 and msg and data are null.
     */
    public int code;
    public String msg;
    public String data;
}
