package com.rensaza.portal.webapi;

import static com.rensaza.portal.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BridgeTest {
	private static String admin;

	@BeforeAll
	public static void adminKey() throws Exception {
		String c = send("GET", "/vlx.guard.jsp", null, "Cookie", "vlxportalsessioncookie=" + login("alice", "wonderland"))
				.headers().firstValue("Set-Cookie").orElseThrow();
		admin = c.substring(0, c.indexOf(';'));
	}

	private static HttpResponse<String> intern(String path, String body) throws Exception {
		return send("POST", "/api/v1/portal/intern/" + path, body, "Cookie", admin);
	}

	@Test
	public void answersJsonNamespacesWithTheParsedResponse() throws Exception {
		JsonNode auth = new ObjectMapper().readTree(intern("webtopsession/authenticate", "{\"args\":[\"alice\",\"pw\",\"\",\"\"]}").body());
		assertEquals("authenticate", auth.get("method").asText());
		assertEquals("pw", auth.get("param").get(1).asText());

		JsonNode start = new ObjectMapper().readTree(intern("emulatorsession/startSession",
				"{\"args\":[\"ck\",\"o=applications/cn=Writer\",\"opt\",\"v\",\"\"]}").body());
		assertEquals("startSession", start.get("method").asText());
		assertEquals("v", start.get("param").get(2).get("item").get("value").asText());
	}

	@Test
	public void answersHtmlNamespacesWithRequestAndResponseXml() throws Exception {
		HttpResponse<String> lookup = intern("datastore/lookup", "{\"args\":[\"ck\",\"o=apps\",\"name\"]}");
		assertTrue(lookup.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		assertTrue(lookup.body().contains("<h3>Request XML</h3>") && lookup.body().contains("method=&quot;lookup&quot;"));
		assertTrue(lookup.body().contains("&lt;element&gt;name&lt;/element&gt;"), lookup.body());

		String raw = intern("raw/call", "{\"args\":[\"print\",\"countJobs\",\"s:ck\",\"n:3\"]}").body();
		assertTrue(raw.contains("namespace=&quot;print&quot; method=&quot;countJobs&quot;&gt;&lt;param&gt;ck&lt;/param&gt;&lt;param&gt;3"), raw);

		String endpoint = "http://127.0.0.1:1/sgd/test";
		intern("endpoint/set", "{\"args\":[\"" + endpoint + "\"]}");
		assertTrue(intern("utility/sendKeepAlive", "{\"args\":[\"ck\"]}").body().contains("endpoint=&quot;" + endpoint));
	}

	@Test
	public void answersNothingOnFaults() throws Exception {
		assertEquals("", intern("datastore/nosuch", "{\"args\":[\"ck\"]}").body());
		assertEquals("", intern("nosuch/lookup", "{\"args\":[\"ck\"]}").body());
		assertEquals("", intern("user/lookupUser", "not json").body());
		assertEquals("", intern("webtopsession/nosuch", "{\"args\":[\"ck\"]}").body());
	}
}
