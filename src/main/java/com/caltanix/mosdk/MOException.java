/*
 * A checked exception with three constructors: no arguments, a message, or a wrapped exception as
 * the cause.
 */
package com.caltanix.mosdk;

public class MOException extends Exception {

	private static final long serialVersionUID = 1L;

	public MOException() {
		super();
	}

	public MOException(String message) {
		super(message);
	}

	public MOException(Exception e)
	{
		super(e);
	}
}
