/*
 * Stand-in for the SGD web-services client (no registry serves it): the User service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaUser {
	String getPasswordEntry(String a, String b) throws RemoteException;
	String lookupPrefs(String a, String[] b) throws RemoteException;
	String lookupUser(String a, String[] b) throws RemoteException;
	String modifyPrefs(String a, Item[] b) throws RemoteException;
	String setPasswordEntry(String a, String b, String c, String d) throws RemoteException;
}
