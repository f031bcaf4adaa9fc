/*
 * Reports success with a Bundle or failure with a message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

public interface RSResultCallback {
    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
