/*
 * Checked failure of the record layer, holding either a message or the wrapped database or
 * reflection error.
 */
package com.cynoren.activerecordebase;

public class ActiveRecordException extends Exception {

	public ActiveRecordException(String message) {
		super(message);
	}

	public ActiveRecordException(Throwable cause) {
		super(cause);
	}
}
