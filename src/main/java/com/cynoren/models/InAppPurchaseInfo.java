/*
 * Records a store in-app purchase and reports it to the order service, keeping a local copy
 * whenever the server accepts it or cannot be reached. CreateOrder puts the delegate and the
 * purchase in static fields. It then either posts the purchase details or, when offline, stores
 * the copy at once. The anonymous callback and the helpers callForOffline and callFailForOffline
 * all read those static fields. A second CreateOrder before the first one is answered therefore
 * sends both answers to the newer purchase and delegate.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.app.R;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.Utils;
import com.cynoren.modelmapper.ModelMapper;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InAppPurchaseInfo extends ActiveRecordBase {

    @ModelMapper(JsonKey = "package_name")
    public String package_name = "";

    @ModelMapper(JsonKey = "product_id")
    public String product_id = "";

    @ModelMapper(JsonKey = "purchase_time")
    public String purchase_time = "";


    @ModelMapper(JsonKey = "purchase_token")
    public String purchase_token = "";

    @ModelMapper(JsonKey = "developerPayload")
    public String developerPayload = "";


    @ModelMapper(JsonKey = "order_id")
    public String order_id = "";


    /**
     * 1 on rows saved after the server accepted the order, and a value from Utils.getRandomInt on
     * rows saved without acceptance.
     */
    @ModelMapper(JsonKey = "transaction_id")
    public int transaction_id = 0;

    @ModelMapper(JsonKey = "type")
    public String type = "";


    @ModelMapper(JsonKey = "section")
    public String section = "";

    @ModelMapper(JsonKey = "dataSignature")
    public String dataSignature = "";


    @ModelMapper(JsonKey = "jsonString")
    public String jsonString = "";

    /**
     * Shared by every pending order and overwritten by each CreateOrder call.
     */
    public static ModelDelegates.LoginDelegate m_delegate = null;
    /**
     * The purchase from the latest CreateOrder; the offline helpers copy it because they take no
     * parameters.
     */
    public static InAppPurchaseInfo main_info = null;

    /**
     * Sends the purchase to the server; the purchase is stored locally
     * on success, and also when offline or when the call fails.
     */
    public static void CreateOrder(ModelDelegates.LoginDelegate delegate, final InAppPurchaseInfo inapp_info) {
        // Both statics must be set before any branch below, because the callbacks and helpers read
        // them instead of the arguments.
        m_delegate = delegate;

        main_info = inapp_info;

        if (NetworkConnectivity.isConnected()) {
            ServiceHelper helper = new ServiceHelper(Const.CREATE_ORDER, ServiceHelper.RequestMethod.POST);
            // The user's id and token come from the stored UserInfo and identify the buyer to the
            // order service.
            UserInfo info = UserInfo.getUserInfo();

            int user_id = info.id;
            String user_token = info.token;

            helper.addParam("lang", CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
            helper.addParam("user_id", user_id);
            helper.addParam("token", user_token);
            helper.addParam("security_id", Const.SECURITY_ID_API);
            helper.addParam("device_os", Const.device_os);
            helper.addParam("order_id", inapp_info.order_id);
            helper.addParam("package_name", inapp_info.package_name);
            helper.addParam("product_id", inapp_info.product_id);
            helper.addParam("purchase_time", inapp_info.purchase_time);

            helper.addParam("dataSignature", inapp_info.dataSignature);
            helper.addParam("jsonString", inapp_info.jsonString);

            helper.addParam("purchase_token", inapp_info.purchase_token);
            helper.addParam("developer_payload", inapp_info.developerPayload);
            helper.addParam("purchase_section", inapp_info.section);
            // A fixed literal, not derived from purchase_time.
            helper.addParam("year", "2016");

            helper.call(new ServiceHelper.ServiceHelperDelegate() {
                @Override
                public void CallFinish(ServiceResponse res) {
                    // A null or empty body is handled like being offline: callForOffline stores
                    // the purchase with a random transaction_id.
                    if (res.RawResponse != null && res.RawResponse.length() > 0) {
                        try {
                            JSONObject main = new JSONObject(res.RawResponse);
                            if (main != null) {
                                int Error_code = main.optInt("error_code");
                                String msg = main.optString("message");
                                // On code 0 a fresh entity copies the purchase, takes
                                // transaction_id 1 and is saved. A save error is only printed, and
                                // the delegate still hears success.
                                if (Error_code == 0) {
                                    try {
                                        InAppPurchaseInfo info = CynoRenApplication.Connection().newEntity(InAppPurchaseInfo.class);
                                        info.copyFrom(inapp_info);
                                        info.transaction_id = 1;
                                        info.save();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    m_delegate.LoginDidSuccess();
                                } else if (Error_code == 1002) {
                                    m_delegate.LoginFailedWithError("1002");
                                } else {
                                    // Any other code forwards the server's message, and the
                                    // purchase is not saved locally.
                                    m_delegate.LoginFailedWithError(msg);
                                }
                            } else {
                                callForOffline();
                            }
                        } catch (Exception e) {
                            // A response that fails to parse still keeps a local copy, but the
                            // delegate is told about the common error.
                            callFailForOffline();
                            e.printStackTrace();
                        }
                    } else {
                        callForOffline();
                        m_delegate.LoginFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
                    }
                }

                @Override
                public void CallFailure(String ErrorMessage) {
                    // A failed call stores the purchase locally through callFailForOffline, which
                    // reports the common error.
                    callFailForOffline();
                    m_delegate.LoginFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
                }
            });
        }else {
            // With no connection the purchase is saved straight away with a random transaction_id
            // and reported as a success. If creating or saving throws, the exception is only
            // printed.
            try {
                InAppPurchaseInfo info = CynoRenApplication.Connection().newEntity(InAppPurchaseInfo.class);
                info.copyFrom(inapp_info);
                info.transaction_id = Utils.getRandomInt();
                info.save();
                m_delegate.LoginDidSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies main_info into a new stored row with a random transaction_id and reports success. An
     * ActiveRecordException is printed, and then no callback is made.
     */
    public static void callForOffline() {
        try {
            InAppPurchaseInfo info = CynoRenApplication.Connection().newEntity(InAppPurchaseInfo.class);
            info.copyFrom(main_info);
            info.transaction_id = Utils.getRandomInt();
            info.save();
            m_delegate.LoginDidSuccess();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return ArrayList of InAppPurchaseInfo from data base
     */

    public static ArrayList<InAppPurchaseInfo> getAllInAppPurchaseDetail() {
        // Empty when nothing is stored or when the read throws, never null.
        ArrayList<InAppPurchaseInfo> m_list = new ArrayList<InAppPurchaseInfo>();
        try {
            List<InAppPurchaseInfo> lst = CynoRenApplication.Connection().findAll(InAppPurchaseInfo.class);
            if (lst != null && lst.size() > 0) {
                m_list = new ArrayList<InAppPurchaseInfo>(lst);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return m_list;
    }

    /**
     * Same storing steps as callForOffline, but it reports the common error, so the purchase is
     * kept locally even though the caller is told it failed.
     */
    public static void callFailForOffline() {
        try {
            InAppPurchaseInfo info = CynoRenApplication.Connection().newEntity(InAppPurchaseInfo.class);
            info.copyFrom(main_info);
            info.transaction_id = Utils.getRandomInt();
            info.save();
            m_delegate.LoginFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }


}
