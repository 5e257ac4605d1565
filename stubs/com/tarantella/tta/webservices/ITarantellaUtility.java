/*
 * Stand-in for the SGD web-services client (no registry serves it): the Utility service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaUtility {
	String adminSearchEnd(String a, String b) throws RemoteException;
	String adminSearchNext(String a, String b, int c) throws RemoteException;
	String adminSearchStart(String a, String b, String[] c, String d, String e, String f, int g, String h) throws RemoteException;
	String passcacheMigrate(String a, String b, String c) throws RemoteException;
	ResponseObject[] sendBatchRequest(String a, RequestObject[] b) throws RemoteException;
	String sendKeepAlive(String a) throws RemoteException;
}
