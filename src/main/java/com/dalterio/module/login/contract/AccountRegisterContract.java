/*
 * Splits the account register page into a View that the presenter fills, shows errors on or
 * closes, and a Presenter that the page starts, stops, refreshes and asks to bind.
 */
package com.dalterio.module.login.contract;

/**
 * The account register page and its presenter.
 */
public interface AccountRegisterContract {
    interface View {
        void fillName(String userName);

        void showError2(String str);

        void loadHelpUrl(String errorUserId);

        void closeDialog();

        void showError(String errorMsg);
    }

    interface Presenter {
        void start();

        void stop();

        void requestAccountBind(String account, String password);

        void refresh();
    }
}
