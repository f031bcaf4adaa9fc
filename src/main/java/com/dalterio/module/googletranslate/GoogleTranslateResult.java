package com.dalterio.module.googletranslate;

/**
 * code 200 with the result text in data; -1001 when the reply can't be parsed; otherwise the HTTP
 * failure code.
 */
public class GoogleTranslateResult {
    private int code;
    private String data;
    private String msg;

    public int getCode() {
        return code;
    }

    /**
     * The setters return this so they can chain, as in new
     * GoogleTranslateResult().setCode(200).setData(text). code reads 0 until it is set.
     */
    public GoogleTranslateResult setCode(int code) {
        this.code = code;
        return this;
    }

    public String getData() {
        return data;
    }

    public GoogleTranslateResult setData(String data) {
        this.data = data;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public GoogleTranslateResult setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
