package com.dalterio.framework.util;

/** The same helper as DensityUtil. */
public class DisplayUtil extends DensityUtil {
}
