/*
 * Checked exception that wraps another exception as its cause, unchanged.
 */
package com.rensaza.portal.webapi;

public class NoJsonException extends Exception{
	public NoJsonException(Exception e) {
		super(e);
	}
}
