/*
 * Decides whether the user must enter an activation code before the caller may continue.
 * checkActive decrypts the config string and completes the callback at once when it is empty,
 * unparsable or its state switch is off. Otherwise it asks the server whether code_id is already
 * active. It completes on "1", and in every other case it hands the same callback to the dialog
 * that showActiveDialog opens.
 */
package com.dalterio.module.common.active;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.log.LogUtil;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.ActivationDialog;
import com.dalterio.module.common.api.ActiveRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活流程
 */
public class ActiveFlow {
	static final String ACTIVE_TAG = "Active";
	
	/**
	 * 检查激活
	 */
    public static void checkActive(final Context context, String password, final ActiveCallback callback) {
        if (TextUtils.isEmpty(password)) {
        	callback.onComplete();
        	return;
        }

        final String decryptData = CryptoUtil.decrypt(context,password);
        LogUtil.debug(ACTIVE_TAG, "doActiveFlow. --> " + decryptData);
        try {
            // Every one of the eight keys below must be present, because getString throws on a
            // missing one; the outer catch treats that like a closed switch and completes.
            JSONObject jsonObject = new JSONObject(decryptData);
            final String state = jsonObject.getString("state");
            final String url = jsonObject.getString("url");
            final String a_qq_group_key = jsonObject.getString("a_qq_group_key");
            final String i_qq_group_key = jsonObject.getString("i_qq_group_key");
            final String i_qq_group_num = jsonObject.getString("i_qq_group_num");
            final String start = jsonObject.getString("start");
            final String end = jsonObject.getString("end");
            final String codeId = jsonObject.getString("code_id");

            // 开关关闭直接返回
            if (TextUtils.isEmpty(state) || state.equals("0")) {
            	callback.onComplete();
                return;
            }
            
            // checkActive returns right after posting this request, and the outcome arrives later
            // through one of the two handlers below.
            ActiveRequests.checkActiveCode(context, codeId, new JsonHttpCallback(){
				@Override
				public void onBusinessSuccess(ApiResponse r) {
					String decryptData = CryptoUtil.decrypt(context, r.data);

                    try {
                        JSONObject jsonObject = new JSONObject(decryptData);
                        String active = jsonObject.getString("active");
                        String uid = jsonObject.getString("uid");

                        // Only the exact string "1" counts as activated; any other value, a
                        // missing key or unparsable reply data falls through to the dialog.
                        if (!TextUtils.isEmpty(active) && active.equals("1")) {
                        	callback.onComplete();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.debug(ACTIVE_TAG, "check active exception. --> " + e.toString());
                    }
                    // 弹出激活弹窗
                    showActiveDialog(context, codeId, url, a_qq_group_key, callback);
				}
				@Override
				public void onBusinessError(int code, String msg) {
                    LogUtil.debug(ACTIVE_TAG, "check active onFailHandle. --> " + msg);
                    // A network or business error is not taken as activated, so the dialog still
                    // appears.
                    showActiveDialog(context, codeId, url, a_qq_group_key, callback);
				}
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.debug(ACTIVE_TAG, "parse appActive exception. --> " + e.toString());
            callback.onComplete();
        }
    }
    
    public static void showActiveDialog(Context context, String codeId, String url, String key, ActiveCallback callback) {
    	// The context must be an Activity because it is cast for the dialog; the callback is
    	// passed to the dialog rather than called here.
    	ActivationDialog dialog = new ActivationDialog(((Activity) context), codeId, url, key, callback);
    	dialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
    }
    
    /**
     * Signals that the caller may proceed; checkActive either calls it directly or passes it on to
     * ActivationDialog.
     */
    public static interface ActiveCallback {
        public void onComplete();
    }
}
