/*
 * Wraps one OkHttp websocket and tracks its state. connect sets the state to busy and opens a
 * socket. OkHttp's callbacks update the state at once and post the SocketListener calls to the
 * main thread. Only onFailure leads to reconnect, which cancels the socket, sets the state offline
 * and schedules one delayed buildConnect. close sets isManualClose, so no reconnect follows until
 * connect is called again.
 */
package com.dalterio.module.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket over OkHttp's WebSocket. Its events reach the SocketListener on the main thread;
 * with needReconnect set, a connection lost without close() is opened again after a pause.
 */
public class WebSocketClient implements SocketConnection {

    /**
     * Milliseconds for postDelayed, so 10 seconds pass between a failure and the next attempt.
     */
    private static final long RECONNECT_INTERVAL = 10 * 1000;

    private final OkHttpClient mClient;
    private final String mUrl;
    private final boolean isNeedReconnect;
    private WebSocket mWebSocket;
    private SocketListener mSocketListener;
    /**
     * Changed from OkHttp threads and from callers; setState, isConnected and buildConnect are
     * synchronized on this client.
     */
    private int mCurrentState = SocketCodes.STATE_OFFLINE;
    /**
     * Set by close and cleared by connect; while it is set, reconnect returns at once.
     */
    private boolean isManualClose = false;
    /**
     * Bound to the main looper, so every SocketListener call and every reconnect timer runs on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener hears onReconnect before the new socket is requested. buildConnect
            // still skips if the client is already online or busy.
            if (mSocketListener != null) {
                mSocketListener.onReconnect();
            }
            buildConnect();
        }
    };

    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            // Drops events from a socket that reconnect replaced or close cleared, so they cannot
            // change the current socket's state.
            if (webSocket != mWebSocket) {
                return;
            }
            setState(SocketCodes.STATE_ONLINE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSocketListener != null) {
                        mSocketListener.onOpen(response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSocketListener != null) {
                        mSocketListener.onTextMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSocketListener != null) {
                        mSocketListener.onBytesMessage(bytes);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            // Answers the peer's close with the same code and reason so the closing handshake
            // completes.
            webSocket.close(code, reason);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSocketListener != null) {
                        mSocketListener.onClosing(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            // After close() mWebSocket is null, so that socket's onClosed is dropped here; close
            // has already set the state to offline.
            if (webSocket != mWebSocket) {
                return;
            }
            setState(SocketCodes.STATE_OFFLINE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSocketListener != null) {
                        mSocketListener.onClose(code, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            if (webSocket != mWebSocket) {
                return;
            }
            // The state changes at once on the OkHttp thread. The listener and then reconnect run
            // later on the main thread, in that order.
            setState(SocketCodes.STATE_ERROR);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSocketListener != null) {
                        mSocketListener.onFailure(t, response);
                    }
                    reconnect();
                }
            });
        }
    };

    private WebSocketClient(WebSocketClientBuilder builder) {
        mClient = builder.mClient;
        mUrl = builder.mUrl;
        isNeedReconnect = builder.mNeedReconnect;
    }

    public void setSocketListener(SocketListener socketListener) {
        mSocketListener = socketListener;
    }

    @Override
    public synchronized void connect() {
        isManualClose = false;
        buildConnect();
    }

    private synchronized void buildConnect() {
        // Prevents a second socket, for example when connect is called while one is still
        // connecting. Offline and error states go ahead.
        if (isConnected() || mCurrentState == SocketCodes.STATE_BUSY) {
            return;
        }
        setState(SocketCodes.STATE_BUSY);
        Request request = new Request.Builder().url(mUrl).build();
        // mClient and mUrl come from the builder and must both be set. OkHttp opens the socket
        // asynchronously and reports through mWebSocketListener.
        mWebSocket = mClient.newWebSocket(request, mWebSocketListener);
    }

    /**
     * Opens the connection again after RECONNECT_INTERVAL, unless it was closed by close() or the
     * builder asked for no reconnect.
     */
    public void reconnect() {
        if (!isNeedReconnect || isManualClose) {
            return;
        }
        if (mWebSocket != null) {
            // cancel drops the socket at once without a close handshake. Nulling it makes that
            // socket's later callbacks fail the identity checks.
            mWebSocket.cancel();
            mWebSocket = null;
        }
        setState(SocketCodes.STATE_OFFLINE);
        // Removing first keeps only one attempt pending, however many failures arrive.
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, RECONNECT_INTERVAL);
    }

    @Override
    public synchronized void close() {
        // Set first, and the pending attempt is then removed, so no delayed buildConnect follows
        // the close.
        isManualClose = true;
        mHandler.removeCallbacks(reconnectRunnable);
        if (mWebSocket != null) {
            mWebSocket.close(SocketCodes.CloseCode.CLOSE_CODE_NORMAL, SocketCodes.CloseReason.CLOSE_NORMAL_REASON);
            mWebSocket = null;
        }
        setState(SocketCodes.STATE_OFFLINE);
    }

    @Override
    public boolean sendText(String text) {
        // False without an open connection. Otherwise OkHttp's send decides, and it returns false
        // when it cannot queue the message.
        return mWebSocket != null && isConnected() && mWebSocket.send(text);
    }

    @Override
    public boolean sendBytes(ByteString bytes) {
        return mWebSocket != null && isConnected() && mWebSocket.send(bytes);
    }

    @Override
    public WebSocket getSocket() {
        return mWebSocket;
    }

    @Override
    public synchronized void setState(int state) {
        mCurrentState = state;
    }

    @Override
    public synchronized boolean isConnected() {
        return mCurrentState == SocketCodes.STATE_ONLINE;
    }

    @Override
    public int getQueueSize() {
        // Bytes waiting to be sent, as OkHttp reports them, cast to int; 0 when there is no
        // socket.
        return mWebSocket == null ? 0 : (int) mWebSocket.queueSize();
    }

    public static final class WebSocketClientBuilder {

        private OkHttpClient mClient;
        private String mUrl;
        private boolean mNeedReconnect = true;

        public WebSocketClientBuilder(Context context) {
        }

        public WebSocketClientBuilder setClient(OkHttpClient client) {
            mClient = client;
            return this;
        }

        public WebSocketClientBuilder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public WebSocketClientBuilder setNeedReconnect(boolean needReconnect) {
            mNeedReconnect = needReconnect;
            return this;
        }

        public WebSocketClient build() {
            return new WebSocketClient(this);
        }
    }
}
