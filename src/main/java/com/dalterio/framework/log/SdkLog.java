package com.dalterio.framework.log;

/** The same logger as LogUtil. */
public class SdkLog extends LogUtil {
}
