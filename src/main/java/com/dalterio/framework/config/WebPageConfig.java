/*
 * Page URLs stay null until applyUrls gets a key matching the field name. Unmatched keys are
 * ignored, and absent keys leave a field as it was.
 */
package com.dalterio.framework.config;

import org.json.JSONException;

/**
 * Web page URLs, filled from the init reply's "web_page" object (keys are the field names).
 */
public class WebPageConfig {
    public static String h5SdkUrl;
    public static String oldCustomerServiceUrl;
    public static String customerServiceDisplayUrl;
    public static String liveChatUrl;
    public static String newsUrl;
    public static String giftPageUrl;
    public static String forumUrl;
    public static String payPageUrl;
    public static String secondaryPageUrl;
    public static String serviceIssueUrl;
    public static String userAgreementUrl;
    public static String vipUrl;
    public static String errorPageUrl;

    /**
     * Delegates to EndpointConfig.apply, so non-JSON text throws JSONException and changes
     * nothing.
     */
    public static void applyUrls(String json) throws JSONException {
        EndpointConfig.apply(WebPageConfig.class, json);
    }
}
