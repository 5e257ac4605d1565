/*
 * Stand-in for the SGD web-services client (no registry serves it): hands out the service objects.
 */
package com.tarantella.tta.webservices;

public interface IServiceLocator {
	ITarantellaAdmin getAdmin();

	ITarantellaDatastore getDatastore();

	ITarantellaEmulatorSession getEmulatorSession();

	ITarantellaEvent getEvent();

	ITarantellaExternalAuth getExternalAuth();

	ITarantellaPrint getPrint();

	ITarantellaUser getUser();

	ITarantellaUtility getUtility();

	ITarantellaWebtopContent getWebtopContent();

	ITarantellaWebtopSession getWebtopSession();

	void setUsername(String service, String username);

	void setPassword(String service, String password);
}
