/*
 * Stand-in for DataDroid's CustomRequestException (no registry serves DataDroid): only what this app uses.
 */
package com.foxykeep.datadroid.exception;

public class CustomRequestException extends Exception {

	private static final long serialVersionUID = 1L;
}
