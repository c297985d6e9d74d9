/*
 * Persistable record holding an email and an integer sign, each bound to a JSON key.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.modelmapper.ModelMapper;

public class TarotInfo extends ActiveRecordBase {
    @ModelMapper(JsonKey = "email")
    public String email = "";

    @ModelMapper(JsonKey = "sign")
    public int sign = 0;
}
