/*
 * Finds out which contact channels are bound to an account, for the find-password screen.
 * fetchAccountContacts encrypts the account with AccountCache.encryptVname and sends the result as
 * u_info through AccountApi.fetchBindInfo. On a reply it records bind state in the static
 * LoginStateFlags before passing phone and email to the view. Those flags are static, so their
 * values are shared outside this presenter and outlast it.
 */
package com.dalterio.module.presenter;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.login.ErrorMessages;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.account.contract.accountinfo.AccountInfoContract;
import com.dalterio.module.account.ui.FindPwdMainView;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoPresenter implements AccountInfoContract {
    private FindPwdMainView view;

    public AccountInfoPresenter(FindPwdMainView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void fetchAccountContacts(String account) {
        String vname;

        try {
            // If encryption fails, the view gets REQUEST_ERROR and no request is sent.
            vname = AccountCache.encryptVname(view.getActivity(), account);
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError(ErrorMessages.REQUEST_ERROR);
            return;
        }
        AccountApi.fetchBindInfo(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                try {
                    // A channel missing from the reply stays "", so the view always receives
                    // strings and never null.
                    String phone = "";
                    String email = "";
                    JSONObject data = new JSONObject(response.data);
                    // Either channel present sets emailBound. These static flags are only ever set
                    // to true here and never cleared.
                    if (data.has("mobile")) {
                        phone = data.getString("mobile");
                        LoginStateFlags.emailBound = true;
                    }
                    if (data.has("email")) {
                        email = data.getString("email");
                        LoginStateFlags.emailBound = true;
                    }
                    // Only the presence of id matters; its value is never read.
                    if (data.has("id")) {
                        LoginStateFlags.realNameBound = true;
                    }
                    // The safetyComplete flag is set on both success and error, because the stored
                    // preference does not depend on the result.
                    boolean remember = AppPrefs.isRemembered(view.getActivity());
                    if (remember) {
                        LoginStateFlags.safetyComplete = true;
                    }
                    view.onAccountChecked(phone, email);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Data that is not JSON is tracked as a format error against bindInfoUrl. Any
                    // flag already set before the exception keeps its new value.
                    Tracker.trackSDKResponseFormatError(view.getActivity(), EndpointConfig.bindInfoUrl);
                    view.onError(ErrorMessages.PARSE_ERROR);
                }
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                boolean remember = AppPrefs.isRemembered(view.getActivity());
                if (remember) {
                    LoginStateFlags.safetyComplete = true;
                }
                // The server's message is passed to the view unchanged, whatever the error code.
                view.onError(errMsg);
            }
        }, vname);
    }
}
