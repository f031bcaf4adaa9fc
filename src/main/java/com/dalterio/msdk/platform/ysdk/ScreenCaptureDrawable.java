package com.dalterio.msdk.platform.ysdk;

/**
 * A drawable the game hands over for a YSDK channel's screen capture; the platform only keeps it.
 */
public interface ScreenCaptureDrawable {
}
