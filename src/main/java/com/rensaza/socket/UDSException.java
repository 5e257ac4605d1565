/*
 * Unchecked wrapper that keeps its cause and uses the cause's toString as its message.
 */
package com.rensaza.socket;

public class UDSException extends RuntimeException {

	public UDSException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
