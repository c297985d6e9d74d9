/*
 * Runs background sync for the stored user. startSyncing checks that user info exists and then
 * startInAppPurchase asks the model to create an order for every saved purchase whose transaction
 * id is negative. callForHoroscope and the loadAsyncData task both trigger a token login through
 * LoginInfo. Every delegate passed here has empty bodies, so outcomes are not observed by this
 * class.
 */
package com.cynoren.internetbroadcast;

import android.os.AsyncTask;

import com.cynoren.common.Utils;
import com.cynoren.models.InAppPurchaseInfo;
import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;

import java.util.ArrayList;

public class SyncHelper {
    private static volatile SyncHelper _instance = null;
    boolean quot_sent = true;

    /**
     * Creates the shared instance on first call and returns the stored one afterwards.
     */
    public static SyncHelper Instance() {
        if (_instance == null) {
            synchronized (SyncHelper.class) {
                _instance = new SyncHelper();
            }
        }
        return _instance;
    }

    public void startSyncing() {
        Utils.LogInfo("startSyncing   **********");
        final UserInfo info = UserInfo.getUserInfo();


        // Without stored user info nothing is synced.
        if (info != null) {
            startInAppPurchase();
        }
    }


    public void startInAppPurchase() {

        try {
            final ArrayList<InAppPurchaseInfo> m_list = InAppPurchaseInfo.getAllInAppPurchaseDetail();

            // A null or empty purchase list skips the loop.
            if (m_list != null && m_list.size() > 0) {
                for (final InAppPurchaseInfo inAppPurchaseInfo : m_list) {

                    // Purchases without a transaction id still need an order
                    if (inAppPurchaseInfo.transaction_id < 0) {
                        InAppPurchaseInfo.CreateOrder(new ModelDelegates.LoginDelegate() {

                            @Override
                            public void LoginDidSuccess() {
                            }

                            @Override
                            public void LoginFailedWithError(String error) {
                            }
                        }, inAppPurchaseInfo);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from loading or ordering is printed and ends the rest of this pass
            // over the purchases.
            e.printStackTrace();
        }
    }

    /**
     * Fires a token login and ignores both success and failure.
     */
    public void callForHoroscope() {
        LoginInfo.Instance().doLogin_token(new ModelDelegates.LoginDelegate() {

            @Override
            public void LoginFailedWithError(String error) {
            }

            @Override
            public void LoginDidSuccess() {
            }
        });
    }

    /**
     * Non-static inner task, so it needs an enclosing SyncHelper; doInBackground runs the same
     * token login on the task's worker thread and returns null.
     */
    public class loadAsyncData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            LoginInfo.Instance().doLogin_token(new ModelDelegates.LoginDelegate() {

                @Override
                public void LoginFailedWithError(String error) {
                }

                @Override
                public void LoginDidSuccess() {
                }
            });
            return null;
        }
    }
}
