/*
 * Stand-in for the SGD web-services client (no registry serves it): one service object for each
 * namespace; every call goes to BaseRequest.doRawRequest with its parameters in order.
 */
package com.tarantella.tta.webservices.client.apis.standard;

import com.tarantella.tta.webservices.*;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Vector;

public class StandardService extends BaseRequest implements ITarantellaWebtopSession, ITarantellaWebtopContent, ITarantellaEmulatorSession, ITarantellaDatastore, ITarantellaEvent, ITarantellaExternalAuth, ITarantellaPrint, ITarantellaUser, ITarantellaUtility, ITarantellaAdmin {
	private final String namespace;

	public StandardService(ServiceLocator locator, String namespace) {
		super(locator);
		this.namespace = namespace;
	}

	private String call(String method, Object... params) throws RemoteException {
		return doRawRequest(namespace, method, new Vector<Object>(Arrays.asList(params)));
	}

	public String endSession(String a, boolean b) throws RemoteException {
		return call("endSession", a, b);
	}
	public String endMultiViewSession(String a) throws RemoteException {
		return call("endMultiViewSession", a);
	}
	public String lookupSession(String a, String[] b) throws RemoteException {
		return call("lookupSession", a, b);
	}
	public String modifySession(String a, Item[] b, String c) throws RemoteException {
		return call("modifySession", a, b, c);
	}
	public String refreshClientInfo(String a) throws RemoteException {
		return call("refreshClientInfo", a);
	}
	public String refreshClientInfoEx(String a, String[] b) throws RemoteException {
		return call("refreshClientInfoEx", a, b);
	}
	public String restart(String a, String b) throws RemoteException {
		return call("restart", a, b);
	}
	public String setTCCConfiguration(String a, String b, String c, String d, String e) throws RemoteException {
		return call("setTCCConfiguration", a, b, c, d, e);
	}
	public String setTCCConfigurationOverrides(String a, String b, String c, String d, String e, Item[] f) throws RemoteException {
		return call("setTCCConfigurationOverrides", a, b, c, d, e, f);
	}
	public String startTCC(String a, String b, String c, String d) throws RemoteException {
		return call("startTCC", a, b, c, d);
	}
	public String clientInit(String a, Item[] b, String[] c, int d) throws RemoteException {
		return call("clientInit", a, b, c, d);
	}
	public String createView(String a, boolean b) throws RemoteException {
		return call("createView", a, b);
	}
	public String associateTCC(String a, String b) throws RemoteException {
		return call("associateTCC", a, b);
	}
	public String authenticate(String a, String b, String c, String d) throws RemoteException {
		return call("authenticate", a, b, c, d);
	}
	public String authenticateExt(String a, String b, String c, String d, Item[] e, Item[] f) throws RemoteException {
		return call("authenticateExt", a, b, c, d, e, f);
	}
	public String getSessionCookie(String a) throws RemoteException {
		return call("getSessionCookie", a);
	}
	public String getSessionToken(String a) throws RemoteException {
		return call("getSessionToken", a);
	}
	public String adminSearchSession(String a, String b, String[] c) throws RemoteException {
		return call("adminSearchSession", a, b, c);
	}
	public String adminCount(String a, String b) throws RemoteException {
		return call("adminCount", a, b);
	}
	public String adminSearchEnd(String a, String b) throws RemoteException {
		return call("adminSearchEnd", a, b);
	}
	public String adminSearchNext(String a, String b, int c) throws RemoteException {
		return call("adminSearchNext", a, b, c);
	}
	public String adminSearchStart(String a, String b, String[] c, int d, String e) throws RemoteException {
		return call("adminSearchStart", a, b, c, d, e);
	}
	public String adminLookupSession(String a, String b, String[] c) throws RemoteException {
		return call("adminLookupSession", a, b, c);
	}
	public String adminEndSession(String a, String b, boolean c) throws RemoteException {
		return call("adminEndSession", a, b, c);
	}
	public String adminEndSessions(String a, String[] b, boolean c) throws RemoteException {
		return call("adminEndSessions", a, b, c);
	}
	public String adminGetSessionPEInfo(String a, String b) throws RemoteException {
		return call("adminGetSessionPEInfo", a, b);
	}
	public String lookupWebtopItems(String a, String[] b, String[] c) throws RemoteException {
		return call("lookupWebtopItems", a, b, c);
	}
	public String searchWebtopContent(String a, String b, String[] c) throws RemoteException {
		return call("searchWebtopContent", a, b, c);
	}
	public String searchWebtopContentHierarchy(String a, String b, String[] c, String[] d) throws RemoteException {
		return call("searchWebtopContentHierarchy", a, b, c, d);
	}
	public String endSession(String a, String b) throws RemoteException {
		return call("endSession", a, b);
	}
	public String endSessions(String a, String[] b) throws RemoteException {
		return call("endSessions", a, b);
	}
	public String lookupSessions(String a, String[] b, String[] c) throws RemoteException {
		return call("lookupSessions", a, b, c);
	}
	public String resumeSession(String a, String b) throws RemoteException {
		return call("resumeSession", a, b);
	}
	public String resumeSessionInPlace(String a, String b, String c) throws RemoteException {
		return call("resumeSessionInPlace", a, b, c);
	}
	public String search(String a, String b, String[] c) throws RemoteException {
		return call("search", a, b, c);
	}
	public String startSession(String a, String b, Item[] c) throws RemoteException {
		return call("startSession", a, b, c);
	}
	public String startSessionInPlace(String a, String b, String c, Item[] d) throws RemoteException {
		return call("startSessionInPlace", a, b, c, d);
	}
	public String suspendSession(String a, String b) throws RemoteException {
		return call("suspendSession", a, b);
	}
	public String create(String a, String b, Item[] c) throws RemoteException {
		return call("create", a, b, c);
	}
	public String delete(String a, String b, boolean c) throws RemoteException {
		return call("delete", a, b, c);
	}
	public String deleteObjects(String a, String[] b, boolean c) throws RemoteException {
		return call("deleteObjects", a, b, c);
	}
	public String lookup(String a, String b, String[] c) throws RemoteException {
		return call("lookup", a, b, c);
	}
	public String modifyReplace(String a, String b, Item[] c) throws RemoteException {
		return call("modifyReplace", a, b, c);
	}
	public String modify(String a, String b, Item[] c, String d) throws RemoteException {
		return call("modify", a, b, c, d);
	}
	public String search(String a, String b, String[] c, String d, String e) throws RemoteException {
		return call("search", a, b, c, d, e);
	}
	public String count(String a, String b, String c, String d) throws RemoteException {
		return call("count", a, b, c, d);
	}
	public String rename(String a, String b, String c) throws RemoteException {
		return call("rename", a, b, c);
	}
	public String searchEnd(String a, String b) throws RemoteException {
		return call("searchEnd", a, b);
	}
	public String searchNext(String a, String b, int c) throws RemoteException {
		return call("searchNext", a, b, c);
	}
	public String searchStart(String a, String b, String[] c, String d, String e, int f, String g) throws RemoteException {
		return call("searchStart", a, b, c, d, e, f, g);
	}
	public String adminDeregisterAllEventListeners(String a, String b) throws RemoteException {
		return call("adminDeregisterAllEventListeners", a, b);
	}
	public String adminDeregisterEventListeners(String a, String b, String[] c) throws RemoteException {
		return call("adminDeregisterEventListeners", a, b, c);
	}
	public String adminDeregisterNamedEventListeners(String a, String b, String[] c) throws RemoteException {
		return call("adminDeregisterNamedEventListeners", a, b, c);
	}
	public String adminFireEvent(String a, String b, String c, String d) throws RemoteException {
		return call("adminFireEvent", a, b, c, d);
	}
	public String adminListEventListeners(String a, String b) throws RemoteException {
		return call("adminListEventListeners", a, b);
	}
	public String adminBroadcastClientSideMessage(String a, String b, String c, String d, String e) throws RemoteException {
		return call("adminBroadcastClientSideMessage", a, b, c, d, e);
	}
	public String adminSendClientSideMessage(String a, String b, String c, String d, String e, String f) throws RemoteException {
		return call("adminSendClientSideMessage", a, b, c, d, e, f);
	}
	public String adminSendServerSideMessage(String a, String b, String c, String d, String e, String f) throws RemoteException {
		return call("adminSendServerSideMessage", a, b, c, d, e, f);
	}
	public String deregisterAllEventListeners(String a) throws RemoteException {
		return call("deregisterAllEventListeners", a);
	}
	public String deregisterEventListeners(String a, String[] b) throws RemoteException {
		return call("deregisterEventListeners", a, b);
	}
	public String deregisterNamedEventListeners(String a, String[] b) throws RemoteException {
		return call("deregisterNamedEventListeners", a, b);
	}
	public String fireEvent(String a, String b, String c) throws RemoteException {
		return call("fireEvent", a, b, c);
	}
	public String listEventListeners(String a) throws RemoteException {
		return call("listEventListeners", a);
	}
	public String registerClientSideEventListener(String a, String b, String c, String d, String e) throws RemoteException {
		return call("registerClientSideEventListener", a, b, c, d, e);
	}
	public String registerServerSideEventListener(String a, String b, String c, String d, String e) throws RemoteException {
		return call("registerServerSideEventListener", a, b, c, d, e);
	}
	public String registerTCCEventListener(String a, String b) throws RemoteException {
		return call("registerTCCEventListener", a, b);
	}
	public String sendClientSideMessage(String a, String b, String c, String d, String e) throws RemoteException {
		return call("sendClientSideMessage", a, b, c, d, e);
	}
	public String sendServerSideMessage(String a, String b, String c, String d, String e) throws RemoteException {
		return call("sendServerSideMessage", a, b, c, d, e);
	}
	public String startClientSideListener(String a, String b) throws RemoteException {
		return call("startClientSideListener", a, b);
	}
	public String setSessionIdentity(String a, String b, String c) throws RemoteException {
		return call("setSessionIdentity", a, b, c);
	}
	public String countJobs(String a) throws RemoteException {
		return call("countJobs", a);
	}
	public String cancelAllJobs(String a) throws RemoteException {
		return call("cancelAllJobs", a);
	}
	public String cancelJobs(String a, String[] b) throws RemoteException {
		return call("cancelJobs", a, b);
	}
	public String lookupJobs(String a, String[] b, String[] c) throws RemoteException {
		return call("lookupJobs", a, b, c);
	}
	public String printAllJobs(String a) throws RemoteException {
		return call("printAllJobs", a);
	}
	public String printJobs(String a, String[] b) throws RemoteException {
		return call("printJobs", a, b);
	}
	public String getPasswordEntry(String a, String b) throws RemoteException {
		return call("getPasswordEntry", a, b);
	}
	public String lookupPrefs(String a, String[] b) throws RemoteException {
		return call("lookupPrefs", a, b);
	}
	public String lookupUser(String a, String[] b) throws RemoteException {
		return call("lookupUser", a, b);
	}
	public String modifyPrefs(String a, Item[] b) throws RemoteException {
		return call("modifyPrefs", a, b);
	}
	public String setPasswordEntry(String a, String b, String c, String d) throws RemoteException {
		return call("setPasswordEntry", a, b, c, d);
	}
	public String adminSearchStart(String a, String b, String[] c, String d, String e, String f, int g, String h) throws RemoteException {
		return call("adminSearchStart", a, b, c, d, e, f, g, h);
	}
	public String passcacheMigrate(String a, String b, String c) throws RemoteException {
		return call("passcacheMigrate", a, b, c);
	}
	public ResponseObject[] sendBatchRequest(String a, RequestObject[] b) throws RemoteException {
		ResponseObject[] responses = new ResponseObject[b.length];
		for (int i = 0; i < b.length; i++) {
			Vector<Object> params = new Vector<Object>(Arrays.asList(b[i].getParameters()));
			params.add(0, a);
			responses[i] = new ResponseObject(doRawRequest(b[i].getUrnName(), b[i].getMethodName(), params));
		}
		return responses;
	}
	public String sendKeepAlive(String a) throws RemoteException {
		return call("sendKeepAlive", a);
	}
	public String runCommand(String a, String b, String c, String[] d) throws RemoteException {
		return call("runCommand", a, b, c, d);
	}
}
