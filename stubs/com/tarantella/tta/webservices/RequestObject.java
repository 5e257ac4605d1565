/*
 * Stand-in for the SGD web-services client (no registry serves it): one call of a batch request.
 */
package com.tarantella.tta.webservices;

public class RequestObject {
	private String methodName;
	private String urnName;
	private boolean abortRequest;
	private Object[] parameters = new Object[0];

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getUrnName() {
		return urnName;
	}

	public void setUrnName(String urnName) {
		this.urnName = urnName;
	}

	public boolean getAbortRequest() {
		return abortRequest;
	}

	public void setAbortRequest(boolean abortRequest) {
		this.abortRequest = abortRequest;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}
}
