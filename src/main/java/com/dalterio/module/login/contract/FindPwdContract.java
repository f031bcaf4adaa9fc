package com.dalterio.module.login.contract;

/**
 * Find password, verify step: a code by phone or e-mail, exchanged for an f_token.
 */
public interface FindPwdContract {
    interface View {
        void onCodeSentPhone(String msg);

        void onCodeSentMail(String msg);

        void onResetSuccess(String fToken, String msg);

        void onError(String type);
    }

    interface Presenter {
        void start();

        void stop();

        void sendFindPasswordMobileCode(String mobile);

        void sendFindPasswordEmailCode(String email);

        /**
         * Exchanges vcode for the f_token that onResetSuccess receives.
         */
        void verifyFindPassword(String account, String password, String vcode, String accountType);
    }
}
