/*
 * Keeps at most one websocket to the VIP service, built with a 15-second ping and reconnect turned
 * on. startConnect closes any existing connection, appends the VIP level and access token to the
 * configured websocket URL, and connects. Each non-empty text message resets the float ball's
 * message flags, marks a service message and snapping, and asks the listener to show the ball.
 * setListener has to run before messages arrive for the ball to be shown; without it only the
 * flags change.
 */
package com.dalterio.module.vip;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.log.LogUtil;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.floatball.FloatBall;
import com.dalterio.module.socket.SocketListener;
import com.dalterio.module.socket.WebSocketClient;
import com.dalterio.module.ui.FloatBallManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The VIP service connection: a message on it marks a service message on the float ball.
 */
public class VipSocketManager {

    private static final String TAG = "VipSocket";
    private static VipSocketManager instance;
    /**
     * May be null; incoming messages still set the FloatBall flags.
     */
    private FloatBallManager listener;
    private WebSocketClient connection;

    private VipSocketManager() {
    }

    public static synchronized VipSocketManager getInstance() {
        if (instance == null) {
            instance = new VipSocketManager();
        }
        return instance;
    }

    public void setListener(FloatBallManager listener) {
        this.listener = listener;
    }

    void startConnect(Context context, int vipLevel) {
        stopConnect(context);
        // Uses "&" when the base URL already has a query and "?" otherwise; for example, a base
        // ending in "?a=1" with level 2 gets "&vip_level=2&access_token=" followed by the token.
        String url = EndpointConfig.websocketUrl + (EndpointConfig.websocketUrl.contains("?") ? "&" : "?")
                + "vip_level=" + vipLevel + "&access_token=" + AccountConfig.accessToken;
        connection = new WebSocketClient.WebSocketClientBuilder(context)
                .setClient(new OkHttpClient().newBuilder().pingInterval(15, TimeUnit.SECONDS).build())
                .setUrl(url)
                .setNeedReconnect(true).build();
        connection.setSocketListener(new SocketListener() {
            @Override
            public void onTextMessage(String text) {
                LogUtil.debug(TAG, "onMessage --> text --> " + text);
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Resetting first leaves the service-message flag as the only message flag set
                // afterwards.
                FloatBall.resetMsgFlags();
                FloatBall.hasKefuMsg = true;
                FloatBall.isSnapping = true;
                if (listener != null) {
                    listener.showBallOnRestore();
                }
            }
        });
        connection.connect();
    }

    public void stopConnect(Context context) {
        // Clearing the field makes a repeated stopConnect do nothing.
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
