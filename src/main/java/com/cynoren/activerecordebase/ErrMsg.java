/*
 * Holds package-private message texts for the database-not-open and insert-failure errors.
 */
package com.cynoren.activerecordebase;

class ErrMsg {
  public static final String ERR_DB_IS_NOT_OPEN = "Database is closed. Did you forget to open database?";
  public static final String ERR_INSERT_FAILED = "Insert operation failed. Internal error.";
}
