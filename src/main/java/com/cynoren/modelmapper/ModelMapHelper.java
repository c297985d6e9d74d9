/*
 * Maps one JSON object onto a new entity from the app's connection by reflection, copying only the
 * fields annotated with ModelMapper.
 */
package com.cynoren.modelmapper;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Utils;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Builds a new row from JSON: each field marked with ModelMapper is read from its JsonKey by the
 * field's type (int, boolean or String); absent or null keys keep the field's default.
 */
public class ModelMapHelper<T extends ActiveRecordBase> {

	/**
	 * Returns null when the connection is missing or a value does not fit its field.
	 */
	public T getObject(Class<T> type, JSONObject json) {
		try {
			T info = CynoRenApplication.Connection().newEntity(type);
			// getFields returns public fields only, inherited ones included, so a non-public
			// annotated field is never filled.
			for (Field field : type.getFields()) {
				ModelMapper map = field.getAnnotation(ModelMapper.class);
				if (map == null || !json.has(map.JsonKey()) || json.isNull(map.JsonKey())) {
					continue;
				}
				if (field.getType() == int.class) {
					// org.json converts where it can, so "5" fills an int field and a String field
					// receives a number's text form. Any other field type is given a String and
					// fails, so getObject returns null.
					field.setInt(info, json.getInt(map.JsonKey()));
				} else if (field.getType() == boolean.class) {
					field.setBoolean(info, json.getBoolean(map.JsonKey()));
				} else {
					field.set(info, json.getString(map.JsonKey()));
				}
			}
			return info;
		} catch (Exception e) {
			Utils.LogException(e);
		}
		return null;
	}
}
