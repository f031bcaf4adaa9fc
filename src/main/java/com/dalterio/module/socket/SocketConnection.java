/*
 * Contract for a WebSocket connection that sends text or bytes, opens and closes, exposes the
 * OkHttp socket, sets and reports state, and reports a queue size.
 */
package com.dalterio.module.socket;

import okhttp3.WebSocket;
import okio.ByteString;

/**
 * WebSocket连接接口
 */
public interface SocketConnection {

    /**
     * 发送消息
     * @param text 发送的文本消息
     * @return 发送成功返回true ，失败为false
     */
    boolean sendText(String text);

    boolean sendBytes(ByteString bytes);



    void connect();

    void close();

    WebSocket getSocket();

    void setState(int state);

    boolean isConnected();

    int getQueueSize();
}
