/*
 * Builds and sends the account requests of the session module, each as a static call that hands
 * its result to the given JsonHttpCallback. Most calls put the user's name and the call's own
 * fields into a JSONObject, encrypt its text with the app key from AppPrefs into u_info, add the
 * access token from AccountConfig, let RequestParams add the common fields, and post to a URL from
 * EndpointConfig. Name and token are read from the static AccountConfig at call time, so it must
 * already hold the current user's values. Failures while building or sending are rethrown
 * unchanged through rethrow.
 */
package com.dalterio.module.session;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.http.HttpHelper;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.module.api.AccountConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
	
	/**
	 * u_info carries only uname here. The try exists so rethrow can pass any Throwable on as the
	 * same object.
	 */
	public static void getVipInfo(Context context, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			// Under org.json, put with a null value removes the key, so a null userName yields
			// "{}" as the encrypted payload.
			jsonObject.put("uname", AccountConfig.userName);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			// Only the JSON payload goes through CryptoUtil; access_token and the common fields
			// are added beside it as plain entries.
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			// Called after the call's own entries are in place and only for its effect on params,
			// since no result is used.
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.vipInfoUrl, params, callback);
		} catch (Throwable throwable) {
			// A JSONException arrives at the caller as itself; any other Throwable, checked ones
			// included, escapes unchanged even though only JSONException is declared.
			throw rethrow(throwable);
		}
	}
	
	/**
	 * No u_info and no JSON work, hence no throws clause: only the token plus common fields are
	 * sent.
	 */
	public static void checkSign(Context context, JsonHttpCallback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", AccountConfig.accessToken);
		RequestParams.buildCommonParams(context, params);
		HttpHelper.post(EndpointConfig.isSignUrl, params, callback);
	}
	
	/**
	 * Same request shape as checkSign, sent to signInUrl.
	 */
	public static void signIn(Context context, JsonHttpCallback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", AccountConfig.accessToken);
		RequestParams.buildCommonParams(context, params);
		HttpHelper.post(EndpointConfig.signInUrl, params, callback);
	}
	
	/**
	 * Same body as getVipInfo; only the target URL differs.
	 */
	public static void getUserInfo(Context context, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.userInfoUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * Again the uname-only payload, posted to extraInfoUrl.
	 */
	public static void getExtraInfo(Context context, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.extraInfoUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 修改性别
	 */
	public static void updateSex(Context context, String sex, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// The new value travels inside the encrypted payload next to uname; a null sex would
			// be dropped by put, leaving only uname.
			jsonObject.put("sex", sex);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.sexUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 修改生日
	 */
	public static void updateBirthday(Context context, String birthday, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// Same pattern as updateSex with the "birthday" key; the string is passed as given,
			// with no format check here.
			jsonObject.put("birthday", birthday);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.birthdayUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 修改地区
	 */
	public static void updateArea(Context context, String area, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// Same pattern with the "area" key.
			jsonObject.put("area", area);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.areaUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 修改头像
	 */
	public static void updateAvatar(Context context, String avatarUrl, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// The avatar address is sent under "avatar_url" inside u_info, not as a plain field.
			jsonObject.put("avatar_url", avatarUrl);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.avatarUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 修改昵称
	 */
	public static void updateNickname(Context context, String nickname, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// Same pattern with the "nickname" key.
			jsonObject.put("nickname", nickname);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.nickNameUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 获取头像列表
	 */
	public static void getAvatarList(Context context, JsonHttpCallback callback) {
		// The only GET here: an empty map with no token, no common fields and no use of context.
		HashMap<String, String> params = new HashMap<>();
		HttpHelper.get(EndpointConfig.avatarListUrl, params, callback);
	}
	
	public static void visitorToAccount(Context context, String vname, String pwd, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			// Keyed by the vname and pwd arguments instead of AccountConfig.userName, though the
			// current token is still attached.
			jsonObject.put("vname", vname);
			jsonObject.put("pwd", pwd);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.visitorToAccountUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	public static void visitorToMobile(Context context, String vname, String vcode, String pwd, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vname", vname);
			// Only vname and pwd are encrypted; vcode goes as a plain field.
			jsonObject.put("pwd", pwd);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			params.put("vcode", vcode);
			// call_id "100" with call_pos "103" is the pair bindMobile and changeMobile also send.
			params.put("call_id", "100");
			params.put("call_pos", "103");
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.visitorToMobileUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 验证账号密码是否正确
	 */
	public static void checkPassword(Context context, String pwd, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// The password is sent only inside the encrypted u_info.
			jsonObject.put("pwd", pwd);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.checkPwdUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 修改密码
	 */
	public static void changePassword(Context context, String f_token, String pwd, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			jsonObject.put("pwd", pwd);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			// f_token is added as a plain field beside u_info, unlike pwd.
			params.put("f_token", f_token);
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.changePwdUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	public static void getBindInfo(Context context, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			// The only u_info request here without access_token, and its payload is keyed by
			// AccountConfig.vname rather than userName.
			jsonObject.put("vname", AccountConfig.vname);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.bindInfoUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	public static void getIdConfirmInfo(Context context, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			// Same uname-only payload as getUserInfo, posted to idConfirmUrl.
			jsonObject.put("uname", AccountConfig.userName);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.idConfirmUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 绑定身份证
	 */
	public static void bindIdCard(Context context, String realName, String idNumber, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// Real name and ID number appear only inside the encrypted payload.
			jsonObject.put("real_name", realName);
			jsonObject.put("id_number", idNumber);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.bindIdUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 绑定手机
	 */
	public static void bindMobile(Context context, String vcode, String mobile, String f_token, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// The mobile number is encrypted; vcode, call_id, call_pos and f_token are plain
			// fields. Entry order does not matter, since params is a HashMap.
			jsonObject.put("mobile", mobile);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("vcode", vcode);
			params.put("call_id", "100");
			params.put("call_pos", "103");
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			params.put("f_token", f_token);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.bindMobileUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 更换手机
	 */
	public static void changeMobile(Context context, String vcode, String mobile, String f_token, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			jsonObject.put("mobile", mobile);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			// Same fields and values as bindMobile; only the URL differs.
			params.put("vcode", vcode);
			params.put("call_id", "100");
			params.put("call_pos", "103");
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			params.put("f_token", f_token);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.changeMobileUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 绑定邮箱
	 */
	public static void bindEmail(Context context, String vcode, String email, String f_token, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			jsonObject.put("email", email);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("vcode", vcode);
			// Email calls send call_id "600" where the phone calls send "100"; call_pos stays
			// "103".
			params.put("call_id", "600");
			params.put("call_pos", "103");
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			params.put("f_token", f_token);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.bindEmailUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 更换邮箱
	 */
	public static void changeEmail(Context context, String vcode, String email, String f_token, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			jsonObject.put("email", email);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("vcode", vcode);
			// Same fields and values as bindEmail; only the URL differs.
			params.put("call_id", "600");
			params.put("call_pos", "103");
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			params.put("f_token", f_token);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.changeEmailUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * 获取手机的验证码
	 */
	public static void sendMobileVcode(Context context, JsonHttpCallback callback, String vPhone, String defVcodeType, String accessToken) {
		// Unlike most calls, nothing is encrypted: device id, number and type are plain fields.
		// The callback comes second in the argument list and the token is an argument rather than
		// AccountConfig.
		HashMap<String, String> params = new HashMap<>();
		params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
		params.put("mobile", vPhone);
		params.put("type", defVcodeType);
		// access_token is included only when accessToken is non-empty, so the code can be requested
		// before login.
		if (!TextUtils.isEmpty(accessToken)) {
			params.put("access_token", accessToken);
		}
		RequestParams.buildCommonParams(context, params);
		HttpHelper.post(EndpointConfig.mobileVcodeUrl, params, callback);
	}
	
	/**
	 * 获取邮箱验证码
	 */
	public static void sendEmailVcode(Context context, JsonHttpCallback callback, String email, String defVcodeType, String accessToken) {
		// Mirrors sendMobileVcode with an "email" field. TextUtils.isEmpty treats null and ""
		// alike, so either leaves the token out.
		HashMap<String, String> params = new HashMap<>();
		params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
		params.put("email", email);
		params.put("type", defVcodeType);
		if (!TextUtils.isEmpty(accessToken)) {
			params.put("access_token", accessToken);
		}
		RequestParams.buildCommonParams(context, params);
		HttpHelper.post(EndpointConfig.emailVcodeUrl, params, callback);
	}
	
	/**
	 * 验证验证码
	 */
	public static void checkVcode(Context context, String vcode, String sourceName, String type, JsonHttpCallback callback) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uname", AccountConfig.userName);
			// sourceName, the phone number or email being confirmed, is encrypted under
			// "bind_val".
			jsonObject.put("bind_val", sourceName);
			String uBaseInfoJson = jsonObject.toString();
			HashMap<String, String> params = new HashMap<>();
			params.put("vcode", vcode);
			// type and call_pos are fixed for this check; "106" here versus "103" in the bind and
			// change calls.
			params.put("type", "confirm");
			params.put("call_pos", "106");
			// call_id comes from type: "phone" gives "100", "email" gives "600", any other value
			// sends no call_id. A null type throws a NullPointerException here, which the catch
			// rethrows.
			if (type.equals("phone")) {
				params.put("call_id", "100");
			}
			if (type.equals("email")) {
				params.put("call_id", "600");
			}
			params.put("u_info", CryptoUtil.encrypt(uBaseInfoJson, AppPrefs.getAppKey(context)));
			params.put("access_token", AccountConfig.accessToken);
			RequestParams.buildCommonParams(context, params);
			HttpHelper.post(EndpointConfig.checkVcodeUrl, params, callback);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	// 不声明受检异常，原样重新抛出
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// The cast is unchecked and erased, so the original object is thrown as is. At call sites
		// T is inferred as RuntimeException, so no checked exception needs declaring, and the
		// RuntimeException return type lets callers write "throw rethrow(t)" so the compiler
		// treats the catch block as ending there.
		throw (T) t;
	}
}
