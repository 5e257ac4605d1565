/*
 * Bridges HTTP calls to the web-service interfaces that ServiceLocatorHolder supplies.
 * handleIntern picks a handler from the namespace. The webtopsession, webtopcontent and
 * emulatorsession handlers read the JSON body's args list, call the service and turn its XML reply
 * into JSON. The other namespaces pad the same args to the a1..a40 slot layout and run instance
 * handlers that build an HTML page echoing the inputs, the recorded request XML and the reply.
 * Failures become HTTP errors: a body that cannot be read as JSON gives 400, an unknown namespace
 * (or an unknown method in the JSON handlers) gives 404, and anything else gives 500.
 */
package com.rensaza.portal.webapi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.github.cliftonlabs.json_simple.JsonArray;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;
import com.tarantella.tta.webservices.IServiceLocator;
import com.tarantella.tta.webservices.ITarantellaAdmin;
import com.tarantella.tta.webservices.ITarantellaDatastore;
import com.tarantella.tta.webservices.ITarantellaEmulatorSession;
import com.tarantella.tta.webservices.ITarantellaEvent;
import com.tarantella.tta.webservices.ITarantellaExternalAuth;
import com.tarantella.tta.webservices.ITarantellaPrint;
import com.tarantella.tta.webservices.ITarantellaUser;
import com.tarantella.tta.webservices.ITarantellaUtility;
import com.tarantella.tta.webservices.ITarantellaWebtopContent;
import com.tarantella.tta.webservices.ITarantellaWebtopSession;
import com.tarantella.tta.webservices.Item;
import com.tarantella.tta.webservices.RequestObject;
import com.tarantella.tta.webservices.ResponseObject;
import com.tarantella.tta.webservices.ServiceLocatorHolder;
import com.tarantella.tta.webservices.TTAException;
import com.tarantella.tta.webservices.client.apis.standard.BaseRequest;
import com.tarantella.tta.webservices.client.apis.standard.ServiceLocator;
import com.tarantella.tta.webservices.parser.IResponse;
import com.tarantella.tta.webservices.parser.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Static members serve the servlet entry points, and instance methods build the HTML pages; each
 * static HTML wrapper creates a fresh instance per call, and the class has no instance fields, so
 * nothing carries between calls through an instance.
 */
public class VlxOSGDBridge {

	/**
	 * Dispatch inputs, results and faults are logged at INFO, while request XML goes to FINE only,
	 * so it appears only when that level is enabled for this logger.
	 */
	private static final Logger logger = Logger.getLogger(VlxOSGDBridge.class.getName());

	/**
	 * Shared, mutable flag read on every call: configReq copies it into each service object and
	 * the static wrappers pass it to the instance handlers, so changing it affects all later
	 * requests in the process.
	 */
	public static boolean showReq = true;

	/**
	 * Only the length, 40, is read here: getArgs pads every argument array to at least this many
	 * entries so the HTML handlers can index fixed slots directly.
	 */
	final static String[] ELEMENTS = { "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10", "a11", "a12", "a13",
			"a14", "a15", "a16", "a17", "a18", "a19", "a20", "a21", "a22", "a23", "a24", "a25", "a26", "a27", "a28",
			"a29", "a30", "a31", "a32", "a33", "a34", "a35", "a36", "a37", "a38", "a39", "a40" };

	/**
	 * Entry point: compares the namespace case-insensitively against twelve names and hands the
	 * request to the matching handler, passing the method name on unchanged for that handler to
	 * match. Any exception a handler throws, including list index or number parsing errors, is
	 * caught here and turned into an HTTP error by handleFault.
	 */
	public static void handleIntern(HttpServletRequest req, HttpServletResponse resp, String namespace, String method) {

		try {
			if (namespace.equalsIgnoreCase("admin")) {
				handleAdmin(req, resp, method);
			} else if (namespace.equalsIgnoreCase("datastore")) {
				handleDatastore(req, resp, method);
			} else if (namespace.equalsIgnoreCase("emulatorsession")) {
				handleEmulatorSession(req, resp, method);
			} else if (namespace.equalsIgnoreCase("event")) {
				handleEvent(req, resp, method);
			} else if (namespace.equalsIgnoreCase("raw")) {
				handleRaw(req, resp, method);
			} else if (namespace.equalsIgnoreCase("endpoint")) {
				handleEndPoint(req, resp, method);
			} else if (namespace.equalsIgnoreCase("print")) {
				handlePrint(req, resp, method);
			} else if (namespace.equalsIgnoreCase("utility")) {
				handleUtility(req, resp, method);
			} else if (namespace.equalsIgnoreCase("user")) {
				handleUser(req, resp, method);
			} else if (namespace.equalsIgnoreCase("webtopsession")) {
				handleWebtopSession(req, resp, method);
			} else if (namespace.equalsIgnoreCase("webtopcontent")) {
				handleWebtopContent(req, resp, method);
			} else if (namespace.equalsIgnoreCase("externalauth")) {
				handleExternalAuth(req, resp, method);
			} else {
				// An unrecognised namespace answers 404 without reading the body.
				handleFault(req, resp, namespace, method);
			}
		} catch (Exception e) {
			// NoJsonException maps to 400 and anything else to 500; for example
			// webtopsession/adminSearchNext with a non-numeric count throws NumberFormatException
			// and ends here as a 500.
			handleFault(req, resp, namespace, method, e);
		}
	}

	/**
	 * Handles the webtopsession namespace by reading the JSON args list and calling the matching
	 * ITarantellaWebtopSession method with positional arguments. It then records the request XML
	 * and returns the reply as JSON through handleResult. Method names match case-insensitively,
	 * and an unknown name gives 404 before the body is read.
	 */
	public static void handleWebtopSession(HttpServletRequest req, HttpServletResponse resp, String method)
			throws RemoteException, NoJsonException {

		String reqXml = null;
		String result = null;
		// Stays null throughout, so every makeItems call here builds items whose value is the
		// plain string that follows the key, not a tokenized array.
		String delimiter = null;

		if (method.equalsIgnoreCase("endSession")) {
			// The service comes from getWebtopSessionReq, so its recording flag is set from
			// showReq before the call; getReqXml afterwards reads from this same object.
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// Boolean.valueOf yields true only for "true" in any letter case; other text such as
			// "yes" or "1" passes false.
			result = wts.endSession(args.get(0), Boolean.valueOf(args.get(1)));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("endMultiViewSession")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.endMultiViewSession(args.get(0));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("lookupSession")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// Layout: args[0] is the session cookie and args[1..5] hold up to five attribute
			// names, ending at the first empty or missing entry.
			String[] arg2 = makeStrings(args, 1, 5);

			result = wts.lookupSession(args.get(0), arg2);

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("modifySession")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// Layout: args[0], then up to three key/value pairs in args[1..6], then args[7].
			// Because args[7] must be present, a caller with fewer pairs sends empty strings to
			// fill the unused pair slots.
			Item[] arg2 = makeItems(args, 1, 3, delimiter);

			result = wts.modifySession(args.get(0), arg2, args.get(7));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("refreshClientInfo")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.refreshClientInfo(args.get(0));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("refreshClientInfoEx")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			String[] arg2 = makeStrings(args, 1, 5);

			result = wts.refreshClientInfoEx(args.get(0), arg2);

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("restart")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.restart(args.get(0), args.get(1));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("setTCCConfiguration")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.setTCCConfiguration(args.get(0), args.get(1), args.get(2), args.get(3), args.get(4));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("setTCCConfigurationOverrides")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// Five strings sit in args[0..4], followed by up to five key/value pairs in
			// args[5..14].
			Item[] arg6 = makeItems(args, 5, 5, delimiter);

			result = wts.setTCCConfigurationOverrides(args.get(0), args.get(1), args.get(2), args.get(3), args.get(4),
					arg6);

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("startTCC")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.startTCC(args.get(0), args.get(1), args.get(2), args.get(3));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("clientInit")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// clientInit reads its items from args[6..15] and its strings from args[1..5]; the
			// final argument is always passed as 0.
			Item[] arg2 = makeItems(args, 6, 5, delimiter);
			String[] arg3 = makeStrings(args, 1, 5);

			result = wts.clientInit(args.get(0), arg2, arg3, 0);

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("createView")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.createView(args.get(0), Boolean.valueOf(args.get(1)));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("associateTCC")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.associateTCC(args.get(0), args.get(1));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("authenticate")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.authenticate(args.get(0), args.get(1), args.get(2), args.get(3));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("authenticateExt")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// Identification pairs come from args[4..9] and substitution pairs from args[10..15],
			// three pairs each. An empty key at args[4] yields an empty identification array, and
			// args[10] is still read independently.
			Item[] arg4 = makeItems(args, 4, 3, delimiter);
			Item[] arg5 = makeItems(args, 10, 3, delimiter);

			result = wts.authenticateExt(args.get(0), args.get(1), args.get(2), args.get(3), arg4, arg5);

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("getSessionCookie")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.getSessionCookie(args.get(0));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("getSessionToken")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.getSessionToken(args.get(0));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminSearchSession")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// adminSearchSession and adminLookupSession take up to six attribute names from
			// args[2..7], one more than the other lookups.
			String[] arg2 = makeStrings(args, 2, 6);

			result = wts.adminSearchSession(args.get(0), args.get(1), arg2);

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminCount")) {

			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.adminCount(args.get(0), args.get(1));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminSearchEnd")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.adminSearchEnd(args.get(0), args.get(1));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminSearchNext")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// A count that is not a decimal integer throws NumberFormatException, which
			// handleIntern reports as a 500.
			result = wts.adminSearchNext(args.get(0), args.get(1), Integer.parseInt(args.get(2)));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminSearchStart")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			// Attributes come from args[2..6], the result count from args[7] and the search type
			// from args[8]. Since args[7] is parsed and args[8] read, the list must hold at least
			// nine entries even when fewer attributes are given.
			String[] arg2 = makeStrings(args, 2, 5);

			result = wts.adminSearchStart(args.get(0), args.get(1), arg2, Integer.parseInt(args.get(7)), args.get(8));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminLookupSession")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			String[] arg2 = makeStrings(args, 2, 6);

			result = wts.adminLookupSession(args.get(0), args.get(1), arg2);

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminEndSession")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.adminEndSession(args.get(0), args.get(1), Boolean.valueOf(args.get(2)));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminEndSessions")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			String[] arg2 = makeStrings(args, 1, 5);

