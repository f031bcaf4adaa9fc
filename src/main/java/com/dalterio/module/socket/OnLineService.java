/*
 * Keeps one app-wide WebSocket open for push messages and turns those messages into flags that
 * drive the floating ball. connect builds a signed query URL, replaces any earlier connection and
 * installs socketListener. onOpen starts a 20-second PING loop on the main looper, and a failed
 * send in that loop forces a reconnect. Each text frame is parsed and stored as lastMessage. When
 * PlatformHelper.isRaStarPlatform holds, the frame's sign is recomputed with the message key, its
 * Base64 data is decoded, and its dtype is mapped onto static flags in FloatBall, PendingFlags and
 * three session flag classes, after which serviceListener may restore the ball.
 */
package com.dalterio.module.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.log.LogUtil;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.ui.FloatBallManager;
import com.dalterio.module.session.ConfigFlag;
import com.dalterio.module.session.PendingFlags;
import com.dalterio.module.session.PromptFlag;
import com.dalterio.module.session.SessionFlag;
import com.dalterio.module.floatball.FloatBall;
import com.dalterio.module.userinfo.UserInfo;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.module.track.Tracker;
import com.dalterio.msdk.platform.PlatformHelper;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.ByteString;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public  class OnLineService{
	public static OnLineService INSTANCE;
	private Context appContext;
	private static final String TAG  = "OnLine";
	/**
	 * Heartbeat frame with type 1001, data "PING", an empty sign and tm 0; replies whose data is
	 * "PONG" skip verification in onTextMessage.
	 */
	private static final String PING_MESSAGE = "{\"sender\":\"\",\"receiver\":\"\",\"mtype\":1001,\"data\":\"PING\",\"sign\":\"\",\"tm\":0}";
	/**
	 * Static, so the URL chosen by connectWithEnv stays in force for later connect calls; it is
	 * null until then.
	 */
	private static String serverUrl;

	private static final String PARAM_SIGN_KEY = "YOUR_PARAM_SIGN_KEY";//连接websockert的param参数的签名key
	private static final String MESSAGE_SIGN_KEY = "YOUR_MESSAGE_SIGN_KEY";//消息体里的签名tkey

	private FloatBallManager serviceListener;
	private UserInfo lastMessage;

	public UserInfo getLastMessage() {
		// Returns a new empty UserInfo, never null, both before the first frame and after a frame
		// that failed to parse.
		return lastMessage!=null?lastMessage:new UserInfo();
	}

	//心跳包的时间间隔 20s
	private static  final long HEARTBEAT_INTERVAL = 20 *  1000;//毫秒
	private WebSocketClient connection;

	public static OnLineService getInstance(FloatBallManager listener) {
		if (INSTANCE == null) {
			synchronized (OnLineService.class) {
				if (INSTANCE == null) {
					// The listener is used only when no instance exists yet; if the no-argument
					// getInstance ran first, that instance keeps a null serviceListener and
					// VipSocketManager never receives this listener.
					INSTANCE =createInstance(listener);
				}
			}
		}
		return INSTANCE;
	}

	private OnLineService(FloatBallManager callback) {
		this.serviceListener = callback;
		VipSocketManager.getInstance().setListener(this.serviceListener);
	}

	public static OnLineService getInstance(){
		if (INSTANCE == null) {
			synchronized (OnLineService.class) {
				if (INSTANCE == null) {
					INSTANCE = new OnLineService();
				}
			}
		}
		return INSTANCE;
	}

	private static OnLineService createInstance(FloatBallManager listener) {
		synchronized (OnLineService.class) {
			if (INSTANCE == null) {
				INSTANCE = new OnLineService(listener);
			}
		}
		return INSTANCE;
	}

	private OnLineService() {
	}


	public void connect(Context context) {
		// The application context is kept for the platform check and the error tracking done in
		// the listener and parsers.
		this.appContext = context.getApplicationContext();
		// Closing the old connection first leaves only one socket feeding socketListener.
		if (connection != null) {
			connection.close();
			connection = null;
		}
		// OkHttp's 15-second protocol ping runs alongside the 20-second text heartbeat, and
		// reconnection is enabled on the client.
		connection = new WebSocketClient.WebSocketClientBuilder(context)
				.setClient(new OkHttpClient().newBuilder().pingInterval(15, TimeUnit.SECONDS).retryOnConnectionFailure(true).build())
				.setUrl(buildConnectUrl(context))
				.setNeedReconnect(true).build();
		LogUtil.debug(TAG, serverUrl);
		connection.setSocketListener(socketListener);
		connection.connect();
	}

	public void disconnect(Context context){
		// The heartbeat is cancelled before the connection is dropped, because a run left pending
		// would find connection null, fail to send and then call into it.
		LogUtil.debug(TAG, "disposeOnLineService--->关闭在线");
		//先关闭心跳
		heartbeatHandler.removeCallbacksAndMessages(null);

		//再主动关闭连接
		if (connection!=null){
			connection.close();
			connection = null;
		}
	}

	/**
	 * 发送消息
	 * @param context
	 * @param text
	 * @return
	 */
	public boolean sendMessage(Context context,String text){
		
		boolean sendStatus = false;
		if (connection != null) {
			sendStatus = connection.sendText(text);
		}
		LogUtil.debug(TAG, "senMsg --> sendStatus --> " + sendStatus + " msg --> "+text);
		return sendStatus;

	}
	
	public boolean sendHeartbeat(){
		
		boolean sendStatus = false;
		if (connection != null) {
			sendStatus = connection.sendText(PING_MESSAGE);
		}
		LogUtil.debug(TAG, "senMsg --> sendStatus --> " + sendStatus + " msg --> "+PING_MESSAGE);
		return sendStatus;
		
	}
	

	private SocketListener socketListener= new SocketListener() {
		@Override
		public void onOpen(Response response) {
			LogUtil.debug(TAG, "onOpen --> do");
			// Every open, including each reconnect, posts one more heartbeat run;
			// heartbeatRunnable collapses any duplicates.
			startHeartbeat();
		}

		@Override
		public void onTextMessage(String text) {
			LogUtil.debug(TAG, "onMessage --> text --> " + text);
			// Stored before any check, so getLastMessage reflects this frame even when the
			// platform or sign check rejects it.
			lastMessage = parseMessage(text);
			if (lastMessage == null) {
				return;
			}
			boolean isRaStar = PlatformHelper.isRaStarPlatform(appContext);
			if (!isRaStar) {
				return;
			}
			try {
				//判断sign一致才是自己的消息
				String dataInfo = lastMessage.getData();

				// Empty data and "PONG" heartbeat replies skip verification and decoding.
				if (!TextUtils.isEmpty(dataInfo) && !"PONG".equals(dataInfo)) {
					HashMap<String, String> params = new HashMap<>();
					params.put("sender", lastMessage.getSender());
					params.put("receiver", lastMessage.getReceiver());
					params.put("data", lastMessage.getData());
					params.put("tm", "" + lastMessage.getTime());
					params.put("mtype", "" + lastMessage.getMessageType());
					// The sign covers sender, receiver, data, tm and mtype, with the numbers as
					// decimal strings (mtype 1001 becomes "1001"); the frame's own sign field is
					// left out.
					String sign = RequestParams.computeSign(params, MESSAGE_SIGN_KEY);
					LogUtil.debug(TAG, "onMessage --> sign --> " + sign);
					if (sign.equals(lastMessage.getSign())) {
						// data holds Base64 of a JSON object carrying dtype and a body string,
						// decoded with the default charset.
						String realData = new String(Base64.decode(dataInfo, Base64.DEFAULT));
						LogUtil.debug(TAG, "onMessage --> data --> " + realData);
						UserInfo.Envelope envelope = parseBody(realData);
						if (envelope == null) {
							return;
						}
						// Each known dtype first clears the other message flags so only one kind
						// is marked, then sets isSnapping plus its own pending and module flags; 1
						// sets the gift flags, 2 the kefu flags and 3 the normal-message flags,
						// while other values change nothing.
						switch (envelope.getDataType()) {
							case 1:
								FloatBall.resetMsgFlags();
								FloatBall.hasGiftMsg = true;
								FloatBall.isSnapping = true;
								PendingFlags.giftPending = true;
								ConfigFlag.enabled = true;
								break;
							case 2:
								FloatBall.resetMsgFlags();
								FloatBall.hasKefuMsg = true;
								FloatBall.isSnapping = true;
								PendingFlags.kefuPending = true;
								PromptFlag.enabled = true;
								break;
							case 3:
								FloatBall.resetMsgFlags();
								FloatBall.hasNormalMsg = true;
								FloatBall.isSnapping = true;
								PendingFlags.messagePending = true;
								SessionFlag.enabled = true;
								break;
							default:
								break;
						}
					}
				}
			} catch (Exception e) {
				// A failure such as bad Base64 is printed and the frame is dropped, but the
				// restore check below still runs.
				e.printStackTrace();
			}
			// Also reached for PONG and rejected frames, so a ball left snapping by an earlier
			// message gets showBallOnRestore again.
			if (FloatBall.isSnapping && serviceListener != null) {
				serviceListener.showBallOnRestore();
			}
		}

		@Override
		public void onBytesMessage(ByteString bytes) {
			LogUtil.debug(TAG, "onMessage --> bytes --> " + bytes.toString());
		}

		@Override
		public void onReconnect() {
			LogUtil.debug(TAG, "onReconnect --> do");
		}

		@Override
		public void onClosing(int code, String reason) {
			LogUtil.debug(TAG, "onClosing --> code --> " + code + " reason --> " + reason);
		}

		@Override
		public void onClose(int code, String reason) {
			LogUtil.debug(TAG, "onClose --> code --> " + code + " reason --> " + reason);
		}

		@Override
		public void onFailure(Throwable t, Response response) {
			LogUtil.debug(TAG, "onFailure --> throwable --> " + t.toString());
		}
	};

	private UserInfo parseMessage(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			UserInfo message = new UserInfo();
			JSONObject json = new JSONObject(text);
			// Every key is optional, and a missing key leaves UserInfo's default; tm and mtype
			// must read as integers, otherwise the whole frame is rejected.
			if (json.has("sender")) {
				message.setSender(json.getString("sender"));
			}
			if (json.has("receiver")) {
				message.setReceiver(json.getString("receiver"));
			}
			if (json.has("data")) {
				message.setData(json.getString("data"));
			}
			if (json.has("tm")) {
				message.setTime(json.getInt("tm"));
			}
			if (json.has("mtype")) {
				message.setMessageType(json.getInt("mtype"));
			}
			if (json.has("sign")) {
				message.setSign(json.getString("sign"));
			}
			return message;
		} catch (JSONException e) {
			LogUtil.debug(TAG, "解析出错:"+e.toString());
			Tracker.trackSDKResponseFormatError(appContext, EndpointConfig.websocketUrl);
			return null;
		}
	}

	private UserInfo.Envelope parseBody(String data) {
		try {
			JSONObject json = new JSONObject(data);
			UserInfo.Envelope envelope = new UserInfo.Envelope();
			if (json.has("dtype")) {
				envelope.setDataType(json.getInt("dtype"));
			}
			// body is required and is itself JSON encoded as a string, so it is parsed a second
			// time; a missing dtype alone does not fail.
			String body = json.getString("body");
			JSONObject content = new JSONObject(body);
			UserInfo.Envelope.Detail detail = new UserInfo.Envelope.Detail();
			if (content.has("msg_id")) {
				detail.setMsgId(content.getString("msg_id"));
			}
			if (content.has("title")) {
				detail.setTitle(content.getString("title"));
			}
			if (content.has("intro")) {
				detail.setIntro(content.getString("intro"));
			}
			if (content.has("content")) {
				detail.setContent(content.getString("content"));
			}
			if (content.has("url")) {
				detail.setUrl(content.getString("url"));
			}
			if (content.has("is_browser")) {
				detail.setOpenInBrowser(content.getBoolean("is_browser"));
			}
			if (content.has("tm")) {
				detail.setTime(content.getInt("tm"));
			}
			return envelope;
		} catch (JSONException e) {
			LogUtil.debug(TAG, "onMessage --> data -->解析出错 "+ e.toString());
			Tracker.trackSDKResponseFormatError(appContext, EndpointConfig.websocketUrl);
			return null;
		}
	}


	public void connectWithEnv(Context context,boolean isFormal){
		if (isFormal){
			serverUrl = EndpointConfig.websocketUrl;
		}else {
			serverUrl = "ws://192.168.53.206:8080/connect";
		}
		 connect(context);
	}

	private String buildConnectUrl(Context context) {
		// The sign covers these six fields only, and access_token is added after it and travels
		// unsigned.
		HashMap<String, String> params = new HashMap<>();
		params.put("cch_id", AppPrefs.getChannelId(context));
		params.put("app_id", AppPrefs.getAppId(context));
		params.put("md_id", AppPrefs.getDeviceId(context));
		params.put("sid", AppPrefs.getSid(context));
		params.put("tm", "" + (System.currentTimeMillis() / 1000));
		params.put("vercode", AppPrefs.getVersionCode(context));
		params.put("sign", RequestParams.computeSign(params, PARAM_SIGN_KEY));
		params.put("access_token",AccountConfig.accessToken);
		// Until connectWithEnv picks one, the URL is the one the latest init reply handed out.
		return RequestParams.appendQuery(serverUrl != null ? serverUrl : EndpointConfig.websocketUrl, params);
	}
	
	private Handler heartbeatHandler = new Handler(Looper.getMainLooper());
	private Runnable heartbeatRunnable = new Runnable() {
		
		@Override
		public void run() {
		    LogUtil.debug(TAG, "心跳监测" + PING_MESSAGE);

		    // A failed send marks the state STATE_ERROR, stops the heartbeat and reconnects; the next
		    // onOpen restarts it.
		    if (!sendHeartbeat()){//断开连接
		       connection.setState(SocketCodes.STATE_ERROR);
		       heartbeatHandler.removeCallbacksAndMessages(null);
		       connection.reconnect();
		    }else {
			   // Clearing before reposting leaves exactly one pending run, which also collapses
			   // any extra run that a repeated onOpen queued.
			   heartbeatHandler.removeCallbacksAndMessages(null);
			   heartbeatHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL);
		    }

		}
	};
	
	/**
	 * 启动心跳
	 */
	private void startHeartbeat() {
		LogUtil.debug(TAG, "启动心跳");
		// Unlike the loop itself this does not clear the queue first; with HEARTBEAT_INTERVAL at
		// 20 * 1000, the first PING goes out 20000 ms after open.
		heartbeatHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL);
	}
}
