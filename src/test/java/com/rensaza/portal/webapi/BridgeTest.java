/*
 * Tests of the bridge under /api/v1/portal/intern, whose path names a namespace and a method and
 * whose JSON body holds an args array. adminKey logs in once before all tests and fetches the
 * RENSAZA_FILTER cookie from vlx.guard.jsp, and intern sends that cookie on every call. The tests
 * expect some namespaces to answer JSON holding the parsed call, others an HTML page showing the
 * request and response XML. Unknown namespaces or methods, bad JSON and failing calls are expected
 * to give HTTP error statuses.
 */
package com.rensaza.portal.webapi;

import static com.rensaza.portal.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BridgeTest {
	private static String admin;

	@BeforeAll
	public static void adminKey() throws Exception {
		// Takes the first Set-Cookie of the guard response, expected to be the filter cookie, and
		// keeps its name=value part.
		String c = send("GET", "/vlx.guard.jsp", null, "Cookie", "vlxportalsessioncookie=" + login("alice", "wonderland"))
				.headers().firstValue("Set-Cookie").orElseThrow();
		admin = c.substring(0, c.indexOf(';'));
	}

	private static HttpResponse<String> intern(String path, String body) throws Exception {
		return send("POST", "/api/v1/portal/intern/" + path, body, "Cookie", admin);
	}

	@Test
	public void answersJsonNamespacesWithTheParsedResponse() throws Exception {
		List<String> info = new ArrayList<String>();
		// Collects the bridge logger's INFO-and-above messages during one call.
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				info.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		handler.setLevel(Level.INFO);
		Logger bridgeLog = Logger.getLogger(VlxOSGDBridge.class.getName());
		bridgeLog.addHandler(handler);
		// A non-ASCII user name checks that UTF-8 text survives the round trip through the bridge.
		JsonNode auth = new ObjectMapper().readTree(intern("webtopsession/authenticate", "{\"args\":[\"j\u00fcrgen\",\"pw\",\"\",\"\"]}").body());
		// Removed right after the call, so logging from later tests is not captured.
		bridgeLog.removeHandler(handler);
		assertEquals("authenticate", auth.get("method").asText());
		assertEquals("j\u00fcrgen", auth.get("param").get(0).asText());
		assertEquals("pw", auth.get("param").get(1).asText());
		// No logged message may contain "<request", so the request XML, which holds the password,
		// must stay out of the INFO log.
		assertTrue(info.stream().noneMatch(m -> m.contains("<request")), info.toString());

		JsonNode init = new ObjectMapper().readTree(intern("webtopsession/clientInit",
				"{\"args\":[\"ck\",\"s1\",\"s2\",\"s3\",\"s4\",\"s5\",\"k\",\"v\"]}").body());
		// Args ck, s1 to s5, k and v are expected to become the pair k/v as the item of param 1
		// and s1 to s5 as the elements of param 2, so element 4 is s5.
		assertEquals("k", init.get("param").get(1).get("item").get("key").asText());
		assertEquals("s5", init.get("param").get(2).get("element").get(4).asText());

		JsonNode start = new ObjectMapper().readTree(intern("emulatorsession/startSession",
				"{\"args\":[\"ck\",\"o=applications/cn=Writer\",\"opt\",\"v\",\"\"]}").body());
		assertEquals("startSession", start.get("method").asText());
		// For startSession the option value "v" is expected as the value of param 2's item.
		assertEquals("v", start.get("param").get(2).get("item").get("value").asText());
	}

	@Test
	public void answersHtmlNamespacesWithRequestAndResponseXml() throws Exception {
		HttpResponse<String> lookup = intern("datastore/lookup", "{\"args\":[\"ck\",\"o=apps\",\"name\"]}");
		// HTML namespaces answer text/html with the XML escaped, so quotes show as &quot; and tags
		// as &lt; and &gt;.
		assertTrue(lookup.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		assertTrue(lookup.body().contains("<h3>Request XML</h3>") && lookup.body().contains("method=&quot;lookup&quot;"));
		assertTrue(lookup.body().contains("&lt;element&gt;name&lt;/element&gt;"), lookup.body());

		// raw/call takes the namespace and method as its first two args and typed params after
		// them; the s: and n: prefixes are expected to be stripped, giving the params ck and 3.
		String raw = intern("raw/call", "{\"args\":[\"print\",\"countJobs\",\"s:ck\",\"n:3\"]}").body();
		assertTrue(raw.contains("namespace=&quot;print&quot; method=&quot;countJobs&quot;&gt;&lt;param&gt;ck&lt;/param&gt;&lt;param&gt;3"), raw);

		String endpoint = "http://127.0.0.1:1/sgd/test";
		// endpoint/set changes the address that later calls go to, and the next call's page is
		// expected to show it; port 1 has nothing listening.
		intern("endpoint/set", "{\"args\":[\"" + endpoint + "\"]}");
		assertTrue(intern("utility/sendKeepAlive", "{\"args\":[\"ck\"]}").body().contains("endpoint=&quot;" + endpoint));
	}

	@Test
	public void answersFaultsWithAnErrorStatus() throws Exception {
		// An unknown namespace or method expects 404, a body that is not JSON expects 400, and
		// endSession is expected to fail with 500.
		assertEquals(404, intern("nosuch/lookup", "{\"args\":[\"ck\"]}").statusCode());
		assertEquals(404, intern("webtopsession/nosuch", "{\"args\":[\"ck\"]}").statusCode());
		assertEquals(400, intern("user/lookupUser", "not json").statusCode());
		assertEquals(500, intern("webtopsession/endSession", "{\"args\":[\"ck\"]}").statusCode());
	}
}
