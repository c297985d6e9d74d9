/*
 * Pairs a horoscope sign name with a video URL as a stored record, and adds helpers that convert
 * between sign names and the Const.HoroscopSigns enum. Equality compares only sign, ignoring case.
 * List lookups such as contains or indexOf therefore match records by sign whatever their videoUrl
 * holds.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;

import java.util.ArrayList;
import java.util.List;

public class HoroscopSignVideoInfo extends ActiveRecordBase {

    public String sign = "";
    public String videoUrl = "";

    private static volatile HoroscopSignVideoInfo _instance = null;

    /**
     * Builds the shared object with new on the first call, so it is a separate object from any row
     * getInfo reads.
     */
    public static HoroscopSignVideoInfo Instance() {
        if (_instance == null) {
            synchronized (HoroscopSignVideoInfo.class) {
                _instance = new HoroscopSignVideoInfo();
            }
        }
        return _instance;
    }

    public static HoroscopSignVideoInfo getInfo() {
        try {
            List<HoroscopSignVideoInfo> lst = CynoRenApplication.Connection().findAll(HoroscopSignVideoInfo.class);
            if (lst != null && lst.size() > 0) {
                return lst.get(0);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void DeleteInfo() {
        try {
            CynoRenApplication.Connection().delete(HoroscopSignVideoInfo.class);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enum valueOf matches the constant name exactly and is case-sensitive. Any other string
     * throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static Const.HoroscopSigns getSignByString(String sg) {
        return Const.HoroscopSigns.valueOf(sg);
    }

    /**
     * Returns the enum constants' toString values in declaration order. They round-trip through
     * getSignByString only while toString returns the constant name.
     */
    public static ArrayList<String> getAllSigns() {
        ArrayList<String> arr = new ArrayList<String>();

        for (Const.HoroscopSigns hsign : Const.HoroscopSigns.values()) {
            arr.add(hsign.toString());
        }
        return arr;
    }

    @Override
    public boolean equals(Object o) {
        HoroscopSignVideoInfo info = (HoroscopSignVideoInfo) o;

        if(info.sign.equalsIgnoreCase(this.sign)) {
            return true;
        }
        return false;
    }


}
