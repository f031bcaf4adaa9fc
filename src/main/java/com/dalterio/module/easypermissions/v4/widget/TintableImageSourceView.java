/*
 * Declares nullable getter and setter pairs for an image tint list and a PorterDuff blend mode, so
 * views that tint their image source share one contract.
 */
package com.dalterio.module.easypermissions.v4.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface TintableImageSourceView {
    @Nullable
    ColorStateList getSupportImageTintList();

    void setSupportImageTintList(@Nullable ColorStateList tint);

    @Nullable
    PorterDuff.Mode getSupportImageTintMode();

    void setSupportImageTintMode(@Nullable PorterDuff.Mode tintMode);
}
