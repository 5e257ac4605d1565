/*
 * Stand-in for the SGD web-services client (no registry serves it): holds the current locator,
 * a default one on the endpoint in the system property sgd.endpoint until setLocator.
 */
package com.tarantella.tta.webservices;

import com.tarantella.tta.webservices.client.apis.standard.ServiceLocator;

public class ServiceLocatorHolder {
	private static IServiceLocator locator = new ServiceLocator(
			System.getProperty("sgd.endpoint", "http://localhost/sgd/webservices"));

	public static synchronized IServiceLocator getLocator() {
		return locator;
	}

	public static synchronized void setLocator(IServiceLocator l) {
		locator = l;
	}
}
