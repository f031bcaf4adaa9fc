package com.dalterio.msdk;

import android.text.TextUtils;

import com.dalterio.msdk.impl.MsdkManager;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.RaStarPlatform;
import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * The SDK as one process-wide MsdkCore, and the factory of the platform it runs on.
 */
public class SJoyMSDK extends MsdkCore {

    private static SJoyMSDK instance;

    private SJoyMSDK() {
    }

    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    /**
     * The SDK's own platform, or the channel platform class that sjoys_com.ini names.
     */
    public static PlatformCore getPlatform() {
        // A null appContext reads as no channel and so gives RaStarPlatform.
        String channel = PlatformHelper.getChannelPlatform(MsdkManager.appContext);
        if (TextUtils.isEmpty(channel)) {
            return new RaStarPlatform();
        }
        try {
            // The class needs a public no-arg constructor and must extend PlatformCore. Any
            // failure becomes an IllegalStateException naming it. Every call builds a new
            // platform.
            return (PlatformCore) Class.forName(channel).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("channel platform " + channel, e);
        }
    }
}
