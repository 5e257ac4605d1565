/*
 * Stand-in for the SGD web-services client (no registry serves it): the ExternalAuth service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaExternalAuth {
	String setSessionIdentity(String a, String b, String c) throws RemoteException;
}
