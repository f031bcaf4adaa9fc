/*
 * Base class for WebSocket event callbacks; every method has an empty body, so a subclass such as
 * the one in OnLineService overrides only the events it handles.
 */
package com.dalterio.module.socket;

import okhttp3.Response;
import okio.ByteString;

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
