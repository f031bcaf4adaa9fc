package com.dalterio.module.socket;

import com.dalterio.open.http.okhttp3.Response;
import com.dalterio.open.http.okio.ByteString;

/**
 * WebSocket 回调接口
 */
public abstract class SocketListener{


    public void onOpen(Response response) { }

    public void onTextMessage(String text) { }

    public void onBytesMessage(ByteString bytes) { }

    public void onReconnect() { }

    public void onClosing(int code, String reason) { }

    public void onFailure(Throwable t, Response response) { }

    public void onClose(int code, String reason) { }


}
