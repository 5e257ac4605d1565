/*
 * Stand-in for the SGD web-services client (no registry serves it): a parsed response.
 */
package com.tarantella.tta.webservices.parser;

public interface IResponse {
	/** The texts of the elements so named; an array holding null when there are none. */
	String[] getAttribute(String name);
}
