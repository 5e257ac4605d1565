/*
 * Holds one queued log item: a counter value, the JSON request and the reply text.
 */
package com.rensaza.portal.webapi;

import com.github.cliftonlabs.json_simple.JsonObject;

public class ReqEntry {
	long c;
	JsonObject jrequest;
	String reply;
	
	public ReqEntry(long c, JsonObject jrequest, String reply) {
		super();
		this.c = c;
		this.jrequest = jrequest;
		this.reply = reply;
	}
}
