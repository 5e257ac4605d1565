/*
 * Stand-in for the SGD web-services client (no registry serves it): the Print service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaPrint {
	String adminCount(String a, String b) throws RemoteException;
	String adminSearchEnd(String a, String b) throws RemoteException;
	String adminSearchNext(String a, String b, int c) throws RemoteException;
	String adminSearchStart(String a, String b, String[] c, int d, String e) throws RemoteException;
	String countJobs(String a) throws RemoteException;
	String cancelAllJobs(String a) throws RemoteException;
	String cancelJobs(String a, String[] b) throws RemoteException;
	String lookupJobs(String a, String[] b, String[] c) throws RemoteException;
	String printAllJobs(String a) throws RemoteException;
	String printJobs(String a, String[] b) throws RemoteException;
	String search(String a, String b, String[] c) throws RemoteException;
}
