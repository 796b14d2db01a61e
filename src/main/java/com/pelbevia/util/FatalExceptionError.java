package com.pelbevia.util;

/**
 * An unchecked error that carries an exception the caller cannot recover from.
 */
public class FatalExceptionError extends Error {

	public FatalExceptionError( Exception exception ) {
		super(exception);
	}
}
