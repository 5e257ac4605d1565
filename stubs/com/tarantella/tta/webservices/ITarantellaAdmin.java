/*
 * Stand-in for the SGD web-services client (no registry serves it): the Admin service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaAdmin {
	String runCommand(String a, String b, String c, String[] d) throws RemoteException;
}
