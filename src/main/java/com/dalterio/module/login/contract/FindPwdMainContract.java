package com.dalterio.module.login.contract;

/**
 * Find password, first step: the account's bound phone and e-mail.
 */
public interface FindPwdMainContract {
    interface View {
        /**
         * Gives the bound phone and e-mail of the account passed to fetchAccountContacts.
         */
        void onAccountChecked(String phone, String email);

        void onError(String type);
    }

    interface Presenter {
        void start();

        void stop();

        void fetchAccountContacts(String account);
    }
}
