/*
 * Stand-in for DataDroid's DataException (no registry serves DataDroid): only what this app uses.
 */
package com.foxykeep.datadroid.exception;

public class DataException extends Exception {

	private static final long serialVersionUID = 1L;
}
