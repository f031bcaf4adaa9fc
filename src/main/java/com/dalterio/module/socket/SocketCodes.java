/*
 * Integer connection states and WebSocket close codes and reasons; 1000 and 1001 are the standard
 * normal-closure and going-away codes, and OnLineService sets STATE_ERROR after a failed
 * heartbeat.
 */
package com.dalterio.module.socket;

/**
 * 网络状态
 */
public class SocketCodes {
    public static final int STATE_ERROR = -1;  //异常
    public static final int STATE_OFFLINE = 0;    //离线
    public static final int STATE_ONLINE = 1;   //在线
    public static final int STATE_BUSY = 2;   //忙



    class CloseCode{
        public static final int CLOSE_CODE_NORMAL = 1000;
        public static final int CLOSE_CODE_GOING_AWAY = 1001;
    }


    class CloseReason{
        public static final String CLOSE_NORMAL_REASON = "normal close";
        public static final String CLOSE_ABNORMAL_REASON = "abnormal close";

    }


}
