/*
 * Holds one parsed websocket message as a plain bean: the top-level message fields, plus nested
 * Envelope and Detail types for the decoded data and its body. Every field is set and read only
 * through accessors, with no validation or parsing here, so whatever a caller stores comes back
 * unchanged. Detail has setters only, so this code can fill its values but cannot read them back.
 */
package com.dalterio.module.userinfo;

/**
 * One websocket message: sender, receiver, data (Base64), tm, mtype and sign, as OnLineService
 * parses them.
 */
public class UserInfo {

    private String sender;
    private String receiver;
    private String data;
    /**
     * Held as an int, as is Detail's time, so no value past Integer.MAX_VALUE fits here.
     */
    private int time;
    /**
     * Takes any int with no range check; an unset value stays 0.
     */
    private int messageType;
    private String sign;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The decoded data: dtype (1 gift, 2 service, 3 news) and its body.
     */
    public static class Envelope {

        /**
         * The class comment lists 1, 2 and 3, but the setter accepts any int, and an unset value
         * stays 0.
         */
        private int dataType;

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        /**
         * The body: msg_id, title, intro, content, url, is_browser, tm.
         */
        public static class Detail {

            private String msgId;
            private String title;
            private String intro;
            private String content;
            private String url;
            /**
             * Stays false until it is set.
             */
            private boolean openInBrowser;
            private int time;

            public void setMsgId(String msgId) {
                this.msgId = msgId;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setOpenInBrowser(boolean openInBrowser) {
                this.openInBrowser = openInBrowser;
            }

            public void setTime(int time) {
                this.time = time;
            }
        }
    }
}
