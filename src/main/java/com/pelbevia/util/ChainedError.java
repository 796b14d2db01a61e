package com.pelbevia.util;

/**
 * An unchecked error that may wrap the throwable that caused it.
 */
public class ChainedError extends Error {

	public ChainedError( String message ) {
		super(message);
	}

	public ChainedError( Throwable cause ) {
		super(cause);
	}

	public ChainedError( String message, Throwable cause ) {
		super(message, cause);
	}
}
