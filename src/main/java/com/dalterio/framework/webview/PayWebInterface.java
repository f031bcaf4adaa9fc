package com.dalterio.framework.webview;

/**
 * What a pay page reports to the view that hosts it.
 */
public interface PayWebInterface {

    void payClose();

    void paySuccess();

    void payFail();

    /** data: JSON with payUrl and queryUrl. */
    void payWeixin(String data);

    /** data: the UnionPay order, handed to the pay activity. */
    void payUpomp(String data);
}
