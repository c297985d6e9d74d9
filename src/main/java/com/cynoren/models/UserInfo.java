/*
 * Stored user record, filled through the ModelMapper key on each field, with id marked unique. The
 * static helpers treat the store as holding the current user. getUserInfo returns the first stored
 * UserInfo row, or null when none exists or the query fails. DeleteUser calls delete with only the
 * class and no condition. ActiveRecordException is printed and swallowed in both helpers, so
 * neither reports failure to its caller.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.modelmapper.ModelMapper;

import java.util.List;

public class UserInfo extends ActiveRecordBase {
    @ModelMapper(JsonKey = "id", IsUnique = true)
    public int id = 0;

    @ModelMapper(JsonKey = "nickname")
    public String nickname = "";

    @ModelMapper(JsonKey = "email")
    public String email = "";

    @ModelMapper(JsonKey = "sign")
    public int sign = 0;

    @ModelMapper(JsonKey = "site_lang")
    public int site_lang = 0;

    @ModelMapper(JsonKey = "token")
    public String token = "";

    @ModelMapper(JsonKey = "credits")
    public int credits = 0;

    @ModelMapper(JsonKey = "wallet")
    public int wallet = 0;

    @ModelMapper(JsonKey = "user_profile_thumb")
    public String user_profile_thumb = "";

    @ModelMapper(JsonKey = "first_name")
    public String first_name = "";

    @ModelMapper(JsonKey = "ascendant")
    public String ascendant = "";

    @ModelMapper(JsonKey = "server_date")
    public String server_date = "";

    @ModelMapper(JsonKey = "membership_date")
    public String membership_date = "";

    @ModelMapper(JsonKey = "flag_counter")
    public int flag_counter = 0;

    @ModelMapper(JsonKey = "flag")
    public int flag = 0;

    @ModelMapper(JsonKey = "has_facebook")
    public boolean has_facebook = false;
    @ModelMapper(JsonKey = "membership_exp")
    public boolean membership_exp = false;

    @ModelMapper(JsonKey = "gender")
    public int gender = 0;

    @ModelMapper(JsonKey = "status")
    public int status = 0;

    @ModelMapper(JsonKey = "credits_membership")
    public int credits_membership = 0;

    @ModelMapper(JsonKey = "sign_membership")
    public int sign_membership = 0;

    @ModelMapper(JsonKey = "has_membership")
    public boolean has_membership = false;

    /**
     * isLogin has no ModelMapper annotation, so unlike the fields above it has no JSON key and
     * starts false on every new instance.
     */
    public boolean isLogin = false;

    public static UserInfo getUserInfo(){
        List<UserInfo> lst = null;
        try {
            lst = CynoRenApplication.Connection().findAll(UserInfo.class);

            if(lst != null && lst.size() > 0)
                return lst.get(0);

        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * No exception escapes, and a failed delete is only printed, so a caller cannot tell it apart
     * from success.
     */
    public static void DeleteUser(){
        try {
            CynoRenApplication.Connection().delete(UserInfo.class);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }

}
