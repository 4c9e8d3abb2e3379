/*
 * Stand-in for DataDroid's ConnectionException (no registry serves DataDroid): only what this app uses.
 */
package com.foxykeep.datadroid.exception;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
