/*
 * Reports an action's outcome as success with a Bundle, failure, or cancellation.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

public interface RSActionCallback {
    void onSuccess(Bundle bundle);

    void onFailed(String msg);

    void onCancel(String msg);
}
