package com.dalterio.module.account.model;

/**
 * One account: the login side's names, password and visitor flag (saved in AccountStore and
 * AccountCache), and the account centre's bound phone, e-mail, real name and QQ/WeChat links.
 * userName is the server's uname; account and name are its vname, the name sent at login.
 */
public class AccountInfo {

    private String uname;
    private String vname;
    private String password;
    private boolean visitor;
    private boolean currentAccount;

    /**
     * Public account-centre fields. AccountStore saves none of them, so accounts it reads back
     * have them null.
     */
    public String phone;
    public String email;
    public String realName;
    public String qqOpenId;
    public String qqName;
    public String wechatOpenId;
    public String wechatName;

    public String getUName() {
        return uname;
    }

    public void setUName(String uname) {
        this.uname = uname;
    }

    /**
     * Writes the same field as setUName; both spellings are kept.
     */
    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUserName() {
        return uname;
    }

    /**
     * Writes uname, not vname, even though the sibling getName returns vname.
     */
    public void setUserName(String userName) {
        this.uname = userName;
    }

    public String getVName() {
        return vname;
    }

    /**
     * getVName, getVname, getAccount, getName and getAccountName all return vname.
     */
    public String getVname() {
        return vname;
    }

    public void setVName(String vname) {
        this.vname = vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getAccount() {
        return vname;
    }

    /**
     * Writes vname, so this changes the name AccountStore matches saved entries by.
     */
    public void setAccount(String account) {
        this.vname = account;
    }

    public String getName() {
        return vname;
    }

    public String getAccountName() {
        return vname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    /**
     * Alias of setVisitor.
     */
    public void setGuest(boolean guest) {
        this.visitor = guest;
    }

    /**
     * True for the account AccountStore keeps as this device's one-click account.
     */
    public boolean isCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(boolean currentAccount) {
        this.currentAccount = currentAccount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
