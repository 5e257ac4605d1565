/*
 * Stand-in for the SGD web-services client (no registry serves it): the WebtopSession service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaWebtopSession {
	String endSession(String a, boolean b) throws RemoteException;
	String endMultiViewSession(String a) throws RemoteException;
	String lookupSession(String a, String[] b) throws RemoteException;
	String modifySession(String a, Item[] b, String c) throws RemoteException;
	String refreshClientInfo(String a) throws RemoteException;
	String refreshClientInfoEx(String a, String[] b) throws RemoteException;
	String restart(String a, String b) throws RemoteException;
	String setTCCConfiguration(String a, String b, String c, String d, String e) throws RemoteException;
	String setTCCConfigurationOverrides(String a, String b, String c, String d, String e, Item[] f) throws RemoteException;
	String startTCC(String a, String b, String c, String d) throws RemoteException;
	String clientInit(String a, Item[] b, String[] c, int d) throws RemoteException;
	String createView(String a, boolean b) throws RemoteException;
	String associateTCC(String a, String b) throws RemoteException;
	String authenticate(String a, String b, String c, String d) throws RemoteException;
	String authenticateExt(String a, String b, String c, String d, Item[] e, Item[] f) throws RemoteException;
	String getSessionCookie(String a) throws RemoteException;
	String getSessionToken(String a) throws RemoteException;
	String adminSearchSession(String a, String b, String[] c) throws RemoteException;
	String adminCount(String a, String b) throws RemoteException;
	String adminSearchEnd(String a, String b) throws RemoteException;
	String adminSearchNext(String a, String b, int c) throws RemoteException;
	String adminSearchStart(String a, String b, String[] c, int d, String e) throws RemoteException;
	String adminLookupSession(String a, String b, String[] c) throws RemoteException;
	String adminEndSession(String a, String b, boolean c) throws RemoteException;
	String adminEndSessions(String a, String[] b, boolean c) throws RemoteException;
	String adminGetSessionPEInfo(String a, String b) throws RemoteException;
}
