/*
 * Coordinates the SDK's login session. The `login` and `switchAccount` methods decide which path
 * to take: a login or switch dialog, visitor quick registration, or a confirm-and-resubmit of the
 * cached account. `handleLoginResponse` turns the server reply into `AccountConfig` statics,
 * `AppPrefs` entries and stored accounts. It then chains the ID-card check, the activation check,
 * the server popups and the account dialog before success is reported. `login` or `switchAccount`
 * must run first, because they store the `Activity` and callbacks that later steps use.
 * `isLoginFlow` decides whether `loginCallback` or `switchCallback` receives the outcome.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.log.SdkLog;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.framework.util.JsonUtils;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.BindPhoneDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.common.active.ActiveFlow;
import com.dalterio.module.ui.FloatBallManager;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.account.bind.BindAccountView;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.api.AccountStore;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.ui.LoginPanel;
import com.dalterio.module.track.Tracker;
import com.dalterio.sdk.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. All state below is shared across login, switch, logout and the delayed
 * verification polling.
 */
public class UserManager {

	/**
	 * Set only by `login` and `switchAccount`. `updatePassword`, `bindAccount`, `logout` and the
	 * toasts read it, so they rely on one of those calls having run first.
	 */
	private Activity activity;
	RSActionCallback loginCallback;
	RSActionCallback switchCallback;
	RSResultCallback logoutCallback;
	public static final String TAG = "User";

	private static UserManager instance;
	private boolean loggedIn = false;
	/**
	 * Set to true when `login` or `switchAccount` starts. Cleared on reported success, on a
	 * response parse failure, or in `onLoginFail`.
	 */
	private boolean loginInProgress = false;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private CountDownTimer verifyTimer;
	/**
	 * 3600000 * 3 = 10,800,000 ms, the total lifetime of the verification polling timer.
	 */
	private static final long VERIFY_TIMEOUT = 3600000 * 3;
	/**
	 * 60000 * 30 = 1,800,000 ms. This is both the tick spacing of the timer and the delay before
	 * the timer is first started.
	 */
	private static final long VERIFY_INTERVAL = 60000 * 30;

	private LoginDialog loginDialog;
	private AutoLoginDialog authDialog;
	private IdVerifyDialog bottomDialog;
	/**
	 * True only in the cached-account auto-login case picked in `login`. While true,
	 * `handleLoginResponse` skips the account dialog, because `authenticate` reports success
	 * itself.
	 */
	private boolean silentLogin;

	private UserManager() {}

	/**
	 * Takes the class lock so that two threads racing through `getInstance` still create only one
	 * instance.
	 */
	private static UserManager createInstance() {
		synchronized (UserManager.class) {
			if (instance == null) {
				instance = new UserManager();
			}
			return instance;
		}
	}

	/**
	 * Fast path without locking once the instance exists; the first call falls through to the
	 * synchronized creator.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			return createInstance();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isLoginInProgress() {
		return loginInProgress;
	}

	public void setLoginInProgress(boolean loginInProgress) {
		this.loginInProgress = loginInProgress;
	}

	/**
	 * Persists a new password under the current `AccountConfig` names, both as the cached current
	 * account and in the account store.
	 */
	public void updatePassword(String password) {
		AppPrefs.setPassword(activity, password);
		AccountInfo info = new AccountInfo();
		info.setUname(AccountConfig.userName);
		info.setVname(AccountConfig.vname);
		info.setPassword(password);
		info.setVisitor(false);
		AccountCache.saveAccount(activity, info);
		AccountStore.saveAccount(activity, info);
	}

