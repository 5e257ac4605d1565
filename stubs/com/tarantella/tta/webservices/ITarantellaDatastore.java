/*
 * Stand-in for the SGD web-services client (no registry serves it): the Datastore service, with only
 * the calls that the bridge makes.
 */
package com.tarantella.tta.webservices;

import java.rmi.RemoteException;

public interface ITarantellaDatastore {
	String create(String a, String b, Item[] c) throws RemoteException;
	String delete(String a, String b, boolean c) throws RemoteException;
	String deleteObjects(String a, String[] b, boolean c) throws RemoteException;
	String lookup(String a, String b, String[] c) throws RemoteException;
	String modifyReplace(String a, String b, Item[] c) throws RemoteException;
	String modify(String a, String b, Item[] c, String d) throws RemoteException;
	String search(String a, String b, String[] c, String d, String e) throws RemoteException;
	String count(String a, String b, String c, String d) throws RemoteException;
	String rename(String a, String b, String c) throws RemoteException;
	String searchEnd(String a, String b) throws RemoteException;
	String searchNext(String a, String b, int c) throws RemoteException;
	String searchStart(String a, String b, String[] c, String d, String e, int f, String g) throws RemoteException;
}
