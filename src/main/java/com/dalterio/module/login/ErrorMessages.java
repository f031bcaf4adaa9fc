package com.dalterio.module.login;

/**
 * Description：自定义错误信息
 */
public class ErrorMessages{

    /** 网络请求失败 */
    public static final String REQUEST_ERROR = "make request error.";
    /** 请求响应数据解析失败 */
    public static final String PARSE_ERROR = "data parse error.";

}
