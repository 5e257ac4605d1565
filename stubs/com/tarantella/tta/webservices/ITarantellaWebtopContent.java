/*
 * Stand-in for the SGD web-services client (no registry serves it): the WebtopContent service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaWebtopContent {
	String lookupWebtopItems(String a, String[] b, String[] c) throws RemoteException;
	String searchWebtopContent(String a, String b, String[] c) throws RemoteException;
	String searchWebtopContentHierarchy(String a, String b, String[] c, String[] d) throws RemoteException;
}
