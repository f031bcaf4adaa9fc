/*
 * Shows a full-screen splash image that the user can't cancel, and reports when it is dismissed.
 * onCreate builds an empty full-size LinearLayout as the content and sets the dismiss listener.
 * onAttachedToWindow then loads the portrait or landscape asset image as that layout's background,
 * so the image matches the orientation at the moment the window attaches.
 */
package com.dalterio.module.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalterio.framework.util.IniReader;

import java.io.File;

public class SplashDialog extends Dialog {

    /**
     * Context passed by the caller. Assets and resources are read through it, and the content
     * layout is created with it.
     */
    private Context context;
    private LinearLayout contentLayout;
    private SplashDismissCallback callback;

    public SplashDialog(Context context, SplashDismissCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentParams);

        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it. Only a dismiss() call from code
        // ends it, and that fires the callback.
        setCancelable(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        setContentView(contentLayout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Bitmap bitmap;
        // Any orientation other than portrait, including an undefined one, picks the landscape
        // image.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bitmap = IniReader.getBitmapFromAssets(context, "sjoy_splash" + File.separator + "sjoy_splash_port.jpg");
        } else {
            bitmap = IniReader.getBitmapFromAssets(context, "sjoy_splash" + File.separator + "sjoy_splash_land.jpg");
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        contentLayout.setBackgroundDrawable(bitmapDrawable);
    }


    public interface SplashDismissCallback {
        void onDismissed();
    }

}
