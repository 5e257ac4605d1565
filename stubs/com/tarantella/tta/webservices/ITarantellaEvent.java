/*
 * Stand-in for the SGD web-services client (no registry serves it): the Event service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaEvent {
	String adminDeregisterAllEventListeners(String a, String b) throws RemoteException;
	String adminDeregisterEventListeners(String a, String b, String[] c) throws RemoteException;
	String adminDeregisterNamedEventListeners(String a, String b, String[] c) throws RemoteException;
	String adminFireEvent(String a, String b, String c, String d) throws RemoteException;
	String adminListEventListeners(String a, String b) throws RemoteException;
	String adminBroadcastClientSideMessage(String a, String b, String c, String d, String e) throws RemoteException;
	String adminSendClientSideMessage(String a, String b, String c, String d, String e, String f) throws RemoteException;
	String adminSendServerSideMessage(String a, String b, String c, String d, String e, String f) throws RemoteException;
	String deregisterAllEventListeners(String a) throws RemoteException;
	String deregisterEventListeners(String a, String[] b) throws RemoteException;
	String deregisterNamedEventListeners(String a, String[] b) throws RemoteException;
	String fireEvent(String a, String b, String c) throws RemoteException;
	String listEventListeners(String a) throws RemoteException;
	String registerClientSideEventListener(String a, String b, String c, String d, String e) throws RemoteException;
	String registerServerSideEventListener(String a, String b, String c, String d, String e) throws RemoteException;
	String registerTCCEventListener(String a, String b) throws RemoteException;
	String sendClientSideMessage(String a, String b, String c, String d, String e) throws RemoteException;
	String sendServerSideMessage(String a, String b, String c, String d, String e) throws RemoteException;
	String startClientSideListener(String a, String b) throws RemoteException;
}
