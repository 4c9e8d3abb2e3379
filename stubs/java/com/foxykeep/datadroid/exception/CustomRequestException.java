/*
 * Stand-in for DataDroid's CustomRequestException (no registry serves DataDroid): only what this app uses.
 */
package com.foxykeep.datadroid.exception;

public class CustomRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomRequestException() {
	}

	public CustomRequestException(String message) {
		super(message);
	}

	public CustomRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
