package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game's own lifecycle hooks, given to MsdkCore(GameLifeCycleLike); MsdkManager calls each one
 * as the matching Activity event is forwarded.
 */
public interface GameLifeCycleLike {

    /**
     * Each hook gets the Context the event was forwarded with. onRequestPermissionsResult alone
     * gets none.
     */
    void onCreate(Context context);

    void onStart(Context context);

    void onReStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onNewIntent(Context context, Intent intent);

    /**
     * Unlike the rest, this name carries the m prefix, and implementers must match it exactly.
     */
    void mOnConfigurationChanged(Context context, Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