			// Session ids come from args[1..5] and the logout flag from args[6], which must be
			// present.
			result = wts.adminEndSessions(args.get(0), arg2, Boolean.valueOf(args.get(6)));

			reqXml = getReqXml(wts);

		} else if (method.equalsIgnoreCase("adminGetSessionPEInfo")) {
			ITarantellaWebtopSession wts = getWebtopSessionReq();

			List<String> args = getParams(req);

			result = wts.adminGetSessionPEInfo(args.get(0), args.get(1));

			reqXml = getReqXml(wts);

		} else {
			// The label passed here appears in the 404 message, e.g. "no such call:
			// WebtopSession/foo".
			handleFault(req, resp, "WebtopSession", method);
			return;
		}
		// Reached only after a matched branch, so result holds the service's XML reply.
		handleResult(req, resp, "WebtopSession", method, result, reqXml);
	}

	/**
	 * Converts the XML reply into JSON and writes it as the UTF-8 response body; reqXml is only
	 * logged. A null result throws from getBytes, and that exception is not caught here, so it
	 * surfaces through handleIntern as a 500.
	 */
	public static void handleResult(HttpServletRequest req, HttpServletResponse resp, String namespace, String method,
			String result, String reqXml) {

		logger.info("namespace:" + namespace);
		logger.info("method:" + method);
		logger.info("resp:" + result);
		logger.fine("reqXml:" + reqXml);
		try {
			XmlMapper xmlMapper = new XmlMapper();
			// XmlMapper reads the reply into a tree without the root element's name, so
			// "<r><a>1</a></r>" becomes {"a":"1"}; getBytes uses the platform default charset.
			JsonNode node = xmlMapper.readTree(result.getBytes());
			ObjectMapper objectMapper = new ObjectMapper();
			String jsonString = objectMapper.writeValueAsString(node);

			// Content type and encoding are set before getWriter so that the writer encodes as
			// UTF-8; setting the encoding after getWriter would have no effect.
			resp.setContentType("application/json");
			resp.setCharacterEncoding("UTF-8");
			PrintWriter out = resp.getWriter();

			out.print(jsonString);
			out.flush();
		} catch (JsonProcessingException e) {
			handleFault(req, resp, namespace, method, e);
		} catch (IOException e1) {
			handleFault(req, resp, namespace, method, e1);
		}
	}

	/**
	 * Returns the request XML that a BaseRequest service object recorded, or null for any other
	 * implementation; callers pass the object they have just invoked.
	 */
	public static String getReqXml(Object o) {

		if (o instanceof BaseRequest) {
			return ((BaseRequest) o).getRequestXML();
		}

		return null;
	}

	/**
	 * List-based pair builder used by the JSON handlers. It counts consecutive key/value pairs
	 * from start, up to max, ending at the first empty key or at the end of the list. For example,
	 * ["c","k1","v1","k2","v2",""] with start 1 and max 3 gives two items, k1=v1 and k2=v2.
	 */
	public static Item[] makeItems(List<String> args, int start, int max, String delimiter) {
		Item[] items = null;
		int i2 = 0;

		for (int i = 0; i < max;) {
			// Only the key's index is checked against the size; a key that is the last list entry
			// passes, and reading its value then throws IndexOutOfBoundsException, which
			// handleIntern reports as a 500.
			if (start + 2 * i >= args.size() || args.get(start + 2 * i).length() <= 0) {
				break;
			}
			i2++;
			i++;
		}
		items = new Item[i2];
		for (int i2a = 0; i2a < i2; i2a++) {
			if (delimiter == null) {
				// Without a delimiter the value is kept as a single string.
				items[i2a] = new Item(args.get(start + 2 * i2a), args.get(start + 2 * i2a + 1));
			} else {
				// We have a delimiter. Import properties in the item as though they
				// were a Vector (converted to String[]).
				items[i2a] = new Item();
				items[i2a].setKey(args.get(start + 2 * i2a));
				// StringTokenizer treats every character of the delimiter as a separator and skips
				// empty tokens, so "a,b,,c" with "," gives {"a","b","c"}.
				StringTokenizer st = new StringTokenizer(args.get(start + 2 * i2a + 1), delimiter);
				String[] value = new String[st.countTokens()];
				int num = 0;
				while (st.hasMoreTokens()) {
					value[num++] = st.nextToken();
				}
				items[i2a].setValue(value);
			}
		}

		return items;
	}

	/**
	 * Collects up to max consecutive non-empty strings from start, ending at the first empty entry
	 * or the end of the list. With ["c","x","y",""], start 1 and max 5, the result is {"x","y"}.
	 * The array returned is never null, only possibly empty.
	 */
	public static String[] makeStrings(List<String> a, int start, int max) {
		String result[] = null;
		String s;
		int i2;
		int i;
		i2 = 0;
		for (i = 0; i < max; i++) {

			// Indices past the end are treated like an empty entry, so a short list simply yields
			// a shorter array.
			s = start + i < a.size() ? a.get(start + i) : null;
			if (s == null || s.length() <= 0)
				break;
			i2++;
		}
		result = new String[i2];
		// Now get the parameters..
		for (int i3 = 0; i3 < i2; i3++) {
			result[i3] = a.get(start + i3);
		}
		return result;
	}

	/**
	 * Reads the request body as a UTF-8 JSON object and returns the elements of its "args" array
	 * as strings, in order. Any failure becomes NoJsonException, which handleFault answers with
	 * 400: unparsable text, a non-object body, a missing "args" key, a non-array value or a null
	 * element. The body stream can be consumed only once, so each handler calls this a single
	 * time.
	 */
	public static List<String> getParams(HttpServletRequest req) throws NoJsonException {

		JsonObject app = new JsonObject();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(req.getInputStream(), "UTF-8"));
			// Jsoner.deserialize returns the parsed top-level value; the cast requires an object
			// such as {"args":["cookie","true"]}.
			app = (JsonObject) Jsoner.deserialize(reader);
			JsonArray jsonArray = (JsonArray) app.get("args");
			List<String> r = new ArrayList<String>();
			for (int i = 0; i < jsonArray.size(); i++) {
				// Elements are converted with toString, so numbers and booleans arrive as text: 5
				// becomes "5" and true becomes "true", which the handlers parse back where needed.
				r.add(jsonArray.get(i).toString());
			}
			return r;
		} catch (Exception e) {

			try {
				// The cause goes to standard output rather than to the logger.
				System.out.println("No json:" + e);

			} catch (Exception e1) {
			}

			// The original exception is kept as the cause.
			throw new NoJsonException(e);

		} finally {
			// Closing the reader also closes the request input stream; an IOException on close is
			// swallowed so it cannot replace the returned list or the NoJsonException.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}

		}
	}

	/**
	 * The args of the request as the form fields a1..a40 the HTML handlers were written for: a
	 * shorter list is padded with empty strings.
	 */
	static String[] getArgs(HttpServletRequest req) throws NoJsonException {
		// Pads to at least 40 entries with empty strings, so a three-element list becomes forty
		// entries with args[3..39] equal to "", while a 45-element list keeps all 45. The HTML
		// handlers treat "" as absent, which is what makes makeStrings and makeItems stop there.
		List<String> params = getParams(req);
		String[] args = new String[Math.max(params.size(), ELEMENTS.length)];
		Arrays.fill(args, "");
		for (int i = 0; i < params.size(); i++) {
			args[i] = params.get(i);
		}
		return args;
	}

	static void writeHtml(HttpServletResponse resp, StringBuffer html) throws IOException {
		// Type and encoding are set before the writer is fetched so the page is encoded in UTF-8;
		// the buffer is printed through its toString.
		resp.setContentType("text/html");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().print(html);
	}

	/**
	 * Sets the record-request flag of a BaseRequest service object from the shared showReq; other
	 * implementations are left unchanged.
	 */
	public static void configReq(Object object) {

		if (object instanceof BaseRequest) {
			((BaseRequest) object).setRecordRequest(showReq);
		}

	}

	/**
	 * Fetches the webtop session service from whatever locator ServiceLocatorHolder holds at call
	 * time, so a locator replaced by the endpoint namespace takes effect on the next call.
	 */
	public static ITarantellaWebtopSession getWebtopSessionReq() {

		ITarantellaWebtopSession wts = ServiceLocatorHolder.getLocator().getWebtopSession();

		configReq(wts);

		return wts;
	}

	/**
	 * Same pattern as getWebtopSessionReq, for the webtop content service.
	 */
	public static ITarantellaWebtopContent getWebtopContentReq() {

		ITarantellaWebtopContent wts = ServiceLocatorHolder.getLocator().getWebtopContent();

		configReq(wts);

		return wts;
	}

	/**
	 * Same pattern, for the emulator session service; the instance handleEmulatorSession also
	 * obtains its service here.
	 */
	public static ITarantellaEmulatorSession getEmulatorSessionReq() {
		ITarantellaEmulatorSession wts = ServiceLocatorHolder.getLocator().getEmulatorSession();

		configReq(wts);

		return wts;
	}

	/**
	 * Logs the failure and answers 400 when the exception is a NoJsonException, 500 otherwise. The
	 * message is String.valueOf(excp), which is the class name followed by the message, e.g.
	 * "java.lang.NumberFormatException: For input string: \"x\"".
	 */
	public static void handleFault(HttpServletRequest req, HttpServletResponse resp, String namespace, String method,
			Exception excp) {

		logger.info("namespace:" + namespace);
		logger.info("method:" + method);
		logger.info("excp:" + excp);
		logger.info("excp:" + excp.getMessage());
		sendFault(resp, excp instanceof NoJsonException ? HttpServletResponse.SC_BAD_REQUEST
				: HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(excp));
	}

	/**
	 * Used when no handler matches: answers 404 with "no such call: " plus namespace and method,
	 * e.g. "no such call: foo/bar".
	 */
	public static void handleFault(HttpServletRequest req, HttpServletResponse resp, String namespace,
			String method) {

		logger.info("namespace:" + namespace);
		logger.info("method:" + method);
		sendFault(resp, HttpServletResponse.SC_NOT_FOUND, "no such call: " + namespace + "/" + method);
	}

	/**
	 * Single point where errors reach the client; an IOException from sendError is only logged, so
	 * callers never see it.
	 */
	static void sendFault(HttpServletResponse resp, int status, String message) {
		try {
			resp.sendError(status, message);
		} catch (IOException e) {
			logger.info("excp:" + e);
		}
	}

	/**
	 * Pads the JSON args, runs the instance handler with no client id, hidden false and no page
	 * context, and writes the resulting HTML. Because hidden is false, the null context is never
	 * touched. The other HTML wrappers below follow the same shape with the parameters their
	 * handler takes.
	 */
	public static void handleExternalAuth(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleExternalAuth(new StringBuffer(), method, getArgs(req), showReq, null, false, null));
	}

	/**
	 * JSON handler for the webtop content namespace, following the same flow as the static
	 * handleWebtopSession with the argument layouts below; an unknown method gives 404 before the
	 * body is read.
	 */
	public static void handleWebtopContent(HttpServletRequest req, HttpServletResponse resp, String method)
			throws NoJsonException, RemoteException {
		String reqXml = null;
		String result = null;
		if (method.equalsIgnoreCase("lookupWebtopItems")) {
			ITarantellaWebtopContent wts = getWebtopContentReq();

			List<String> args = getParams(req);

			// Object names come from args[1..5] and attributes from args[6..10], each ending at
			// its own first empty entry, so fewer object names still leave attributes starting at
			// args[6].
			String[] arg2 = makeStrings(args, 1, 5);
			String[] arg3 = makeStrings(args, 6, 5);
			result = wts.lookupWebtopItems(args.get(0), arg2, arg3);

			reqXml = getReqXml(wts);
		} else if (method.equalsIgnoreCase("searchWebtopContent")) {
			ITarantellaWebtopContent wts = getWebtopContentReq();

			List<String> args = getParams(req);

			// The search spec is in args[1] and the attributes in args[2..6].
			String[] arg2 = makeStrings(args, 2, 5);
			result = wts.searchWebtopContent(args.get(0), args.get(1), arg2);

			reqXml = getReqXml(wts);
		} else if (method.equalsIgnoreCase("searchWebtopContentHierarchy")) {
			ITarantellaWebtopContent wts = getWebtopContentReq();

			List<String> args = getParams(req);

			String[] arg2 = makeStrings(args, 2, 5);
			// Groups start at args[7], after the five attribute slots args[2..6].
			String[] arg3 = makeStrings(args, 7, 5);
			result = wts.searchWebtopContentHierarchy(args.get(0), args.get(1), arg2, arg3);

			reqXml = getReqXml(wts);
		} else {
			handleFault(req, resp, "WebtopContent", method);
			return;
		}

		handleResult(req, resp, "WebtopContent", method, result, reqXml);
	}

	/**
	 * Passes a null delimiter, so preference items keep plain string values; the client id is
	 * null.
	 */
	public static void handleUser(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleUser(new StringBuffer(), method, getArgs(req), null, showReq, null));
	}

	/**
	 * The utility handler takes neither a delimiter nor a page context; only the args and showReq
	 * are passed.
	 */
	public static void handleUtility(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleUtility(new StringBuffer(), method, getArgs(req), showReq, null));
	}

	/**
	 * hidden is false, so handlePrint skips its searchId capture and never uses the null context.
	 */
	public static void handlePrint(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handlePrint(new StringBuffer(), method, getArgs(req), showReq, null, false, null));
	}

	/**
	 * The method name is ignored: whatever it is, args[0] becomes the new service endpoint.
	 */
	public static void handleEndPoint(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleEndPoint(new StringBuffer(), getArgs(req), showReq));
	}

	/**
	 * The method name is ignored here too; the raw call takes its namespace and method from
	 * args[0] and args[1].
	 */
	public static void handleRaw(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleRaw(new StringBuffer(), getArgs(req), showReq));
	}

	/**
	 * fragment is false, so no code fragment from startClientSideListener is added to the page.
	 */
	public static void handleEvent(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleEvent(new StringBuffer(), method, getArgs(req), showReq, null, false));
	}

	/**
	 * JSON handler for emulator sessions, structured like the static handleWebtopSession: one
	 * branch per method, each reading the args list once and passing its fields positionally.
	 * Unmatched names give 404.
	 */
	public static void handleEmulatorSession(HttpServletRequest req, HttpServletResponse resp, String method)
			throws NoJsonException, RemoteException {
		String reqXml = null;
		String result = null;
		String delimiter = null;
		if (method.equalsIgnoreCase("adminCount")) {
			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			result = emus.adminCount(args.get(0), args.get(1));

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("adminSearchEnd")) {
			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			result = emus.adminSearchEnd(args.get(0), args.get(1));

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("adminSearchNext")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			result = emus.adminSearchNext(args.get(0), args.get(1), Integer.parseInt(args.get(2)));

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("adminSearchStart")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			// Attributes come from args[2..6], the result count from args[7] and the search type
			// from args[8]; the list must reach args[8].
			String[] arg2 = makeStrings(args, 2, 5);

			result = emus.adminSearchStart(args.get(0), args.get(1), arg2, Integer.parseInt(args.get(7)), args.get(8));

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("endSession")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			result = emus.endSession(args.get(0), args.get(1));

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("endSessions")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			String[] arg2 = makeStrings(args, 1, 5);

			result = emus.endSessions(args.get(0), arg2);

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("lookupSessions")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			// Up to three session ids are read from args[1..3] and up to five attribute names from
			// args[4..8].
			String[] arg2 = makeStrings(args, 1, 3);
			String[] arg3 = makeStrings(args, 4, 5);

			result = emus.lookupSessions(args.get(0), arg2, arg3);

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("resumeSession")) {
			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			result = emus.resumeSession(args.get(0), args.get(1));

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("resumeSessionInPlace")) {
			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			result = emus.resumeSessionInPlace(args.get(0), args.get(1), args.get(2));

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("search")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			String[] arg2 = makeStrings(args, 2, 5);
			result = emus.search(args.get(0), args.get(1), arg2);

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("startSession")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			// Options are key/value pairs from args[2..11], up to five, as plain strings because
			// delimiter is null.
			Item[] arg3 = makeItems(args, 2, 5, delimiter);
			result = emus.startSession(args.get(0), args.get(1), arg3);

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("startSessionInPlace")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			// The launcher id is in args[2], so option pairs start one slot later than in
			// startSession, at args[3].
			Item[] arg4 = makeItems(args, 3, 5, delimiter);
			result = emus.startSessionInPlace(args.get(0), args.get(1), args.get(2), arg4);

			reqXml = getReqXml(emus);

		} else if (method.equalsIgnoreCase("suspendSession")) {

			ITarantellaEmulatorSession emus = getEmulatorSessionReq();

			List<String> args = getParams(req);

			makeItems(args, 3, 5, delimiter);

			result = emus.suspendSession(args.get(0), args.get(1));
			reqXml = getReqXml(emus);

		} else {
			handleFault(req, resp, "EmulatorSession", method);
			return;
		}

		handleResult(req, resp, "EmulatorSession", method, result, reqXml);

	}

	/**
	 * With a null delimiter and hidden false, datastore item values stay plain strings and no
	 * searchId is stored.
	 */
	public static void handleDatastore(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleDatastore(new StringBuffer(), method, getArgs(req), null, showReq, null, false, null));
	}

	/**
	 * Admin wrapper with a null delimiter and client id; only runCommand is handled by the
	 * instance method.
	 */
	public static void handleAdmin(HttpServletRequest req, HttpServletResponse resp, String method)
			throws IOException, NoJsonException {
		writeHtml(resp, new VlxOSGDBridge().handleAdmin(new StringBuffer(), method, getArgs(req), null, showReq, null));
	}

	/**
	 * Get a named parameter from Tomcat, converting it from ISO-8859-1 to UTF-8
	 */
	public String getParam(HttpServletRequest req, String name) {
		String result = req.getParameter(name);

		if (result != null) {
			try {
				// Re-encodes the container's decoded text back to ISO-8859-1 bytes and decodes
				// those as UTF-8; this restores UTF-8 input only when the container decoded it as
				// ISO-8859-1 in the first place.
				result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Shouldn't ever happen, but if it does just carry on with
				// the original
			}
		}

		// Unescaping first and escaping afterwards means already-escaped input is not escaped
		// twice: "a&amp;b" and "a&b" both come out as "a&amp;b". A missing parameter passes
		// through both calls as null.
		return htmlEscape(htmlUnescape(result));
	}

	/**
	 * Unescape the array passed, one item at a time. Returns the unescaped
	 * copy.
	 */
	public String[] htmlUnescape(String[] a) {
		// Returns a new array of the same length and leaves the argument unchanged; null elements
		// stay null.
		String[] result = new String[a.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = htmlUnescape(a[i]);
		}
		return result;
	}

	/**
	 * Wrap the result text in pre tags
	 */
	String htmlEncode(String s) {
		// The text is escaped before wrapping, so any markup inside the XML shows as text within
		// the pre block.
		StringBuffer result = new StringBuffer(htmlEscape(s));
		result.insert(0, "<pre>");
		result.append("</pre>");
		return result.toString();
	}

	/**
	 * Used by most access methods Takes as input the request and response XML and
	 * prints them in pre tags.
	 */
	StringBuffer handleResponse(StringBuffer result, String reqXml, String resp) {
		// Appends the request and response sections after the handler's input echo. The reply is
		// parsed once with ResponseParser; each status line reads OK when parse returned non-null
		// and FAILED otherwise, and then the raw reply is shown escaped.
		result.append("<h3>Request XML</h3>");
		result.append(htmlEncode(reqXml));
		IResponse response = new ResponseParser().parse(resp);
		result.append("<h3>Response XML</h3>");
		result.append("<STRONG><EM>Parses (ResponseParser): </EM>");
		if (response != null) {
			result.append("OK</STRONG><BR>");
		} else {
			result.append("FAILED</STRONG><BR>");
		}
		result.append("<STRONG><EM>Parses (GeneralParser): </EM>");
		if (response != null) {
			result.append("OK</STRONG><BR>");
		} else {
			result.append("FAILED</STRONG><BR>");
		}
		result.append(htmlEncode(resp));
		return result;
	}

	/**
	 * Used to display a SOAP fault
	 */
	StringBuffer handleFault(StringBuffer result, RemoteException e) {
		// Renders a RemoteException as a two-column table; on this path the request XML is shown
		// as unavailable.
		result.append("<h3>Request XML</h3>");
		result.append("Unavailable");
		String code = "";
		String string = "";
		Vector details = null;
		// A TTAException supplies its own fault code, string and detail list; any other
		// RemoteException shows an empty code, its message and zero details.
		if (e instanceof TTAException) {
			code = ((TTAException) e).getFaultCode();
			string = ((TTAException) e).getFaultString();
			details = ((TTAException) e).getFaultDetails();
		} else {
			string = e.getMessage();
			details = new Vector();
		}
		String htmlSafeCode = htmlEscape(code);
		String htmlSafeString = htmlEscape(string);
		result.append("<h3>Fault Reported</h3>" + "<table cols=2 border=2><tr><td valign=top>Code:</td><td valign=top>");
		result.append(htmlSafeCode);
		result.append("</td></tr><tr><td valign=top>String:</td><td valign=top>");
		result.append(htmlSafeString);
		// The count row comes before the detail rows, which follow with one row per entry.
		int cdetails = details.size();
		result.append("</td></tr><tr><td valign=top>Details(count):</td><td valign=top>");
		result.append(Integer.toString(cdetails));
		result.append("</td></tr>");
		for (int n = 0; n < cdetails; n++) {
			result.append("<tr><td valign=top>&nbsp;</td><td valign=top>");
			try {
				// Each detail is cast to String and shown escaped in a pre block; an index error
				// while reading is swallowed, leaving that row's cell empty.
				String detail = (String) details.elementAt(n);
				result.append(htmlEncode(detail));
			} catch (ArrayIndexOutOfBoundsException e2) {
			}
			result.append("</td></tr>");
		}
		result.append("</table>");
		return result;
	}

	/*
	 * -------------------- Utility functions for use with the API
	 */

	/**
	 * Does a nice printout of an object which contains either a String or String[]
	 */
	String printValue(Object v) {
		// Formats an item value: null gives "", a String stays as it is, and a String[] is joined
		// with ", ", so {"a","b","c"} gives "a, b, c" and an empty array gives "".
		String result = "";
		if (v == null) {
			result = "";
		} else if (v instanceof String) {
			result = (String) v;
		} else if (v instanceof String[]) {
			String[] sa = (String[]) v;
			StringBuffer sb = new StringBuffer();
			// Appends every element but the last with a trailing separator and then the last one
			// alone, so no separator is left at the end.
			for (int i = 0; i < sa.length - 1; i++) {
				sb.append(sa[i]);
				sb.append(", ");
			}
			if (sa.length > 0) {
				sb.append(sa[sa.length - 1]);
			}
			result = sb.toString();
		} else {
			result = "Unknown value type";
		}
		return result;
	}

	/**
	 * Accepts a delimiter only when it is exactly one character: "," is returned, while ",;", ""
	 * and null all give null, which makes makeItems keep values as plain strings.
	 */
	String getDelimiter(String s) {
		if (s != null && s.length() == 1) {
			return s;
		}
		return null;
	}

	/**
	 * Creates an Item array from a list of strings
	 *
	 * @param args
	 *            the list of strings
	 * @param start
	 *            the position in the list to start from
	 * @param max
	 *            the maximum number of tokens to process
	 * @param delimiter
	 *            if this is not null, then the value for each item is a delimited
	 *            vector. This is turned into a string[] in the item.
	 */
	Item[] makeItems(String args[], int start, int max, String delimiter) {
		// Indexes the array directly and relies on the caller passing arrays padded by getArgs,
		// whose "" entries end the count. For example, start 2 and max 10 reads keys at args[2],
		// args[4] up to args[20], each with its value one slot later.
		Item[] items = null;
		int i2 = 0;

		for (int i = 0; i < max;) {
			if (args[start + 2 * i].length() <= 0) {
				break;
			}
			i2++;
			i++;
		}
		items = new Item[i2];
		for (int i2a = 0; i2a < i2; i2a++) {
			if (delimiter == null) {
				items[i2a] = new Item(args[start + 2 * i2a], args[start + 2 * i2a + 1]);
			} else {
				// We have a delimiter. Import properties in the item as though they
				// were a Vector (converted to String[]).
				items[i2a] = new Item();
				items[i2a].setKey(args[start + 2 * i2a]);
				// With a delimiter such as ";", the value "x;y" becomes the array {"x","y"} on the
				// item.
				StringTokenizer st = new StringTokenizer(args[start + 2 * i2a + 1], delimiter);
				String[] value = new String[st.countTokens()];
				int num = 0;
				while (st.hasMoreTokens()) {
					value[num++] = st.nextToken();
				}
				items[i2a].setValue(value);
			}
		}

		return items;
	}

	/**
	 * Creates a string array from a list of strings
	 *
	 * @param a
	 *            the list of strings
	 * @param start
	 *            the position in the list to start from
	 * @param max
	 *            the maximum number of tokens to process
	 */
	String[] makeStrings(String[] a, int start, int max) {
		String result[] = null;
		String s;
		int i, i2, i3;
		i2 = 0;
		for (i = 0; i < max; i++) {

			// Ends at a null or empty entry; as with makeItems, the array must extend past the
			// last slot read, which the 40-entry padding provides.
			s = a[start + i];
			if (s == null || s.length() <= 0)
				break;
			i2++;
		}
		result = new String[i2];
		// Now get the parameters..
		for (i3 = 0; i3 < i2; i3++) {
			result[i3] = a[start + i3];
		}
		return result;
	}

	/**
	 * Creates an Object array from a list of strings
	 *
	 * @param args
	 *            the list of strings
	 * @param start
	 *            the position in the list to start from
	 * @param max
	 *            the maximum number of tokens to process
	 */
	Object[] makeObjects(String args[], int start, int max) {
		// Copies consecutive non-empty strings as Objects; handleUtility uses it for up to five
		// batch parameters. Entries must be non-null, since length is called on each entry read.
		Object[] objects = null;
		int i2 = 0;

		for (int i = 0; i < max;) {
			if (args[start + i].length() > 0) {
				i2++;
			} else {
				break;
			}
			i++;
		}
		objects = new Object[i2];
		for (int i2a = 0; i2a < i2; i2a++) {
			objects[i2a] = args[start + i2a];
		}

		return objects;
	}

	/*
	 * The handlers for the different APIs
	 */
	StringBuffer handleDatastore(StringBuffer resp, String method, String[] args, String delimiter, boolean showReq,
			String clientId, boolean hidden, PageContext context) throws RemoteException {
		String res = "";
		ITarantellaDatastore svc = ServiceLocatorHolder.getLocator().getDatastore();
		// Tags the request with clientId and sets recording from the showReq parameter, which
		// shadows the static field of the same name.
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("create")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Object Name: ");
			resp.append(args[1]);
			// The whole array is unescaped before pairing, so keys and values reach the service
			// decoded; up to ten pairs are read from args[2..21], and the page shows them escaped
			// again.
			Item[] items = makeItems(htmlUnescape(args), 2, 10, delimiter);
			for (int i = 0; i < items.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(htmlEscape(items[i].getKey()));
				resp.append("<BR>Attribute Value: ");
				resp.append(htmlEscape(printValue(items[i].getValue())));
			}
			res = svc.create(htmlUnescape(args[0]), htmlUnescape(args[1]), items);
		} else if (method.equalsIgnoreCase("delete")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Object Name: ");
			resp.append(args[1]);
			resp.append("<BR>Remove children: ");
			resp.append(args[2]);
			res = svc.delete(htmlUnescape(args[0]), htmlUnescape(args[1]), Boolean.valueOf(args[2]));
		} else if (method.equalsIgnoreCase("deleteObjects")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			// Object names come from args[1..5]; the remove-children flag is read from args[6]
			// regardless of how many names were given.
			String[] objectNames = makeStrings(args, 1, 5);
			for (int i = 0; i < objectNames.length; i++) {
				resp.append("<BR>Object: ");
				resp.append(objectNames[i]);
			}
			resp.append("<BR>Remove Children: ");
			resp.append(args[6]);
			res = svc.deleteObjects(htmlUnescape(args[0]), htmlUnescape(objectNames), Boolean.valueOf(args[6]));
		} else if (method.equalsIgnoreCase("lookup")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Object Name: ");
			resp.append(args[1]);
			String[] attributes = makeStrings(args, 2, 10);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			res = svc.lookup(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes));
		} else if (method.equalsIgnoreCase("modifyReplace")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Object Name: ");
			resp.append(args[1]);
			Item[] items = makeItems(htmlUnescape(args), 2, 5, delimiter);
			for (int i = 0; i < items.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(htmlEscape(items[i].getKey()));
				resp.append("; ");
				resp.append(htmlEscape(printValue(items[i].getValue())));
			}
			res = svc.modifyReplace(htmlUnescape(args[0]), htmlUnescape(args[1]), items);
		} else if (method.equalsIgnoreCase("modify")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Object Name: ");
			resp.append(args[1]);
			// Up to five pairs occupy args[2..11], and the mode follows in args[12].
			Item[] items = makeItems(htmlUnescape(args), 2, 5, delimiter);
			for (int i = 0; i < items.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(htmlEscape(items[i].getKey()));
				resp.append("; ");
				resp.append(htmlEscape(printValue(items[i].getValue())));
			}
			resp.append("<BR>Mode: ");
			resp.append(args[12]);
			res = svc.modify(htmlUnescape(args[0]), htmlUnescape(args[1]), items, htmlUnescape(args[12]));
		} else if (method.equalsIgnoreCase("search")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Root Name: ");
			resp.append(args[1]);
			// Attributes are in args[2..6], the search spec in args[7] and the depth in args[8].
			String attributes[] = makeStrings(args, 2, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			resp.append("<BR>Search Spec: ");
			resp.append(args[7]);
			resp.append("<BR>Search depth: ");
			resp.append(args[8]);
			res = svc.search(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes),
					htmlUnescape(args[7]), htmlUnescape(args[8]));
		} else if (method.equalsIgnoreCase("count")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Root Name: ");
			resp.append(args[1]);
			resp.append("<BR>Search Spec: ");
			resp.append(args[2]);
			resp.append("<BR>Search depth: ");
			resp.append(args[3]);
			res = svc.count(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]), htmlUnescape(args[3]));
		} else if (method.equalsIgnoreCase("rename")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Old Name: ");
			resp.append(args[1]);
			resp.append("<BR>New Name: ");
			resp.append(args[2]);
			res = svc.rename(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]));
		} else if (method.equalsIgnoreCase("searchEnd")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			res = svc.searchEnd(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("searchNext")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			resp.append("<BR>No Of Results: ");
			resp.append(args[2]);
			// The count is parsed after unescaping; non-numeric text throws NumberFormatException
			// out of this method, which handleIntern reports as a 500.
			res = svc.searchNext(htmlUnescape(args[0]), htmlUnescape(args[1]), Integer.parseInt(htmlUnescape(args[2])));
		} else if (method.equalsIgnoreCase("searchStart")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Root Name: ");
			resp.append(args[1]);
			String[] attributes = makeStrings(args, 2, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			resp.append("<BR>Search Spec: ");
			resp.append(args[7]);
			resp.append("<BR>Search depth: ");
			resp.append(args[8]);
			resp.append("<BR>No Of Results: ");
			resp.append(args[9]);
			resp.append("<BR>Search Type: ");
			resp.append(args[10]);
			res = svc.searchStart(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes),
					htmlUnescape(args[7]), htmlUnescape(args[8]), Integer.parseInt(htmlUnescape(args[9])),
					htmlUnescape(args[10]));
		}
		// When hidden is set, the reply is parsed and its first "searchId" value is stored under
		// that name in session scope; context must be non-null in that case.
		if (hidden) {
			IResponse response = new ResponseParser().parse(res);
			String searchId = response.getAttribute("searchId")[0];
			if (searchId != null) {
				context.setAttribute("searchId", searchId, PageContext.SESSION_SCOPE);
			}
		}
		// BaseRequest services supply the recorded request XML; for other implementations the page
		// shows the text "Unavailable".
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * HTML counterpart of the static emulator handler, using the same argument slots. With
	 * fragment set, the two in-place calls append the reply's code fragment; with hidden set, the
	 * searchId is stored.
	 */
	StringBuffer handleEmulatorSession(StringBuffer resp, String method, String[] args, String delimiter,
			boolean showReq, String clientId, boolean fragment, boolean hidden, PageContext context)
			throws RemoteException {
		int i = 0;
		int j = 0;
		String res = "";
		// getEmulatorSessionReq already applies the static showReq; for a BaseRequest the lines
		// below override it with the showReq parameter and set the client id.
		ITarantellaEmulatorSession svc = getEmulatorSessionReq();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("adminCount")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search spec: ");
			resp.append(args[1]);
			res = svc.adminCount(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminSearchEnd")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			res = svc.adminSearchEnd(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminSearchNext")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			resp.append("<BR>No Of Results: ");
			resp.append(args[2]);
			res = svc.adminSearchNext(htmlUnescape(args[0]), htmlUnescape(args[1]), Integer.parseInt(htmlUnescape(args[2])));
		} else if (method.equalsIgnoreCase("adminSearchStart")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Spec: ");
			resp.append(args[1]);
			String[] attributes = makeStrings(args, 2, 5);
			for (i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			resp.append("<BR>No Of Results: ");
			resp.append(args[7]);
			resp.append("<BR>Search Type: ");
			resp.append(args[8]);
			res = svc.adminSearchStart(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes),
					Integer.parseInt(htmlUnescape(args[7])), htmlUnescape(args[8]));
		} else if (method.equalsIgnoreCase("endSession")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Emulator SessionId: ");
			resp.append(args[1]);
			res = svc.endSession(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("endSessions")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] emuses = makeStrings(args, 1, 5);
			for (i = 0; i < emuses.length; i++) {
				resp.append("<BR>Emulator SessionId: ");
				resp.append(emuses[i]);
			}
			res = svc.endSessions(htmlUnescape(args[0]), htmlUnescape(emuses));
		} else if (method.equalsIgnoreCase("lookupSessions")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			// Session ids occupy args[1..3] and attributes args[4..8], matching the JSON handler's
			// layout.
			String[] emuses = makeStrings(args, 1, 3);
			for (i = 0; i < emuses.length; i++) {
				resp.append("<BR>Emulator SessionId: ");
				resp.append(emuses[i]);
			}
			String[] attributes = makeStrings(args, 4, 5);
			for (i = 0; i < attributes.length; i++) {
				resp.append("<BR>Desired Attribute: ");
				resp.append(attributes[i]);
			}
			res = svc.lookupSessions(htmlUnescape(args[0]), htmlUnescape(emuses), htmlUnescape(attributes));
		} else if (method.equalsIgnoreCase("resumeSession")) {
			i = 1;
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Emulator SessionId: ");
			resp.append(args[1]);
			res = svc.resumeSession(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("resumeSessionInPlace")) {
			i = 1;
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Emulator SessionId: ");
			resp.append(args[1]);
			resp.append("<BR>Launcher Id: ");
			resp.append(args[2]);
			res = svc.resumeSessionInPlace(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]));
			// With fragment set, the first "codefragment" value of the parsed reply is appended to
			// the page without escaping, so its markup is rendered.
			if (fragment) {
				IResponse response = new ResponseParser().parse(res);
				String fr = response.getAttribute("codefragment")[0];
				if (fr != null) {
					resp.append(fr);
				}
			}
		} else if (method.equalsIgnoreCase("search")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search spec: ");
			resp.append(args[1]);
			String[] attributes = makeStrings(args, 2, 5);
			for (i = 0; i < attributes.length; i++) {
				resp.append("<BR>Desired Attribute: ");
				resp.append(attributes[i]);
			}
			res = svc.search(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes));
		} else if (method.equalsIgnoreCase("startSession")) {
			i = 1;
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Application Name: ");
			resp.append(args[1]);
			// An unescaped copy of the whole array feeds the option pairs from args[2..11].
			Item[] params = makeItems(htmlUnescape(args), 2, 5, delimiter);
			for (i = 0; i < params.length; i++) {
				resp.append("<BR>Option Name: ");
				resp.append(htmlEscape(params[i].getKey()));
				resp.append("<BR>Option Value: ");
				resp.append(htmlEscape(printValue(params[i].getValue())));
			}
			res = svc.startSession(htmlUnescape(args[0]), htmlUnescape(args[1]), params);
		} else if (method.equalsIgnoreCase("startSessionInPlace")) {
			i = 1;
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Application Name: ");
			resp.append(args[1]);
			resp.append("<BR>LauncherId: ");
			resp.append(args[2]);
			// Option pairs start at args[3] because args[2] holds the launcher id.
			Item[] params = makeItems(htmlUnescape(args), 3, 5, delimiter);
			for (i = 0; i < params.length; i++) {
				resp.append("<BR>Option Name: ");
				resp.append(htmlEscape(params[i].getKey()));
				resp.append("<BR>Option Value: ");
				resp.append(htmlEscape(printValue(params[i].getValue())));
			}
			res = svc.startSessionInPlace(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]), params);
			if (fragment) {
				IResponse response = new ResponseParser().parse(res);
				String fr = response.getAttribute("codefragment")[0];
				if (fr != null) {
					resp.append(fr);
				}
			}
		} else if (method.equalsIgnoreCase("suspendSession")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Emulator SessionId: ");
			resp.append(args[1]);
			res = svc.suspendSession(htmlUnescape(args[0]), htmlUnescape(args[1]));
		}
		// Same searchId capture as in handleDatastore; context must be non-null when hidden is
		// true.
		if (hidden) {
			IResponse response = new ResponseParser().parse(res);
			String searchId = response.getAttribute("searchId")[0];
			if (searchId != null) {
				context.setAttribute("searchId", searchId, PageContext.SESSION_SCOPE);
			}
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * HTML handler for the event service. Each branch echoes its fields and calls the matching
	 * ITarantellaEvent method with unescaped values, then the request XML and reply go to
	 * handleResponse. Unmatched methods make no call.
	 */
	StringBuffer handleEvent(StringBuffer resp, String method, String[] args, boolean showReq, String clientId,
			boolean fragment) throws RemoteException {
		String res = "";
		ITarantellaEvent svc = ServiceLocatorHolder.getLocator().getEvent();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("adminDeregisterAllEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>SessionId: ");
			resp.append(args[1]);
			res = svc.adminDeregisterAllEventListeners(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminDeregisterEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>SessionId: ");
			resp.append(args[1]);
			// Listener ids come from args[2..6]; the admin variants put a session id in args[1]
			// first, so their lists start one slot later than in deregisterEventListeners.
			String[] listenerIds = makeStrings(args, 2, 5);
			for (int i = 0; i < listenerIds.length; i++) {
				resp.append("<BR>Event ListenerId: ");
				resp.append(listenerIds[i]);
			}
			res = svc.adminDeregisterEventListeners(htmlUnescape(args[0]), htmlUnescape(args[1]),
					htmlUnescape(listenerIds));
		} else if (method.equalsIgnoreCase("adminDeregisterNamedEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>SessionId: ");
			resp.append(args[1]);
			String[] eventNames = makeStrings(args, 2, 5);
			for (int i = 0; i < eventNames.length; i++) {
				resp.append("<BR>Event Name: ");
				resp.append(eventNames[i]);
			}
			res = svc.adminDeregisterNamedEventListeners(htmlUnescape(args[0]), htmlUnescape(args[1]),
					htmlUnescape(eventNames));
		} else if (method.equalsIgnoreCase("adminFireEvent")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Event name: ");
			resp.append(args[1]);
			resp.append("<BR>Event data: ");
			resp.append(args[2]);
			resp.append("<BR>Search spec: ");
			resp.append(args[3]);
			res = svc.adminFireEvent(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]));
		} else if (method.equalsIgnoreCase("adminListEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>SessionId: ");
			resp.append(args[1]);
			res = svc.adminListEventListeners(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminBroadcastClientSideMessage")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Handler URL: ");
			resp.append(args[1]);
			resp.append("<BR>Target: ");
			resp.append(args[2]);
			resp.append("<BR>Data: ");
			resp.append(args[3]);
			resp.append("<BR>SearchSpec: ");
			resp.append(args[4]);
			res = svc.adminBroadcastClientSideMessage(htmlUnescape(args[0]), htmlUnescape(args[1]),
					htmlUnescape(args[2]), htmlUnescape(args[3]), htmlUnescape(args[4]));
		} else if (method.equalsIgnoreCase("adminSendClientSideMessage")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>SessionId: ");
			resp.append(args[1]);
			resp.append("<BR>Handler URL: ");
			resp.append(args[2]);
			resp.append("<BR>Target: ");
			resp.append(args[3]);
			resp.append("<BR>ListenerId: ");
			resp.append(args[4]);
			resp.append("<BR>Data: ");
			resp.append(args[5]);
			res = svc.adminSendClientSideMessage(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), htmlUnescape(args[4]), htmlUnescape(args[5]));
		} else if (method.equalsIgnoreCase("adminSendServerSideMessage")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Handler URL: ");
			resp.append(args[1]);
			resp.append("<BR>Method: ");
			resp.append(args[2]);
			resp.append("<BR>Connection type: ");
			resp.append(args[3]);
			resp.append("<BR>Data: ");
			resp.append(args[4]);
			resp.append("<BR>SearchSpec: ");
			resp.append(args[5]);
			res = svc.adminSendServerSideMessage(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), htmlUnescape(args[4]), htmlUnescape(args[5]));
		} else if (method.equalsIgnoreCase("deregisterAllEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			res = svc.deregisterAllEventListeners(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("deregisterEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] listenerIds = makeStrings(args, 1, 5);
			for (int i = 0; i < listenerIds.length; i++) {
				resp.append("<BR>Event ListenerId: ");
				resp.append(listenerIds[i]);
			}
			res = svc.deregisterEventListeners(htmlUnescape(args[0]), htmlUnescape(listenerIds));
		} else if (method.equalsIgnoreCase("deregisterNamedEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] eventNames = makeStrings(args, 1, 5);
			for (int i = 0; i < eventNames.length; i++) {
				resp.append("<BR>Event Name: ");
				resp.append(eventNames[i]);
			}
			res = svc.deregisterNamedEventListeners(htmlUnescape(args[0]), htmlUnescape(eventNames));
		} else if (method.equalsIgnoreCase("fireEvent")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Event name: ");
			resp.append(args[1]);
			resp.append("<BR>Event data: ");
			resp.append(args[2]);
			res = svc.fireEvent(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]));
		} else if (method.equalsIgnoreCase("listEventListeners")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			res = svc.listEventListeners(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("registerClientSideEventListener")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Event name: ");
			resp.append(args[1]);
			resp.append("<BR>Handler URL: ");
			resp.append(args[2]);
			resp.append("<BR>Target: ");
			resp.append(args[3]);
			resp.append("<BR>ListenerId: ");
			resp.append(args[4]);
			res = svc.registerClientSideEventListener(htmlUnescape(args[0]), htmlUnescape(args[1]),
					htmlUnescape(args[2]), htmlUnescape(args[3]), htmlUnescape(args[4]));
		} else if (method.equalsIgnoreCase("registerServerSideEventListener")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Event name: ");
			resp.append(args[1]);
			resp.append("<BR>Handler URL: ");
			resp.append(args[2]);
			resp.append("<BR>Method: ");
			resp.append(args[3]);
			resp.append("<BR>Connection type: ");
			resp.append(args[4]);
			res = svc.registerServerSideEventListener(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), htmlUnescape(args[4]));
		} else if (method.equalsIgnoreCase("registerTCCEventListener")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Event name: ");
			resp.append(args[1]);
			res = svc.registerTCCEventListener(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("sendClientSideMessage")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Handler URL: ");
			resp.append(args[1]);
			resp.append("<BR>Target: ");
			resp.append(args[2]);
			resp.append("<BR>ListenerId: ");
			resp.append(args[3]);
			resp.append("<BR>Data: ");
			resp.append(args[4]);
			res = svc.sendClientSideMessage(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), htmlUnescape(args[4]));
		} else if (method.equalsIgnoreCase("sendServerSideMessage")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Handler URL: ");
			resp.append(args[1]);
			resp.append("<BR>Method: ");
			resp.append(args[2]);
			resp.append("<BR>Connection type: ");
			resp.append(args[3]);
			resp.append("<BR>Data: ");
			resp.append(args[4]);
			res = svc.sendServerSideMessage(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), htmlUnescape(args[4]));
		} else if (method.equalsIgnoreCase("startClientSideListener")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>ListenerId: ");
			resp.append(args[1]);
			res = svc.startClientSideListener(htmlUnescape(args[0]), htmlUnescape(args[1]));
			// With fragment set, the listener start reply's first code fragment is appended to the
			// page unescaped.
			if (fragment) {
				IResponse response = new ResponseParser().parse(res);
				String fr = response.getAttribute("codefragment")[0];
				if (fr != null) {
					resp.append(fr);
				}
			}
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * HTML handler for print jobs. Admin search slots match handleEmulatorSession, and job names
	 * occupy args[1..5].
	 */
	StringBuffer handlePrint(StringBuffer resp, String method, String[] args, boolean showReq, String clientId,
			boolean hidden, PageContext context) throws RemoteException {
		String res = "";
		ITarantellaPrint svc = ServiceLocatorHolder.getLocator().getPrint();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("adminCount")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search spec: ");
			resp.append(args[1]);
			res = svc.adminCount(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminSearchEnd")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			res = svc.adminSearchEnd(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminSearchNext")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			resp.append("<BR>No Of Results: ");
			resp.append(args[2]);
			res = svc.adminSearchNext(htmlUnescape(args[0]), htmlUnescape(args[1]), Integer.parseInt(htmlUnescape(args[2])));
		} else if (method.equalsIgnoreCase("adminSearchStart")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Spec: ");
			resp.append(args[1]);
			String attributes[] = makeStrings(args, 2, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			resp.append("<BR>No Of Results: ");
			resp.append(args[7]);
			resp.append("<BR>Search Type: ");
			resp.append(args[8]);
			res = svc.adminSearchStart(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes),
					Integer.parseInt(htmlUnescape(args[7])), htmlUnescape(args[8]));
		} else if (method.equalsIgnoreCase("countjobs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			res = svc.countJobs(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("cancelalljobs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			res = svc.cancelAllJobs(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("canceljobs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] jobs = makeStrings(args, 1, 5);
			for (int i = 0; i < jobs.length; i++) {
				resp.append("<BR>Job Name: ");
				resp.append(jobs[i]);
			}
			res = svc.cancelJobs(htmlUnescape(args[0]), htmlUnescape(jobs));
		} else if (method.equalsIgnoreCase("lookupjobs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] jobs = makeStrings(args, 1, 5);
			for (int i = 0; i < jobs.length; i++) {
				resp.append("<BR>Job Name: ");
				resp.append(jobs[i]);
			}
			// Attributes are read from args[6..10], after the five job-name slots, even when fewer
			// jobs are named.
			String[] attributes = makeStrings(args, 6, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attributes: ");
				resp.append(attributes[i]);
			}
			res = svc.lookupJobs(htmlUnescape(args[0]), htmlUnescape(jobs), htmlUnescape(attributes));
		} else if (method.equalsIgnoreCase("printalljobs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			res = svc.printAllJobs(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("printjobs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] jobs = makeStrings(args, 1, 5);
			for (int i = 0; i < jobs.length; i++) {
				resp.append("<BR>Job Name: ");
				resp.append(jobs[i]);
			}
			res = svc.printJobs(htmlUnescape(args[0]), htmlUnescape(jobs));
		} else if (method.equalsIgnoreCase("search")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search spec: ");
			resp.append(args[1]);
			String[] attributes = makeStrings(args, 2, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attributes: ");
				resp.append(attributes[i]);
			}
			res = svc.search(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes));
		}
		// Same searchId capture as in handleDatastore.
		if (hidden) {
			IResponse response = new ResponseParser().parse(res);
			String searchId = response.getAttribute("searchId")[0];
			if (searchId != null) {
				context.setAttribute("searchId", searchId, PageContext.SESSION_SCOPE);
			}
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * Sends an arbitrary call: args[0] is the namespace, args[1] the method and args[2] onward the
	 * typed parameters, which are collected into a Vector for doRawRequest. A
	 * NumberFormatException is rethrown as RemoteException, the only checked exception this method
	 * declares.
	 */
	StringBuffer handleRaw(StringBuffer resp, String args[], boolean showReq) throws RemoteException {
		String res = "";
		// Builds its own BaseRequest on the held locator, cast to ServiceLocator, instead of using
		// a typed service interface.
		BaseRequest base = new BaseRequest((ServiceLocator) ServiceLocatorHolder.getLocator());
		Vector v = new Vector();
		char name;
		base.setRecordRequest(showReq);
		resp.append("<BR>Namespace: ");
		resp.append(args[0]);
		resp.append("<BR>Method: ");
		resp.append(args[1]);
		try {
			for (int i = 2; i < args.length; i++) {
				// Parameters end at the first null entry or at an entry of two characters or
				// fewer, so the "" padding from getArgs stops the loop; an entry such as "ab" also
				// ends it.
				if (args[i] == null || args[i].length() <= 2) {
					break;
				}
				resp.append("<BR>Parameter: ");
				// Parameters are typed by prefix: 'b:' boolean, 'n:' int, 'i:' an
				// item whose value is the next entry, anything else a string.
				// A two-letter prefix 'xy:' collects the following entries with
				// the same second letter into an array: items if x is 'i',
				// strings otherwise.
				switch (args[i].indexOf(':')) {
				// One-letter prefix: "b:true" adds a Boolean, "n:42" adds the Integer 42, and
				// "s:hi" adds the string "hi".
				case 1:
					String params = args[i].substring(2);
					resp.append(params);
					switch (args[i].charAt(0)) {
					case 'b':
						// new Boolean(String) is true only for "true" ignoring case, so "b:yes"
						// adds false.
						v.addElement(new Boolean(params));
						break;
					case 'i':
						// The next entry supplies the value with its first two characters dropped,
						// whatever they are: "i:color" followed by "v:red" gives
						// Item("color","red"), and the loop continues after the value entry.
						v.addElement(new Item(params, args[++i].substring(2)));
						break;
					case 'n':
						// "n:abc" throws NumberFormatException, caught below.
						v.addElement(new Integer(params));
						break;
					default:
						v.addElement(params);
					}
					;
					break;
				// Two-letter prefix: "sa:red", "sa:blue", "n:3" gives String[]{"red","blue"} and
				// then Integer 3. Only the second letter is compared, so "xa:green" after "sa:red"
				// would join the same array.
				case 2:
					Vector sv = new Vector();
					name = args[i].charAt(1);
					String param1 = args[i].substring(3);
					switch (args[i].charAt(0)) {
					case 'i':
						// Item arrays take keys and values from alternating entries, each stripped
						// of three characters: "ia:k1", "ia:v1", "ia:k2", "ia:v2" gives {k1=v1,
						// k2=v2}.
						sv.addElement(new Item(param1, args[++i].substring(3)));
						while (true) {
							// A following key entry joins only when it exists, is longer than two
							// characters and has the same second letter; the value entry after it
							// is taken without that check.
							if (i + 1 < args.length && args[i + 1] != null && args[i + 1].length() > 2 && args[i + 1].charAt(1) == name) {
								++i;
								sv.addElement(new Item(args[i].substring(3), args[i + 1].substring(3)));
								++i;
							} else {
								break;
							}
						}
						Item[] params2 = new Item[sv.size()];
						for (int j = 0; j < sv.size(); j++) {
							params2[j] = (Item) sv.elementAt(j);
							resp.append("{");
							resp.append(params2[j].getKey());
							resp.append(", ");
							resp.append(params2[j].getValue());
							resp.append("} ");
						}
						v.addElement(params2);
						break;
					default:
						sv.addElement(param1);
						while (true) {
							if (i + 1 < args.length && args[i + 1] != null && args[i + 1].length() > 2 && args[i + 1].charAt(1) == name) {
								++i;
								sv.addElement(args[i].substring(3));
							} else {
								break;
							}
						}
						String[] params1 = new String[sv.size()];
						for (int j = 0; j < sv.size(); j++) {
							resp.append("{");
							params1[j] = (String) sv.elementAt(j);
							resp.append(params1[j]);
							resp.append("} ");
						}
						v.addElement(params1);
					}
					break;
				// No colon, or a colon at index 0 or beyond 2, sends the whole entry as a string
				// with its prefix: "hello" and "abc:x" are passed unchanged.
				default:
					resp.append(args[i]);
					v.addElement(args[i]);
					break;
				}
			}
			// The Vector's elements become the call's parameters in the order they were added.
			res = base.doRawRequest(args[0], args[1], v);
		} catch (NumberFormatException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		String reqXml = null;
		if (base instanceof BaseRequest) {
			reqXml = base.getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * Replaces the locator in ServiceLocatorHolder with one built from args[0]. Every handler here
	 * fetches its service from the holder at call time, so later calls go through the new locator.
	 * The page only echoes the endpoint, because no service call is made.
	 */
	StringBuffer handleEndPoint(StringBuffer resp, String args[], boolean showReq) throws RemoteException {
		resp.append("<BR>EndPoint: ");
		resp.append(args[0]);
		ServiceLocatorHolder.setLocator(new ServiceLocator(args[0]));
		return resp;
	}

	/**
	 * HTML counterpart of the static handleWebtopSession, using the same argument slots; only some
	 * branches echo their inputs. With fragment set, startTCC adds a notice and the reply's code
	 * fragment. With hidden set, the session cookie and search id from the reply are stored in
	 * session scope.
	 */
	StringBuffer handleWebtopSession(StringBuffer resp, String method, String[] args, String delimiter, boolean showReq,
			String clientId, boolean fragment, boolean hidden, PageContext context) throws RemoteException {
		String res = "";
		// Fetched from the locator directly rather than through getWebtopSessionReq, so for a
		// BaseRequest the recording flag comes only from the showReq parameter set below.
		ITarantellaWebtopSession svc = ServiceLocatorHolder.getLocator().getWebtopSession();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("endSession")) {
			resp.append("<BR>Session cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Logout: ");
			resp.append(args[1]);
			res = svc.endSession(htmlUnescape(args[0]), Boolean.valueOf(args[1]));
		} else if (method.equalsIgnoreCase("endMultiViewSession")) {
			resp.append("<BR>Session cookie: ");
			resp.append(args[0]);
			res = svc.endMultiViewSession(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("lookupSession")) {
			String[] attr = makeStrings(args, 1, 5);
			res = svc.lookupSession(htmlUnescape(args[0]), htmlUnescape(attr));
		} else if (method.equalsIgnoreCase("modifySession")) {
			// Pairs come from args[1..6], with the third call argument at args[7], as in the JSON
			// handler.
			Item[] attr = makeItems(htmlUnescape(args), 1, 3, delimiter);
			res = svc.modifySession(htmlUnescape(args[0]), attr, htmlUnescape(args[7]));
		} else if (method.equalsIgnoreCase("refreshClientInfo")) {
			res = svc.refreshClientInfo(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("refreshClientInfoEx")) {
			String attr[] = makeStrings(args, 1, 5);
			res = svc.refreshClientInfoEx(htmlUnescape(args[0]), htmlUnescape(attr));
		} else if (method.equalsIgnoreCase("restart")) {
			res = svc.restart(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("setTCCConfiguration")) {
			res = svc.setTCCConfiguration(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), htmlUnescape(args[4]));
		} else if (method.equalsIgnoreCase("setTCCConfigurationOverrides")) {
			Item[] attr = makeItems(htmlUnescape(args), 5, 5, delimiter);
			res = svc.setTCCConfigurationOverrides(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), htmlUnescape(args[4]), attr);
		} else if (method.equalsIgnoreCase("startTCC")) {
			res = svc.startTCC(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]));
			// The notice and the first code fragment are appended unescaped, so the fragment's
			// markup is rendered in this page.
			if (fragment) {
				IResponse response = new ResponseParser().parse(res);
				resp.append("<P><STRONG>This window contains the plug-in.<BR>" + "DO NOT CLOSE IF YOU WANT TO USE IT.</STRONG>");
				String fr = response.getAttribute("codefragment")[0];
				if (fr != null) {
					resp.append(fr);
				}
			}
		} else if (method.equalsIgnoreCase("createView")) {
			res = svc.createView(htmlUnescape(args[0]), Boolean.valueOf(args[1]));
		} else if (method.equalsIgnoreCase("associateTCC")) {
			res = svc.associateTCC(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("authenticate")) {
			res = svc.authenticate(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]));
		} else if (method.equalsIgnoreCase("authenticateExt")) {
			// Identification pairs occupy args[4..9] and substitution pairs args[10..15], three
			// each.
			Item[] identification = makeItems(htmlUnescape(args), 4, 3, delimiter);
			Item[] substitution = makeItems(htmlUnescape(args), 10, 3, delimiter);
			res = svc.authenticateExt(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]), identification, substitution);
		} else if (method.equalsIgnoreCase("getSessionCookie")) {
			resp.append("<BR>Session Token: ");
			resp.append(args[0]);
			res = svc.getSessionCookie(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("getSessionToken")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			res = svc.getSessionToken(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("adminSearchSession")) {
			String attr[] = makeStrings(args, 2, 6);
			res = svc.adminSearchSession(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attr));
		} else if (method.equalsIgnoreCase("adminCount")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search spec: ");
			resp.append(args[1]);
			res = svc.adminCount(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminSearchEnd")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			res = svc.adminSearchEnd(htmlUnescape(args[0]), htmlUnescape(args[1]));
		} else if (method.equalsIgnoreCase("adminSearchNext")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			resp.append("<BR>No Of Results: ");
			resp.append(args[2]);
			res = svc.adminSearchNext(htmlUnescape(args[0]), htmlUnescape(args[1]), Integer.parseInt(htmlUnescape(args[2])));
		} else if (method.equalsIgnoreCase("adminSearchStart")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Spec: ");
			resp.append(args[1]);
			String[] attributes = makeStrings(args, 2, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			resp.append("<BR>No Of Results: ");
			resp.append(args[7]);
			resp.append("<BR>Search Type: ");
			resp.append(args[8]);
			res = svc.adminSearchStart(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes),
					Integer.parseInt(htmlUnescape(args[7])), htmlUnescape(args[8]));
		} else if (method.equalsIgnoreCase("adminLookupSession")) {
			String attr[] = makeStrings(args, 2, 6);
			res = svc.adminLookupSession(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attr));
		} else if (method.equalsIgnoreCase("adminEndSession")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Webtop SessionId: ");
			resp.append(args[1]);
			resp.append("<BR>Logout: ");
			resp.append(args[2]);
			res = svc.adminEndSession(htmlUnescape(args[0]), htmlUnescape(args[1]), Boolean.valueOf(args[2]));
		} else if (method.equalsIgnoreCase("adminEndSessions")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] sessions = makeStrings(args, 1, 5);
			for (int i = 0; i < sessions.length; i++) {
				resp.append("<BR>Webtop SessionId: ");
				resp.append(sessions[i]);
			}
			resp.append("<BR>Logout: ");
			resp.append(args[6]);
			res = svc.adminEndSessions(htmlUnescape(args[0]), htmlUnescape(sessions), Boolean.valueOf(args[6]));
		} else if (method.equalsIgnoreCase("adminGetSessionPEInfo")) {
			res = svc.adminGetSessionPEInfo(htmlUnescape(args[0]), htmlUnescape(args[1]));
		}
		if (hidden) {
			IResponse response = new ResponseParser().parse(res);
			// The first "scottasessioncookie" value is stored as "sid" and the first "searchId"
			// value as "searchId", each only when non-null.
			String sid = response.getAttribute("scottasessioncookie")[0];
			String searchId = response.getAttribute("searchId")[0];
			if (sid != null) {
				context.setAttribute("sid", sid, PageContext.SESSION_SCOPE);
			}
			if (searchId != null) {
				context.setAttribute("searchId", searchId, PageContext.SESSION_SCOPE);
			}
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * Sets the session identity through the external auth service. When args[3] is non-empty,
	 * args[3] and args[4] are set on the locator as username and password under the
	 * ITarantellaExternalAuth class name before the service is fetched; an empty args[3] makes no
	 * credential call.
	 */
	StringBuffer handleExternalAuth(StringBuffer resp, String method, String[] args, boolean showReq, String clientId,
			boolean hidden, PageContext context) throws RemoteException {
		String res = "";
		IServiceLocator loc = ServiceLocatorHolder.getLocator();
		if (args[3].length() > 0) {
			loc.setUsername(ITarantellaExternalAuth.class.getName(), htmlUnescape(args[3]));
			loc.setPassword(ITarantellaExternalAuth.class.getName(), htmlUnescape(args[4]));
		}
		ITarantellaExternalAuth svc = loc.getExternalAuth();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("setSessionIdentity")) {
			resp.append("<BR>Username: ");
			resp.append(args[0]);
			resp.append("<BR>ClientId: ");
			resp.append(args[1]);
			resp.append("<BR>Locale: ");
			resp.append(args[2]);
			resp.append("<BR>Proxy User: ");
			resp.append(args[3]);
			resp.append("<BR>Proxy Cred: ");
			resp.append(args[4]);
			// Only args[0..2] reach the service; args[3] and args[4] are shown on the page but are
			// used only for the locator credentials.
			res = svc.setSessionIdentity(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]));
		}
		// With hidden set, the reply's first session cookie value is stored as "sid" in session
		// scope.
		if (hidden) {
			String sid = new ResponseParser().parse(res).getAttribute("scottasessioncookie")[0];
			if (sid != null) {
				context.setAttribute("sid", sid, PageContext.SESSION_SCOPE);
			}
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * HTML view of the three webtop content calls, using the same slots as the static
	 * handleWebtopContent. Lookups read object names from args[1..5] and attributes from
	 * args[6..10]. Searches read the spec from args[1], attributes from args[2..6] and groups from
	 * args[7..11].
	 */
	StringBuffer handleWebtop(StringBuffer resp, String method, String[] args, boolean showReq, String clientId)
			throws RemoteException {
		String res = "";
		ITarantellaWebtopContent svc = ServiceLocatorHolder.getLocator().getWebtopContent();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("lookupWebtopItems")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] object_name = makeStrings(args, 1, 5);
			for (int i = 0; i < object_name.length; i++) {
				resp.append("<BR>Object name: ");
				resp.append(object_name[i]);
			}
			String[] attributes = makeStrings(args, 6, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			res = svc.lookupWebtopItems(htmlUnescape(args[0]), htmlUnescape(object_name), htmlUnescape(attributes));
		} else if (method.equalsIgnoreCase("searchWebtopContent")) {
			resp.append("<BR>Admin Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Searchspec: ");
			resp.append(args[1]);
			String[] props = makeStrings(args, 2, 5);
			for (int i = 0; i < props.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(props[i]);
			}
			res = svc.searchWebtopContent(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(props));
		} else if (method.equalsIgnoreCase("searchWebtopContentHierarchy")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Searchspec: ");
			resp.append(args[1]);
			String[] props = makeStrings(args, 2, 5);
			for (int i = 0; i < props.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(props[i]);
			}
			String[] groups = makeStrings(args, 7, 5);
			for (int i = 0; i < groups.length; i++) {
				resp.append("<BR>Group: ");
				resp.append(groups[i]);
			}
			res = svc.searchWebtopContentHierarchy(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(props),
					htmlUnescape(groups));
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * Runs an administrative command: args[1] and args[2] hold the command and sub-command, and up
	 * to fourteen parameters follow in args[3..16]; only runCommand is handled.
	 */
	StringBuffer handleAdmin(StringBuffer resp, String method, String[] args, String delimiter, boolean showReq,
			String clientId) throws RemoteException {
		String res = "";
		ITarantellaAdmin svc = ServiceLocatorHolder.getLocator().getAdmin();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("runCommand")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Command: ");
			resp.append(args[1]);
			resp.append("<BR>Sub-command: ");
			resp.append(args[2]);
			// Parameters stop at the first empty slot, so an empty args[5] drops everything after
			// it.
			String[] parms = makeStrings(args, 3, 14);
			for (int i = 0; i < parms.length; i++) {
				resp.append("<BR>Parameter: ");
				resp.append(parms[i]);
			}
			res = svc.runCommand(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(parms));
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * HTML handler for the utility service, covering keep-alives, batched requests, pass cache
	 * migration and an admin search sequence.
	 */
	StringBuffer handleUtility(StringBuffer resp, String method, String[] args, boolean showReq, String clientId)
			throws RemoteException {
		String res = "";
		ITarantellaUtility svc = ServiceLocatorHolder.getLocator().getUtility();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("sendKeepAlive")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			res = svc.sendKeepAlive(htmlUnescape(args[0]));
		} else if (method.equalsIgnoreCase("sendBatchRequest")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			// See how many requests there are (at most 2)
			int n = 1;
			// A second request exists only when its method name in args[9] is non-empty.
			if (args[9].length() > 0) {
				n++;
			}
			RequestObject requests[] = new RequestObject[n];
			for (int i = 0; i < n; i++) {
				RequestObject o = new RequestObject();
				// Each request occupies eight slots from 8*i+1: method, URN, abort flag and five
				// parameters. For i = 1 that is method args[9], URN args[10], abort args[11] and
				// parameters args[12..16].
				o.setMethodName(htmlUnescape(args[8 * i + 1]));
				o.setUrnName(htmlUnescape(args[8 * i + 2]));
				o.setAbortRequest(Boolean.valueOf(args[8 * i + 3]));
				// At most 5 parameters
				Object[] objects = makeObjects(htmlUnescape(args), 8 * i + 4, 5);
				o.setParameters(objects);
				requests[i] = o;
				resp.append("<BR>Method Name: ");
				resp.append(htmlEscape(o.getMethodName()));
				resp.append("<BR>Urn Name: ");
				resp.append(htmlEscape(o.getUrnName()));
				resp.append("<BR>Abort request: ");
				resp.append(Boolean.toString(o.getAbortRequest()));
				for (int j = 0; j < objects.length; j++) {
					resp.append("<BR>Parameter: ");
					resp.append(htmlEscape(objects[j].toString()));
				}
			}
			// Each response's XML is joined after a "<BR>Response: <BR>" marker into one string,
			// which handleResponse then parses and displays as the reply.
			ResponseObject[] responses = svc.sendBatchRequest(htmlUnescape(args[0]), requests);
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < responses.length; i++) {
				result.append("<BR>Response: <BR>");
				result.append(responses[i].getXML());
			}
			res = result.toString();
		} else if (method.equalsIgnoreCase("passcacheMigrate")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Replace: ");
			resp.append(args[1]);
			resp.append("<BR>With: ");
			resp.append(args[2]);
			res = svc.passcacheMigrate(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]));
		} else if (method.equalsIgnoreCase("adminSearchStart")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Root Name: ");
			resp.append(args[1]);
			String attributes[] = makeStrings(args, 2, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Attribute: ");
				resp.append(attributes[i]);
			}
			resp.append("<BR>Search Spec: ");
			resp.append(args[7]);
			resp.append("<BR>Depth: ");
			resp.append(args[8]);
			resp.append("<BR>Name Filter: ");
			resp.append(args[9]);
			resp.append("<BR>Number of Results: ");
			resp.append(args[10]);
			resp.append("<BR>Search Type: ");
			resp.append(args[11]);
			// Layout: attributes in args[2..6], spec in args[7], depth in args[8], name filter in
			// args[9], count in args[10] parsed as int, and type in args[11].
			res = svc.adminSearchStart(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(attributes),
					htmlUnescape(args[7]), htmlUnescape(args[8]), htmlUnescape(args[9]),
					Integer.parseInt(htmlUnescape(args[10])), htmlUnescape(args[11]));
		} else if (method.equalsIgnoreCase("adminSearchNext")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			resp.append("<BR>No Of Results: ");
			resp.append(args[2]);
			res = svc.adminSearchNext(htmlUnescape(args[0]), htmlUnescape(args[1]), Integer.parseInt(htmlUnescape(args[2])));
		} else if (method.equalsIgnoreCase("adminSearchEnd")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			resp.append("<BR>Search Id: ");
			resp.append(args[1]);
			res = svc.adminSearchEnd(htmlUnescape(args[0]), htmlUnescape(args[1]));
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * HTML handler for user preferences, user lookup and password entries; setPasswordEntry and
	 * getPasswordEntry echo nothing before the call.
	 */
	StringBuffer handleUser(StringBuffer resp, String method, String[] args, String delimiter, boolean showReq,
			String clientId) throws RemoteException {
		String res = "";
		ITarantellaUser svc = ServiceLocatorHolder.getLocator().getUser();
		if (svc instanceof BaseRequest) {
			((BaseRequest) svc).setReqType(clientId);
			((BaseRequest) svc).setRecordRequest(showReq);
		}
		if (method.equalsIgnoreCase("lookupPrefs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] properties = makeStrings(args, 1, 5);
			for (int i = 0; i < properties.length; i++) {
				resp.append("<BR>Desired Preference: ");
				resp.append(properties[i]);
			}
			res = svc.lookupPrefs(htmlUnescape(args[0]), htmlUnescape(properties));
		} else if (method.equalsIgnoreCase("lookupUser")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			String[] attributes = makeStrings(args, 1, 5);
			for (int i = 0; i < attributes.length; i++) {
				resp.append("<BR>Desired Attribute: ");
				resp.append(attributes[i]);
			}
			res = svc.lookupUser(htmlUnescape(args[0]), htmlUnescape(attributes));
		} else if (method.equalsIgnoreCase("modifyPrefs")) {
			resp.append("<BR>Session Cookie: ");
			resp.append(args[0]);
			// Up to five preference pairs come from args[1..10], and each is shown through the
			// item's toString, escaped.
			Item[] prefs = makeItems(htmlUnescape(args), 1, 5, delimiter);
			for (int i = 0; i < prefs.length; i++) {
				resp.append("<BR>Desired Preference: ");
				resp.append(htmlEscape(prefs[i].toString()));
			}
			res = svc.modifyPrefs(htmlUnescape(args[0]), prefs);
		} else if (method.equalsIgnoreCase("setPasswordEntry")) {
			res = svc.setPasswordEntry(htmlUnescape(args[0]), htmlUnescape(args[1]), htmlUnescape(args[2]),
					htmlUnescape(args[3]));
		} else if (method.equalsIgnoreCase("getPasswordEntry")) {
			res = svc.getPasswordEntry(htmlUnescape(args[0]), htmlUnescape(args[1]));
		}
		String reqXml = null;
		if (svc instanceof BaseRequest) {
			reqXml = ((BaseRequest) svc).getRequestXML();
		} else {
			reqXml = "Unavailable";
		}
		return handleResponse(resp, reqXml, res);
	}

	/**
	 * HTML escaping hook; encodes the characters that are special in HTML.
	 */
	public static String htmlEscape(String rawText) {
		// Null passes through as null, which getParam relies on for missing parameters.
		if (rawText == null) {
			return null;
		}
		// Sized with headroom for the longer entity forms; for example, "a<b & 'c'" becomes
		// "a&lt;b &amp; &#39;c&#39;".
		StringBuilder sb = new StringBuilder(rawText.length() + 16);
		for (int i = 0; i < rawText.length(); i++) {
			char c = rawText.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * HTML unescaping hook; reverses the encoding done by htmlEscape.
	 */
	public static String htmlUnescape(String rawText) {
		// Null passes through unchanged, as in htmlEscape.
		if (rawText == null) {
			return null;
		}
		// "&amp;" is replaced last, so a doubly escaped entity decodes only one level: "&amp;lt;"
		// becomes "&lt;", not "<". Entities other than these five, such as "&#60;", are left as
		// they are.
		return rawText.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}
}
