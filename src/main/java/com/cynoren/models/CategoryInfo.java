/*
 * A stored category row. Each public field is tagged through ModelMapper with the JSON key it is
 * read from.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.modelmapper.ModelMapper;

public class CategoryInfo extends ActiveRecordBase {
	@ModelMapper(JsonKey = "id")
	public int id = 0;

	@ModelMapper(JsonKey = "name")
	public String name = "";
}
