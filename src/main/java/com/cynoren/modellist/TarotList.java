/*
 * Requests a tarot reading and a prediction for a sign from the user service, and keeps the parsed
 * result in public fields of one shared instance. A caller gets the instance from Instance() and
 * calls loadAllcategory with a delegate. ServiceHelper then calls CallFinish or CallFailure on
 * this object. CallFinish fills the title, description, credit and membership fields before it
 * notifies the delegate, so callers read those fields only once ModelLoaded fires, and ModelLoaded
 * always receives null. The delegate lives in a field, so a second load replaces the listener of
 * any request still in flight.
 */
package com.cynoren.modellist;

import com.cynoren.app.R;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.TarotInfo;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class TarotList implements ServiceHelper.ServiceHelperDelegate {

    /**
     * Set on every loadAllcategory call and notified from CallFinish or CallFailure; the last
     * caller wins.
     */
    public ModelDelegates.ModelDelegate<TarotInfo> m_delegate = null;
    private static volatile TarotList _instance = null;
    protected ArrayList<TarotInfo> m_modelList = null;
    public String txtTarotEng, txtTarotSpn, mTarotMemEng, mTarotMemSpn;
    public String tarot_title, tarot_description;
    public String prediction_title, prediction_description;
    /**
     * Both hold the same "credits" string from the response; optString gives an empty string when
     * the key is absent.
     */
    public String credit, pass_credits;
    /**
     * Taken from the top-level "error_code" of the last response, or -1 when parsing threw.
     */
    public int error_code;
    /**
     * Read with getBoolean, so a response without "show_subscription_option" fails the whole load.
     */
    public boolean isMembership = false;


    protected TarotList() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static TarotList Instance() {
        if (_instance == null) {
            synchronized (TarotList.class) {
                _instance = new TarotList();
            }
        }
        return _instance;
    }

    /**
     * Posts the VALIDATE_TAROT function with the user's id, token, sign and language. When offline
     * it reports the common error at once and makes no call.
     */
    public void loadAllcategory(ModelDelegates.ModelDelegate<TarotInfo> modelDelegate, String sign_number) {

        m_delegate = modelDelegate;

        UserInfo info = UserInfo.getUserInfo();
        if (NetworkConnectivity.isConnected()) {
            ServiceHelper helper = new ServiceHelper(Const.USER_SERVICE, ServiceHelper.RequestMethod.POST);
            helper.addParam("security_id", Const.SECURITY_ID_API);
            helper.addParam("user_id", info.id);
            helper.addParam("token", info.token);
            helper.addParam("function", Const.VALIDATE_TAROT);
            helper.addParam("device_os", Const.device_os);
            helper.addParam("sign", sign_number);
            // The language number comes from a string resource, so it follows whichever resource
            // set the device locale selects.
            helper.addParam("lang", CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
            helper.call(this);
        } else {
            if (m_delegate != null) {
                m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
            }
        }
    }

    /**
     * Parses the response into the shared fields, then reports success for codes 0 and 1002 and
     * the common error for every other code.
     */
    @Override
    public void CallFinish(ServiceResponse res) {
        m_modelList = new ArrayList<TarotInfo>();

        if (res.RawResponse != null) {
            try {
                // Clears the tarot text so a response without "result" does not leave an older
                // reading in place; the prediction fields are not cleared and keep earlier values.
                tarot_title = null;
                tarot_description = null;
                JSONObject jobj = new JSONObject(res.RawResponse);

                JSONObject obj = jobj.optJSONObject("data");
                if (obj != null) {

                    credit = obj.optString("credits");
                    pass_credits = credit;
                    JSONObject result_obj = obj.optJSONObject("result");
                    // This is read before the "result" check. A missing or non-boolean value
                    // throws here and goes to the catch, which sets error_code to -1.
                    isMembership = obj.getBoolean("show_subscription_option");
                    if (result_obj != null) {
                        JSONObject tarot_obj = result_obj.optJSONObject("tarot");
                        // getString throws when "title" or "content" is missing, which also ends
                        // in error_code -1 and the failure callback.
                        tarot_title = tarot_obj.getString("title");
                        tarot_description = tarot_obj.getString("content");

                        JSONObject prediction_obj = result_obj.optJSONObject("prediction");
                        prediction_title = prediction_obj.getString("title");
                        prediction_description = prediction_obj.getString("content");
                    }
                }
                // optInt returns 0 when "error_code" is absent, so a parsable response without it
                // counts as success.
                if (jobj != null)
                    error_code = jobj.optInt("error_code");
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
            }
            if (error_code == 0) {
                m_delegate.ModelLoaded(null);
            }
            else if (error_code == 1002) {
                m_delegate.ModelLoaded(null);
            }
            else {
                if (m_delegate != null) {
                    m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
                }
            }
        } else {
            if (m_delegate != null) {
                m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
            }
        }
    }

    /**
     * Passes the service's own message through, unlike the offline and parse paths, which use the
     * common_error resource.
     */
    @Override
    public void CallFailure(String ErrorMessage) {
        if (m_delegate != null) {
            m_delegate.ModelLoadFailedWithError(ErrorMessage);
        }
    }


}
