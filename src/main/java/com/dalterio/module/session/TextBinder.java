/*
 * Sets a menu item's text, given either as a string resource name or as literal text, and puts the
 * red dot drawable at its right when hint is true.
 */
package com.dalterio.module.session;

import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;

/**
 * 设置侧边栏 item 的显示名，hint 为 true 时在文字右侧显示小红点
 */
public class TextBinder {

    public static void bindResName(boolean hint, TextView textView, String strResName) {
        if (textView == null) {
            return;
        }
        bindText(hint, textView, ResourceUtil.getString(strResName, textView.getContext()));
    }

    public static void bindText(boolean hint, TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        int dot = hint ? ResourceUtil.getDrawableId("rsdk_fw_msg_point", textView.getContext()) : 0;
        // A resource id of 0 clears the right drawable, so a false hint removes a dot set earlier.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, dot, 0);
    }
}
