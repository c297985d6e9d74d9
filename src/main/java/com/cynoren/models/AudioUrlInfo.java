/*
 * Stored record holding audio, image and promo image links plus month and year labels in English
 * and Spanish. Each field is filled from the JSON key named in its ModelMapper annotation. getInfo
 * reads all stored rows and returns the first, so callers treat the table as holding a single
 * record. DeleteInfo passes only the class, so no particular row is chosen. Both methods print and
 * swallow database exceptions, so a failed read looks the same as an empty table.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.modelmapper.ModelMapper;

import java.util.List;

public class AudioUrlInfo extends ActiveRecordBase {

    @ModelMapper(JsonKey = "audio")
    public String audio = "";

    @ModelMapper(JsonKey = "image")
    public String image = "";

    @ModelMapper(JsonKey = "promo_image")
    public String promo_image = "";

    @ModelMapper(JsonKey = "month_en")
    public String month_en = "";

    @ModelMapper(JsonKey = "month_es")
    public String month_es = "";

    @ModelMapper(JsonKey = "year_en")
    public String year_en = "";

    @ModelMapper(JsonKey = "year_es")
    public String year_es = "";



    /**
     * get first AudioUrlInfo object from data base
     *
     * @return AudioUrlInfo Object, or null if none is stored
     */
    public static AudioUrlInfo getInfo() {
        try {
            List<AudioUrlInfo> lst = CynoRenApplication.Connection().findAll(AudioUrlInfo.class);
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
        try {
            CynoRenApplication.Connection().delete(AudioUrlInfo.class);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }
}
