/*
 * Stand-in for the Umeng social SDK (QQ/WeChat sign-in), only the members the SDK calls. It keeps
 * one signed-in profile per platform, made on first use, and answers getPlatformInfo from it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Calls onStart and then onComplete at once, on the caller's thread, with a profile made up in
     * this stub. Umeng instead hands authorization to the QQ or WeChat app and answers later.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, 2, new HashMap<>(profile(platform)));
    }

    private Map<String, String> profile(SHARE_MEDIA platform) {
        Map<String, String> p = profiles.get(platform);
        if (p == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            p = new HashMap<>();
            p.put("openid", platform.name().toLowerCase() + "_o_" + id);
            p.put("unionid", platform.name().toLowerCase() + "_u_" + id);
            p.put("uid", id);
            p.put("name", (platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户") + id.substring(0, 4));
            p.put("gender", "男");
            p.put("iconurl", "");
            profiles.put(platform, p);
        }
        return p;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
