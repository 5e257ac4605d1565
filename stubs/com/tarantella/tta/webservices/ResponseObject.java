/*
 * Stand-in for the SGD web-services client (no registry serves it): the answer to one call of a
 * batch request.
 */
package com.tarantella.tta.webservices;

public class ResponseObject {
	private final String xml;

	public ResponseObject(String xml) {
		this.xml = xml;
	}

	public String getXML() {
		return xml;
	}
}
