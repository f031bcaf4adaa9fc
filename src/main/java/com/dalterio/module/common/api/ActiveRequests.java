/*
 * Builds and posts the server requests for real-name binding and for activation codes.
 * submitRealName encrypts the user fields with the app key into u_info and lets RequestParams add
 * the shared fields. checkActiveCode and activateCode sign the same base fields, with activateCode
 * also adding active_code. Each method hands its callback straight to HttpHelper.post.
 */
package com.dalterio.module.common.api;

import android.content.Context;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.HttpHelper;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.module.api.AccountConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责实名、激活相关的网络请求。
 */
public class ActiveRequests {

	/**
	 * 实名认证请求
	 * @param context
	 * @param uname 用户名
	 * @param realName
	 * @param idNumber
	 * @param callback
	 */
	public static void submitRealName(final Context context, String uname, final String realName, final String idNumber, JsonHttpCallback callback){
		//构造u_info参数
		HashMap<String, String>  map = new HashMap<>();
		// A JSONException here is only printed, so the request still goes out with whatever fields
		// were put.
		JSONObject uInfoJson = new JSONObject();
		try{
			uInfoJson.put("uname", uname);
			uInfoJson.put("real_name", realName);
			uInfoJson.put("id_number", idNumber);
		}catch(JSONException e){
			e.printStackTrace();
		}
		String uInfoData  =  uInfoJson.toString();
		//加密
		String params = CryptoUtil.encrypt(uInfoData, AppPrefs.getAppKey(context));
		map.put("u_info", params);
		// This token comes from AccountConfig, while the two activation requests read theirs from
		// AppPrefs.
		map.put("access_token", AccountConfig.accessToken);
		RequestParams.buildCommonParams(context, map);
		HttpHelper.post(EndpointConfig.bindIdUrl, map, callback);
	}

	/**
	 * 激活请求
	 * @param context   上下文
	 * @param code_id   检查激活返回的code_id
	 * @param active_code  激活码
	 */
	public static void activateCode(Context context, String code_id, String active_code, JsonHttpCallback callback) {
		HashMap<String, String> map = new HashMap<>();
		// Seconds, not milliseconds: 12,345,678 ms becomes "12345" after integer division.
		map.put("tm", "" + (System.currentTimeMillis() / 1000));
		map.put("app_id", AppPrefs.getAppId(context));
		map.put("cch_id", AppPrefs.getChannelId(context));
		map.put("code_id", code_id);
		map.put("active_code", active_code);
		map.put("access_token", AppPrefs.getAccessToken(context));
		// The sign is computed before the sign entry is added, so it covers exactly the six fields
		// above.
		map.put("sign", RequestParams.computeSign(map, AppPrefs.getAppKey(context)));
		HttpHelper.post(EndpointConfig.activeUrl, map, callback);
	}

	/**
	 * 检查激活码请求
	 * @param context 上下文
	 * @param code_id 检查激活的码
	 * @param callback
	 */
	public static void checkActiveCode(Context context, String code_id, JsonHttpCallback callback){
		HashMap<String, String> map = new HashMap<>();
		map.put("tm", "" + (System.currentTimeMillis() / 1000));
		map.put("app_id", AppPrefs.getAppId(context));
		map.put("cch_id", AppPrefs.getChannelId(context));
		map.put("code_id", code_id);
		map.put("access_token", AppPrefs.getAccessToken(context));
		// Same signing as activateCode, over five fields without active_code.
		map.put("sign", RequestParams.computeSign(map,AppPrefs.getAppKey(context)));
		HttpHelper.post(EndpointConfig.checkActiveUrl, map, callback);
	}
}
