package com.dalterio.module.userinfo;

/**
 * One websocket message: sender, receiver, data (Base64), tm, mtype and sign, as OnLineService
 * parses them.
 */
public class UserInfo {

    private String accountId;
    private String accountName;
    private String token;
    private int count;
    private int status;
    private String source;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The decoded data: dtype (1 gift, 2 service, 3 news) and its body.
     */
    public static class Envelope {

        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * The body: msg_id, title, intro, content, url, is_browser, tm.
         */
        public static class Detail {

            private String name;
            private String title;
            private String code;
            private String desc;
            private String icon;
            private boolean enabled;
            private int priority;

            public void setName(String name) {
                this.name = name;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }
        }
    }
}
