/*
 * Stand-in for the SGD web-services client (no registry serves it): the EmulatorSession service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaEmulatorSession {
	String adminCount(String a, String b) throws RemoteException;
	String adminSearchEnd(String a, String b) throws RemoteException;
	String adminSearchNext(String a, String b, int c) throws RemoteException;
	String adminSearchStart(String a, String b, String[] c, int d, String e) throws RemoteException;
	String endSession(String a, String b) throws RemoteException;
	String endSessions(String a, String[] b) throws RemoteException;
	String lookupSessions(String a, String[] b, String[] c) throws RemoteException;
	String resumeSession(String a, String b) throws RemoteException;
	String resumeSessionInPlace(String a, String b, String c) throws RemoteException;
	String search(String a, String b, String[] c) throws RemoteException;
	String startSession(String a, String b, Item[] c) throws RemoteException;
	String startSessionInPlace(String a, String b, String c, Item[] d) throws RemoteException;
	String suspendSession(String a, String b) throws RemoteException;
}
