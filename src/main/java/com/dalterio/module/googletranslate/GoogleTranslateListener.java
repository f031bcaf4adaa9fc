package com.dalterio.module.googletranslate;

/**
 * Per-call result of a translate, detect or language-support request.
 */
public interface GoogleTranslateListener {
    /**
     * Receives the outcome of one request. Check getCode() before reading getData().
     */
    void onResult(GoogleTranslateResult result);
}
