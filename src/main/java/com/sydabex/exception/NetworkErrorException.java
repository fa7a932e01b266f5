/*
 * Checked exception for network failures. It carries a message and, optionally, the underlying
 * cause.
 */
package com.sydabex.exception;

public class NetworkErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkErrorException(String message) {
		super(message);
	}

	public NetworkErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
