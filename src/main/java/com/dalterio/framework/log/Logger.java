package com.dalterio.framework.log;

/** The same logger as LogUtil. */
public class Logger extends LogUtil {
}
