package com.dalterio.framework.view.pickerview.listener;

import android.view.View;

/**
 * Hands a picker's custom layout (set with setLayoutRes) to the caller, to wire its buttons.
 */
public interface CustomListener {
    /**
     * v is the inflated custom layout. The caller finds its buttons in it.
     */
    void customLayout(View v);
}
