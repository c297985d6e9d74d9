/*
 * Runtime-retained field annotation naming the JSON key a model field maps to, with unique and
 * array flags.
 */
package com.cynoren.modelmapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ModelMapper {

	String JsonKey() default "" ;
	boolean IsUnique()  default false;
	boolean IsArray()  default false;

}
