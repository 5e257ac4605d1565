/*
 * Stand-in for the SGD web-services client (no registry serves it): a fault answered by the
 * server.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;
import java.util.Vector;

public class TTAException extends RemoteException {
	private final String faultCode;
	private final String faultString;
	private final Vector faultDetails;

	public TTAException(String faultCode, String faultString, Vector faultDetails) {
		super(faultCode + ": " + faultString);
		this.faultCode = faultCode;
		this.faultString = faultString;
		this.faultDetails = faultDetails;
	}

	public String getFaultCode() {
		return faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public Vector getFaultDetails() {
		return faultDetails;
	}
}
