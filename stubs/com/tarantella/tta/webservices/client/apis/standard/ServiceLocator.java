/*
 * Stand-in for the SGD web-services client (no registry serves it): hands out a service object for
 * each namespace, all on one endpoint.
 */
package com.tarantella.tta.webservices.client.apis.standard;

import com.tarantella.tta.webservices.*;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator implements IServiceLocator {
	private final String endpoint;
	private final Map<String, String> usernames = new HashMap<String, String>();
	private final Map<String, String> passwords = new HashMap<String, String>();

	public ServiceLocator(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}

	/** The user name set for a service, sent with each of its requests. */
	public String getUsername(String service) {
		return usernames.get(service);
	}

	public void setUsername(String service, String username) {
		usernames.put(service, username);
	}

	/**
	 * This stub stores the password but never reads it, so no credential goes out with a request.
	 * The real client uses the password to authenticate that service's calls.
	 */
	public void setPassword(String service, String password) {
		passwords.put(service, password);
	}

	public ITarantellaAdmin getAdmin() {
		return new StandardService(this, "admin");
	}

	public ITarantellaDatastore getDatastore() {
		return new StandardService(this, "datastore");
	}

	public ITarantellaEmulatorSession getEmulatorSession() {
		return new StandardService(this, "emulatorsession");
	}

	public ITarantellaEvent getEvent() {
		return new StandardService(this, "event");
	}

	public ITarantellaExternalAuth getExternalAuth() {
		return new StandardService(this, "externalauth");
	}

	public ITarantellaPrint getPrint() {
		return new StandardService(this, "print");
	}

	public ITarantellaUser getUser() {
		return new StandardService(this, "user");
	}

	public ITarantellaUtility getUtility() {
		return new StandardService(this, "utility");
	}

	public ITarantellaWebtopContent getWebtopContent() {
		return new StandardService(this, "webtopcontent");
	}

	public ITarantellaWebtopSession getWebtopSession() {
		return new StandardService(this, "webtopsession");
	}
}
