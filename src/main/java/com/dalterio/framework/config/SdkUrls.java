/*
 * Fixed tracking URLs on the SDK host. Being final, they are not overwritten by init replies the
 * way EndpointConfig's fields are.
 */
package com.dalterio.framework.config;

/**
 * Fixed tracking URLs on the SDK host.
 */
public class SdkUrls {
    public static final String TWO_DAY_LOGIN_URL = "https://sdk.example/sdk/v1/Log/two_day_login";
    public static final String ROLE_CREATE_TIME_URL = "https://sdk.example/sdk/v1/Role/create_time";
    public static final String SERVICE_TIME_URL = "https://sdk.example/sdk/v1/Service/time";
}
