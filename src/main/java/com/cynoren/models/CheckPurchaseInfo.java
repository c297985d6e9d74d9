/*
 * Stored purchase-status record: integer values for yesterday, today and tomorrow, the sign
 * membership state with its message and expiry date, and horoscope, monthly and year texts in
 * Spanish and English. Fields are filled from the JSON keys in their ModelMapper annotations.
 * getInfo returns the first stored row or null, and DeleteInfo removes stored records of this type
 * by class.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.modelmapper.ModelMapper;

import java.util.List;

public class CheckPurchaseInfo extends ActiveRecordBase {

    @ModelMapper(JsonKey = "yesterday")
    public int yesterday = 0;

    @ModelMapper(JsonKey = "today")
    public int today = 0;

    @ModelMapper(JsonKey = "tomorrow")
    public int tomorrow = 0;

    @ModelMapper(JsonKey = "has_sign_membership")
    public boolean has_sign_membership = false;

    @ModelMapper(JsonKey = "sign_membership_message")
    public String sign_membership_message = "";


    @ModelMapper(JsonKey = "horoscopes_spanish")
    public String horoscopes_spanish = "";

    @ModelMapper(JsonKey = "horoscopes_english")
    public String horoscopes_english = "";

    @ModelMapper(JsonKey = "monthly_spanish")
    public String monthly_spanish = "";

    @ModelMapper(JsonKey = "monthly_english")
    public String monthly_english = "";

    /**
     * Kept as the string received; nothing here parses or compares it as a date.
     */
    @ModelMapper(JsonKey = "sign_membership_exp_date")
    public String sign_membership_exp_date = "";


    @ModelMapper(JsonKey = "year_spanish")
    public String year_spanish = "";

    @ModelMapper(JsonKey = "year_english")
    public String year_english = "";


    /**
     * get first CheckPurchaseInfo object from data base
     *
     * @return CheckPurchaseInfo Object, or null if none is stored
     */
    public static CheckPurchaseInfo getInfo() {
        // A null or empty result and an ActiveRecordException both end in null, so callers cannot
        // tell missing data from a failed read.
        try {
            List<CheckPurchaseInfo> lst = CynoRenApplication.Connection().findAll(CheckPurchaseInfo.class);
            if (lst != null && lst.size() > 0) {
                return lst.get(0);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delete row from data base
     */
    public static void DeleteInfo() {
        // Errors are printed and swallowed, so the caller gets no signal when the delete did not
        // happen.
        try {
            CynoRenApplication.Connection().delete(CheckPurchaseInfo.class);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }


}