	/**
	 * Turns the current session into a named, non-visitor account. It updates the `AccountConfig`
	 * statics first so the saved `AccountInfo` and later reads agree.
	 */
	public void bindAccount(String name, String password) {
		AccountConfig.userName = name;
		AccountConfig.vname = name;
		AccountConfig.isVisitor = false;
		AccountInfo info = new AccountInfo();
		info.setUname(name);
		info.setVname(name);
		info.setPassword(password);
		info.setVisitor(false);
		// Wipes every stored account before saving, so afterwards the store holds only the newly
		// bound account.
		AccountStore.clearAll(activity);
		AccountCache.saveAccount(activity, info);
		AccountStore.saveAccount(activity, info);
		// The user must log in again after binding; confirming the message runs `logout`, which
		// fires the logout callback.
		TipsDialog.TipsConfirmListener listener = new TipsDialog.TipsConfirmListener() {
			@Override
			public void onConfirm() {
				UserManager.getInstance().logout();
			}
		};
		BrowserLauncher.showMessage(activity, "账号绑定成功，请重新登录游戏！", listener);
		// Toggles the soft keyboard only when the input method is active, to hide it after the
		// form was submitted.
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != manager && manager.isActive()) {
			manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Same re-login prompt as after binding: confirming the message logs the user out.
	 */
	public void onRealNameVerified() {
		TipsDialog.TipsConfirmListener listener = new TipsDialog.TipsConfirmListener() {
			@Override
			public void onConfirm() {
				UserManager.getInstance().logout();
			}
		};
		BrowserLauncher.showMessage(activity, "实名认证成功，请重新登录游戏！", listener);
	}

	/**
	 * Clears both the in-memory flag and the persisted login state to "0" before notifying the
	 * core and the game. The game's callback gets an empty `Bundle`.
	 */
	public void logout() {
		loggedIn = false;
		AppPrefs.setLoginState(activity, "0");
		SdkCore.getInstance().notifyLogout();
		if (logoutCallback != null) {
			logoutCallback.onSuccess(new Bundle());
		}
	}

	public void setLogoutCallback(RSResultCallback logoutCallback) {
		this.logoutCallback = logoutCallback;
	}

	/**
	 * Stores the `Activity` and callback for the rest of the flow, then picks a path. In
	 * auto-login mode, a cached account opens the switch dialog. Otherwise a first-login flag of
	 * "1" triggers visitor quick registration, and anything else opens the login dialog. In normal
	 * mode, a cached account with auto-login flag "1" and the bind prompt enabled goes to
	 * `authenticate`; other cached cases open the switch dialog; without a cache the same
	 * quick-login rule applies.
	 */
	public void login(final Activity activity, RSActionCallback callback) {
		this.activity = activity;
		loginInProgress = true;
		loginCallback = callback;
		// Computed to be true in exactly the case that leads to `authenticate` below. For example:
		// auto-login off, flag "1", an account cached and the bind prompt on.
		silentLogin = !AppPrefs.isAutoLogin(activity) && "1".equals(AppPrefs.getAutoLoginFlag(activity)) && AccountCache.loadAccount(activity) != null && AppPrefs.isBindPromptEnabled(activity);
		if (AppPrefs.isAutoLogin(activity)) {
			if (AccountCache.loadAccount(activity) != null) {
				showSwitchDialog(activity);
			} else {
				if ("1".equals(AppPrefs.getFirstLoginFlag(activity))) {
					quickLogin();
				} else {
					showLoginDialog(activity);
				}
			}
		} else {
			if (AccountCache.loadAccount(activity) != null) {
				if ("1".equals(AppPrefs.getAutoLoginFlag(activity))) {
					if (AppPrefs.isBindPromptEnabled(activity)) {
						authenticate(activity);
					} else {
						showSwitchDialog(activity);
					}
				} else {
					showSwitchDialog(activity);
				}
			} else {
				if ("1".equals(AppPrefs.getFirstLoginFlag(activity))) {
					quickLogin();
				} else {
					showLoginDialog(activity);
				}
			}
		}
	}

	/**
	 * Any earlier dialog is dismissed and dropped first, so only one `loginDialog` instance is
	 * ever referenced.
	 */
	private void showLoginDialog(Activity activity) {
		if (loginDialog != null) {
			if (loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			loginDialog = null;
		}
		loginDialog = new LoginDialog(activity, "login", true);
		loginDialog.showAnim(new BounceTopEnter())
				.dismissAnim(new ZoomOutExit())
				.show();
	}

	/**
	 * Same replacement rule as `showLoginDialog`, but opens the dialog in "switch" mode.
	 */
	private void showSwitchDialog(Activity activity) {
		if (loginDialog != null) {
			if (loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			loginDialog = null;
		}
		loginDialog = new LoginDialog(activity, "switch", true);
		loginDialog.showAnim(new BounceTopEnter())
				.dismissAnim(new ZoomOutExit())
				.show();
	}

	/**
	 * Registers a visitor account. The server is told "1" when the stored login count is "0", and
	 * "2" otherwise.
	 */
	private void quickLogin() {
		AccountApi.submitVisitorRegister(activity, new JsonHttpCallback() {
			@Override
			public void onBusinessSuccess(ApiResponse response) {
				// The `LoginCallback` here is empty on purpose. Because `isLoginFlow` is true,
				// success reaches `loginCallback` later through `showAccountDialog`, and parse
				// failures through `handleLoginResponse`'s catch block.
				UserManager.getInstance().handleLoginResponse(activity, EndpointConfig.visitorRegUrl, response.data, null, true, new LoginCallback() {
					@Override
					public void onComplete() { }
					@Override
					public void onFailure(String errorMsg) { }
				});
			}

			@Override
			public void onBusinessError(int code, String errorMsg) {
				// Clears the in-progress flag and logs the error before the game is told it
				// failed.
				UserManager.getInstance().onLoginFail(activity, errorMsg, true);
				loginCallback.onFailed(errorMsg);
			}
		}, AppPrefs.getLoginCount(activity).equals("0") ? "1" : "2");
	}

	/**
	 * Resubmits the cached account's encrypted credentials after the user answers an
	 * `AutoLoginDialog`. If encryption fails, the game is told immediately and no dialog is shown.
	 */
	private void authenticate(final Activity activity) {
		// Same first/repeat rule as in `quickLogin`: a login count of "0" sends "1", any other
		// count sends "2".
		String loginTimeStatus = AppPrefs.getLoginCount(activity).equals("0") ? "1" : "2";
		final AccountInfo accountInfo = AccountCache.loadAccount(activity);
		String userStr;
		try {
			userStr = AccountCache.encryptCredentials(activity, accountInfo.getVname(), accountInfo.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
			loginCallback.onFailed(ErrorMessages.REQUEST_ERROR);
			return;
		}
		if (authDialog != null) {
			if (authDialog.isShowing()) {
				authDialog.dismiss();
			}
			authDialog = null;
		}
		// `silentLogin` is true on this path, since `login` only calls `authenticate` in that
		// case.
		authDialog = new AutoLoginDialog(activity, silentLogin, accountInfo.getVname(), new AutoLoginDialog.Callback() {
			@Override
			public void onResult(boolean res) {
				// A false result submits the cached credentials. A true result abandons the cached
				// account via `resetAndShowSwitch`.
				if (!res) {
					AccountApi.submitLogin(activity, new JsonHttpCallback() {
						@Override
						public void onBusinessSuccess(ApiResponse response) {
							// Unlike `quickLogin`, success is reported right here.
							// `handleLoginResponse` will skip its account dialog because
							// `silentLogin` is still true.
							UserManager.this.handleLoginResponse(activity, EndpointConfig.loginUrl, response.data, accountInfo.getPassword(), true, new LoginCallback() {
								@Override
								public void onComplete() {
									loggedIn = true;
									AppPrefs.setLoggedIn(activity, true);
									loginInProgress = false;
									Bundle bundle = new Bundle();
									bundle.putString("uid", AccountConfig.uid);
									bundle.putString("uname", AccountConfig.userName);
									bundle.putString("vname", AccountConfig.vname);
									bundle.putString("token", AccountConfig.accessToken);
									loginCallback.onSuccess(bundle);
									FloatBallManager.dismissSideMenu();
									if (AccountConfig.isVisitor) {
										showVisitorBindTips(activity);
									}
								}
								@Override
								public void onFailure(String errorMsg) {
									loginCallback.onFailed(ErrorMessages.PARSE_ERROR);
								}
							});
						}

						@Override
						public void onBusinessError(int code, String errorMsg) {
							// A server-side rejection of the cached credentials falls back to the
							// manual login dialog, not a failure callback.
							UserManager.this.showLoginDialog(activity);
						}
					}, userStr, loginTimeStatus);
				} else {
					resetAndShowSwitch(activity);
				}
			}
		});
		authDialog.show();
	}

	/**
	 * Clears the silent flag before showing the switch dialog, so a later `handleLoginResponse`
	 * shows the account dialog and reports success there. It also persists login state "0".
	 */
	private void resetAndShowSwitch(Activity activity) {
		silentLogin = false;
		AppPrefs.setLoginState(this.activity, "0");
		showSwitchDialog(activity);
	}

	/**
	 * Entry for an explicit account switch. The result goes to `switchCallback`, and silent mode
	 * is always off.
	 */
	public void switchAccount(final Activity activity, RSActionCallback callback) {
		this.activity = activity;
		loginInProgress = true;
		silentLogin = false;
		switchCallback = callback;
		if (loginDialog != null) {
			if (loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			loginDialog = null;
		}
		// Opens in "switch" mode only when the store holds at least one account and a current
		// account is cached; otherwise it opens in "login" mode.
		if (AccountStore.getAccounts(activity) != null && !AccountStore.getAccounts(activity).isEmpty() && AccountCache.loadAccount(activity) != null) {
			loginDialog = new LoginDialog(activity, "switch", false);
			loginDialog.showAnim(new BounceTopEnter())
					.dismissAnim(new ZoomOutExit())
					.show();
		} else {
			loginDialog = new LoginDialog(activity, "login", false);
			loginDialog.showAnim(new BounceTopEnter())
					.dismissAnim(new ZoomOutExit())
					.show();
		}
	}

	/**
	 * Shared parser for every login reply.
	 */
	public void handleLoginResponse(final Activity activity, String url, String responseStr, final String password,
			final boolean isLoginFlow, final LoginCallback callback) {
		// Resets `AccountConfig` and blanks the persisted identity first. A reply that fails to
		// parse then leaves nothing from the previous account behind.
		loggedIn = false;
		AccountConfig.reset();
		AppPrefs.setUid(activity, "");
		AppPrefs.setUname(activity, "");
		AppPrefs.setVname(activity, "");
		AppPrefs.setPassword(activity, "");
		AppPrefs.setVisitor(activity, false);
		AppPrefs.setToken(activity, "");

		JSONObject rootObj;
		JSONObject infoObj = null;
		final Bundle result;
		// Any exception in this block, including a missing "uid" or "reg_type" or a failed
		// decryption, jumps to the catch block and becomes a parse failure.
		try {
			rootObj = new JSONObject(responseStr);
			String mpwd = "";
			if (rootObj.has("access_token")) {
				AccountConfig.accessToken = rootObj.getString("access_token");
			}
			if (rootObj.has("u_info")) {
				AccountConfig.uinfo = rootObj.getString("u_info");
				// "u_info" is decrypted with the key from `AppPrefs`. The decrypted JSON supplies
				// the identity fields and optional "mpwd", "bind_info", "is_reg" and "id_card".
				String decrypted = CryptoUtil.decrypt(AccountConfig.uinfo, AppPrefs.getCryptoKey(activity));
				infoObj = new JSONObject(decrypted);
				AccountConfig.uid = infoObj.getString("uid");
				AccountConfig.userName = infoObj.getString("uname");
				AccountConfig.vname = infoObj.getString("vname");
				AccountConfig.regType = infoObj.getString("reg_type");
				if (infoObj.has("mpwd")) {
					mpwd = infoObj.getString("mpwd");
				}
				if (infoObj.has("bind_info")) {
					String bindInfoStr = infoObj.getString("bind_info");
					if (!TextUtils.isEmpty(bindInfoStr)) {
						JSONObject bindInfo = new JSONObject(bindInfoStr);
						if (bindInfo.has("mobile")) {
							AccountConfig.mobile = bindInfo.getString("mobile");
						}
						if (bindInfo.has("email")) {
							AccountConfig.email = bindInfo.getString("email");
						}
						if (bindInfo.has("id")) {
							AccountConfig.bindId = bindInfo.getString("id");
						}
					}
				}
				// Only tracks a registration or login completion event when the panel's login type
				// is "7" or "4"; other types record nothing.
				if (infoObj.has("is_reg")) {
					if (TextUtils.equals("true", infoObj.getString("is_reg"))) {
						if ("7".equals(LoginPanel.loginType)) {
							Tracker.trackSDKNodeLog(activity, "login_button_qq_reg_done");
						} else if ("4".equals(LoginPanel.loginType)) {
							Tracker.trackSDKNodeLog(activity, "login_button_weixin_reg_done");
						}
					} else {
						if ("7".equals(LoginPanel.loginType)) {
							Tracker.trackSDKNodeLog(activity, "login_button_qq_done");
						} else if ("4".equals(LoginPanel.loginType)) {
							Tracker.trackSDKNodeLog(activity, "login_button_weixin_done");
						}
					}
				}
			}
			// A non-empty "mpwd" from the server wins over the caller's password. With password
			// "abc" and an empty "mpwd", "abc" is saved.
			String effectivePassword = TextUtils.isEmpty(mpwd) ? password : mpwd;
			AccountInfo info = new AccountInfo();
			info.setUname(AccountConfig.userName);
			info.setVname(AccountConfig.vname);
			info.setPassword(effectivePassword);
			// `reg_type` "3" marks a visitor, which is only set as the current account; any other
			// type is added to the saved account store.
			if (AccountConfig.regType.equals("3")) {
				AccountConfig.isVisitor = true;
				info.setVisitor(true);
				AccountStore.setCurrentAccount(activity, info);
			} else {
				AccountConfig.isVisitor = false;
				info.setVisitor(false);
				AccountStore.saveAccount(activity, info);
			}
			AppPrefs.setUid(activity, AccountConfig.uid);
			AppPrefs.setUname(activity, AccountConfig.userName);
			AppPrefs.setVname(activity, AccountConfig.vname);
			AppPrefs.setPassword(activity, effectivePassword);
			AppPrefs.setVisitor(activity, AccountConfig.isVisitor);
			AppPrefs.setToken(activity, AccountConfig.accessToken);
			AppPrefs.setDirectLogin(activity, false);
			// Increments the stored login count, so "0" becomes "1". Later calls to `quickLogin`
			// and `authenticate` therefore send "2".
			AppPrefs.setLoginCount(activity, String.valueOf(Integer.parseInt(AppPrefs.getLoginCount(activity)) + 1));
			AccountCache.saveAccount(activity, info);
			AppPrefs.setLoginState(activity, "1");
			if (rootObj.has("float_icon")) {
				ItemConfig.setFloatIcon(rootObj.getString("float_icon"));
			}
			// The caller's completion runs before the verification, activation and popup steps,
			// and before `result` is built.
			callback.onComplete();
			result = new Bundle();
			result.putString("uid", AccountConfig.uid);
			result.putString("uname", AccountConfig.userName);
			result.putString("vname", AccountConfig.vname);
			result.putString("token", AccountConfig.accessToken);
			// Cancels any polling timer from an earlier session before `checkIdCardVerify` may
			// start a new one.
			if (verifyTimer != null) {
				verifyTimer.cancel();
				verifyTimer = null;
			}
			final JSONObject finalRoot = rootObj;
			// `onCancelled` is the continuation of the login flow. It runs either at once, when no
			// verification is needed, or when the verification dialog reports it.
			checkIdCardVerify(activity, infoObj, new IdVerifyDialog.IdVerifyCallback() {
				@Override
				public void onCancelled() {
					String appActive = "";
					try {
						if (finalRoot.has("app_active")) {
							appActive = finalRoot.getString("app_active");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs the activation check with "app_active", or with an empty string when
					// the reply lacks it. After that come the popups and, unless silent, the
					// account dialog.
					ActiveFlow.checkActive(activity, appActive, new ActiveFlow.ActiveCallback() {
						@Override
						public void onComplete() {
							showPopups(activity, finalRoot);
							if (!silentLogin) {
								showAccountDialog(activity, AccountConfig.vname, isLoginFlow, result);
							}
						}
					});
				}
			});
		} catch (Exception e) {
			// Failure path: track the format error and clear the in-progress flag.
			e.printStackTrace();
			SdkLog.info(TAG, "login exception --> " + e.toString());
			Tracker.trackSDKResponseFormatError(activity, url);
			loginInProgress = false;
			// The `LoginCallback` hears about the failure only while `loginDialog` is showing; the
			// game callback is always told.
			if (loginDialog != null && loginDialog.isShowing()) {
				callback.onFailure(ErrorMessages.PARSE_ERROR);
			}
			// `isLoginFlow` picks which game callback is told about the failure.
			if (isLoginFlow) {
				loginCallback.onFailed(ErrorMessages.PARSE_ERROR);
			} else {
				switchCallback.onFailed(ErrorMessages.PARSE_ERROR);
			}
		}
	}

	/**
	 * Replaces any showing verification dialog. `forceComplete` is passed straight to
	 * `IdVerifyDialog`, and `callback` fires from that dialog.
	 */
	private void showVerifyDialog(Activity activity, boolean forceComplete, IdVerifyDialog.IdVerifyCallback callback) {
		if (bottomDialog != null && bottomDialog.isShowing()) {
			bottomDialog.dismiss();
		}
		bottomDialog = null;
		bottomDialog = new IdVerifyDialog(activity, forceComplete, callback)
				.showAnim(new BounceBottomEnter())
				.dismissAnim(new ZoomOutExit())
				.dimEnabled(true);
		bottomDialog.show();
	}

	/**
	 * Decides whether to show a verification dialog. A dialog is shown only when "id_confirm" is
	 * "0" and "state" is "1", "2" or "3"; that dialog then owns `callback`. In every other case,
	 * including a missing "id_card" or any exception, `callback.onCancelled` runs directly.
	 */
	private void checkIdCardVerify(Activity activity, JSONObject infoObj, final IdVerifyDialog.IdVerifyCallback callback) {
		try {
			if (infoObj != null && infoObj.has("id_card")) {
				JSONObject idCard = infoObj.getJSONObject("id_card");
				if (idCard.getString("id_confirm").equals("0")) {
					final String state = idCard.getString("state");
					if (!state.equals("0")) {
						if (state.equals("1")) {
							showVerifyDialog(activity, true, callback);
							return;
						} else if (state.equals("2")) {
							showVerifyDialog(activity, false, callback);
							return;
						} else if (state.equals("3")) {
							// State "3" with "force" "1" gives a forced dialog. Any other force
							// value gives an unforced dialog plus background polling. Example:
							// id_confirm "0", state "3", force "0" leads to an unforced dialog and
							// a timer.
							if (idCard.getString("force").equals("1")) {
								showVerifyDialog(activity, true, callback);
							} else {
								showVerifyDialog(activity, false, callback);
								if (verifyTimer != null) {
									verifyTimer.cancel();
									verifyTimer = null;
								}
								// Re-checks the verification state once per interval while it is not forced
								verifyTimer = new CountDownTimer(VERIFY_TIMEOUT, VERIFY_INTERVAL) {
									// Starts at 0, so the first tick (about 10,800,000 ms left)
									// differs by at least `VERIFY_INTERVAL` and polls at once.
									private long lastTick;
									@Override
									public void onTick(long millisUntilFinished) {
										SdkLog.info(TAG, "verifyDownTimer onTick --> " + millisUntilFinished);
										// Polls only when at least a full interval has passed
										// since the last recorded tick; the poll runs on the main
										// thread.
										if (Math.abs(lastTick - millisUntilFinished) >= VERIFY_INTERVAL) {
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													pollVerifyState(activity);
												}
											});
										}
										lastTick = millisUntilFinished;
									}

									@Override
									public void onFinish() {
										SdkLog.info(TAG, "verifyDownTimer onFinish.");
									}
								};
								// The timer starts one interval after the dialog appears. The null
								// check covers `release`, or a later login, clearing the timer in
								// the meantime.
								mainHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (verifyTimer != null) {
											verifyTimer.start();
										}
									}
								}, VERIFY_INTERVAL);
							}
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no dialog was shown, so the login flow continues straight away.
		callback.onCancelled();
	}

	/**
	 * Background re-check used by the polling timer.
	 */
	private void pollVerifyState(final Activity activity) {
		AccountApi.fetchSecurityInfo(activity, new JsonHttpCallback() {
			@Override
			public void onBusinessSuccess(ApiResponse response) {
				try {
					JSONObject respObj = new JSONObject(response.data);
					String state = respObj.getString("state");
					String idConfirm = respObj.getString("id_confirm");
					String force = respObj.getString("force");
					// Once verification is confirmed, polling stops for good.
					if (idConfirm.equals("1")) {
						if (verifyTimer != null) {
							verifyTimer.cancel();
						}
						verifyTimer = null;
						return;
					}
					// Dialogs opened from polling get empty callbacks, so they never re-enter the
					// login flow.
					if (state.equals("1")) {
						showVerifyDialog(activity, true, new IdVerifyDialog.IdVerifyCallback() {
							@Override
							public void onCancelled() { }
						});
					} else if (state.equals("2")) {
						showVerifyDialog(activity, false, new IdVerifyDialog.IdVerifyCallback() {
							@Override
							public void onCancelled() { }
						});
					} else if (state.equals("3")) {
						// State "3" with force "0" keeps polling. Any other force value shows a
						// forced dialog and stops the timer.
						if (force.equals("0")) {
							showVerifyDialog(activity, false, new IdVerifyDialog.IdVerifyCallback() {
								@Override
								public void onCancelled() { }
							});
						} else {
							showVerifyDialog(activity, true, new IdVerifyDialog.IdVerifyCallback() {
								@Override
								public void onCancelled() { }
							});
							if (verifyTimer != null) {
								verifyTimer.cancel();
							}
							verifyTimer = null;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SdkLog.info(TAG, "identifyReport --> onSuccessHandle --> " + "exception --> " + e.toString());
				}
			}

			@Override
			public void onBusinessError(int code, String errorMsg) {
				SdkLog.info(TAG, "identifyReport --> \n" + "code --> " + code + "\nerrorMsg --> " + errorMsg);
			}
		});
	}

	/**
	 * Shows the server-driven popups that follow login. Any error here is swallowed, so a bad
	 * popup never fails the login.
	 */
	private void showPopups(final Activity activity, JSONObject rootObj) {
		try {
			if (rootObj.has("dialog")) {
				JSONObject popupObj = rootObj.getJSONObject("dialog");
				if (popupObj != null) {
					if (popupObj.has("logined")) {
						JSONObject loginedPopup = popupObj.getJSONObject("logined");
						if (loginedPopup != null) {
							String url = JsonUtils.optString(loginedPopup, "url");
							// A "state" of "1" in the "logined" popup is passed as the horizontal
							// flag of the URL dialog.
							boolean isHorizontal = "1".equals(JsonUtils.optString(loginedPopup, "state"));
							BrowserLauncher.showUrlDialog(activity, isHorizontal, url);
						}
					}
					if (popupObj.has("mobile_bind")) {
						JSONObject bindPopup = popupObj.getJSONObject("mobile_bind");
						// The bind-phone prompt appears only when "mobile_bind" has "state" 1.
						// Confirming it starts the password check.
						if (bindPopup != null && JsonUtils.optInt(bindPopup, "state") == 1) {
							new BindPhoneDialog(activity)
									.setListener(new BindPhoneDialog.BindPhoneCallback() {
										@Override
										public void onConfirm() {
											Tracker.trackSDKNodeLog(activity, "ball_phone_button_yes");
											verifyPassword(activity);
										}
										@Override
										public void onCancel() {
											Tracker.trackSDKNodeLog(activity, "ball_phone_button_no");
										}
									})
									.showAnim(new BounceBottomEnter())
									.dismissAnim(new ZoomOutExit())
									.dimEnabled(true)
									.show();
							Tracker.trackSDKNodeLog(activity, "ball_phone_index");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server whether the account's password is empty before continuing the phone binding.
	 */
	private void verifyPassword(final Activity activity) {
		AccountApi.checkEmptyPassword(activity, new JsonHttpCallback() {
			@Override
			public void onBusinessSuccess(ApiResponse response) {
				try {
					JSONObject infoObj = new JSONObject(response.data);
					// Defaults to empty when the reply lacks "is_empty", so the `submitPassword`
					// path is taken.
					boolean isEmpty = true;
					String pwd = "";
					if (infoObj.has("is_empty")) {
						isEmpty = infoObj.getBoolean("is_empty");
					}
					if (infoObj.has("pwd")) {
						pwd = infoObj.getString("pwd");
					}
					// A non-empty password goes straight to the core's verified handler. An empty
					// one first submits the "pwd" value from the server.
					if (!isEmpty) {
						SdkCore.getInstance().onVerifyPassed();
					} else {
						submitPassword(pwd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkEmptyPwdUrl);
				}
			}

			@Override
			public void onBusinessError(int code, String errorMsg) {
				ToastUtil.showToast(UserManager.this.activity, errorMsg);
			}
		});
	}

	/**
	 * Checks the password. On success it hands the returned token and the "Third" stage to
	 * `BindAccountView` before calling the core's verified handler.
	 */
	private void submitPassword(String pwd) {
		try {
			UserApi.checkPassword(activity, pwd, new JsonHttpCallback() {
				@Override
				public void onBusinessSuccess(ApiResponse response) {
					try {
						JSONObject respObj = new JSONObject(response.data);
						// Both statics are set before `onVerifyPassed`, so whatever that call
						// opens can already read them.
						BindAccountView.verifyToken = respObj.getString("f_token");
						BindAccountView.flowStage = "Third";
						SdkCore.getInstance().onVerifyPassed();
					} catch (JSONException e) {
						e.printStackTrace();
						Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkPwdUrl);
						ToastUtil.showToast(activity, "校验密码服务端数据解析异常！");
					}
				}

				@Override
				public void onBusinessError(int code, String errorMsg) {
					ToastUtil.showToast(UserManager.this.activity, errorMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(activity, "校验密码数据组装异常！");
		}
	}

	/**
	 * Final step of a non-silent login: the user answers the account dialog, and then the session
	 * is marked logged in and success is reported.
	 */
	private void showAccountDialog(final Activity activity, String vname, final boolean isLoginFlow, final Bundle result) {
		if (authDialog != null) {
			if (authDialog.isShowing()) {
				authDialog.dismiss();
			}
			authDialog = null;
		}
		// The first flag is true when the login is silent or auto-login is enabled in `AppPrefs`.
		authDialog = new AutoLoginDialog(activity, silentLogin || AppPrefs.isAutoLogin(activity), vname, new AutoLoginDialog.Callback() {
			@Override
			public void onResult(boolean res) {
				// The result value is ignored: any answer completes the login and reports `result`
				// to the callback chosen by `isLoginFlow`.
				loggedIn = true;
				AppPrefs.setLoggedIn(activity, true);
				loginInProgress = false;
				if (isLoginFlow) {
					loginCallback.onSuccess(result);
				} else {
					switchCallback.onSuccess(result);
				}
				FloatBallManager.dismissSideMenu();
				if (AccountConfig.isVisitor) {
					Tracker.trackSDKNodeLog(activity, "ball_visitor_index");
					showVisitorBindTips(activity);
				}
			}
		});
		authDialog.show();
	}

	/**
	 * Prompts visitors to bind their account. Confirming opens the SDK's account settings; both
	 * choices are tracked.
	 */
	private void showVisitorBindTips(final Activity activity) {
		BrowserLauncher.showConfirmDialog(activity, true, activity.getString(ResourceUtil.getStringId("rsdk_common_visitor_bind_tips", activity)), activity.getString(ResourceUtil.getStringId("rsdk_common_next_time", activity)), activity.getString(ResourceUtil.getStringId("rsdk_common_to_setting", activity)), new TipsDialog.TipsCallback() {
			 @Override
			 public void onConfirm() {
				 Tracker.trackSDKNodeLog(activity, "ball_visitor_button_yes");
				 SdkCore.getInstance().openAccountSetting();
			 }
			 @Override
			 public void onCancel() {
				 Tracker.trackSDKNodeLog(activity, "ball_visitor_button_no");
			 }
		 });
	}

	/**
	 * Only clears the in-progress flag and logs; it does not notify any game callback.
	 */
	public void onLoginFail(Activity activity, String msg, boolean isLoginFlow) {
		loginInProgress = false;
		SdkLog.info(TAG, "LoginFail --> \nerrorMsg --> " + msg + "\n" + "isLoginFlow --> " + isLoginFlow);
	}

	/**
	 * Tears down the session: persists login state "0", stops polling, dismisses all three dialogs
	 * and drops their references.
	 */
	public void release() {
		loggedIn = false;
		AppPrefs.setLoginState(activity, "0");
		if (verifyTimer != null) {
			verifyTimer.cancel();
		}
		verifyTimer = null;
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		loginDialog = null;
		if (authDialog != null && authDialog.isShowing()) {
			authDialog.dismiss();
		}
		authDialog = null;
		if (bottomDialog != null && bottomDialog.isShowing()) {
			bottomDialog.dismiss();
		}
		bottomDialog = null;
		// Removes every pending runnable, including a delayed timer start or a queued verification
		// poll.
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Completion hook passed into `handleLoginResponse`. `onComplete` runs after the account is
	 * persisted; `onFailure` runs on a parse failure, and only while `loginDialog` is showing.
	 */
	public interface LoginCallback {
		void onComplete();
		void onFailure(String errorMsg);
	}
}
