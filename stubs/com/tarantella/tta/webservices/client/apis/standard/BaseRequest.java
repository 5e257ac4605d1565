/*
 * Stand-in for the SGD web-services client (no registry serves it). doRawRequest builds the
 * request XML of a call; the SGD server itself is not rebuilt: the answer is a response XML that
 * names the method and echoes each parameter. A call without a method is answered by a fault.
 */
package com.tarantella.tta.webservices.client.apis.standard;

import com.tarantella.tta.webservices.Item;
import com.tarantella.tta.webservices.TTAException;

import java.rmi.RemoteException;
import java.util.Vector;

public class BaseRequest {
	private final ServiceLocator locator;
	private boolean recordRequest;
	private String reqType;
	private String requestXML;

	public BaseRequest(ServiceLocator locator) {
		this.locator = locator;
	}

	public void setRecordRequest(boolean recordRequest) {
		this.recordRequest = recordRequest;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getRequestXML() {
		return requestXML;
	}

	public String doRawRequest(String namespace, String method, Vector params) throws RemoteException {
		StringBuilder req = new StringBuilder("<request endpoint=\"").append(escape(locator.getEndpoint()))
				.append("\" namespace=\"").append(escape(namespace)).append("\" method=\"").append(escape(method))
				.append('"');
		if (reqType != null) {
			req.append(" reqtype=\"").append(escape(reqType)).append('"');
		}
		if (locator.getUsername(namespace) != null) {
			req.append(" username=\"").append(escape(locator.getUsername(namespace))).append('"');
		}
		req.append('>');
		StringBuilder resp = new StringBuilder("<response><namespace>").append(escape(namespace))
				.append("</namespace><method>").append(escape(method)).append("</method>");
		for (Object p : params) {
			appendValue(req, "param", p);
			appendValue(resp, "param", p);
		}
		req.append("</request>");
		if (recordRequest) {
			requestXML = req.toString();
		}
		// Only a call with no method name raises a fault in this stub. A real web-services client
		// can also get faults back from the server and transport errors from the connection, and
		// this stub produces neither.
		if (method == null || method.isEmpty()) {
			Vector<String> details = new Vector<String>();
			details.add(req.toString());
			throw new TTAException("Client", "no method named in namespace " + namespace, details);
		}
		return resp.append("</response>").toString();
	}

	private static void appendValue(StringBuilder sb, String tag, Object value) {
		sb.append('<').append(tag).append('>');
		if (value instanceof Item) {
			sb.append("<key>").append(escape(((Item) value).getKey())).append("</key>");
			appendValue(sb, "value", ((Item) value).getValue());
		} else if (value instanceof Object[]) {
			for (Object o : (Object[]) value) {
				appendValue(sb, value instanceof Item[] ? "item" : "element", o);
			}
		} else if (value != null) {
			sb.append(escape(value.toString()));
		}
		sb.append("</").append(tag).append('>');
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
