/*
 * End-to-end tests of the portal web API on TestApp. They cover passing calls to the backend over
 * the socket and the connection error reply when it is down, the session cookie on authenticate
 * and logout, and starting applications by base64 webtop name. They also cover the application id
 * mapping for local callers, the secret-guarded transaction log, the client start file and the
 * request log written to target/requestlog. Most checks read the envelope the backend received
 * through lastEnvelope, since the backend records every envelope and echoes paths it does not
 * handle.
 */
package com.rensaza.portal.webapi;

import static com.rensaza.portal.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

public class WebApiTest {
	private static final String JSON = "application/json";
	/**
	 * Base64 of the webtop name "o=applications/cn=Writer", the form in which the API takes
	 * application ids.
	 */
	private static final String WRITER = Base64.getEncoder().encodeToString("o=applications/cn=Writer".getBytes());

	@Test
	public void passesCallsToTheBackendAndAnswersConnectionErrorWhenItIsDown() throws Exception {
		// echo is not a path the backend handles, so its default case answers the uri, query and
		// body it got; the query is expected split off the uri and the UTF-8 body kept intact.
		HttpResponse<String> r = send("POST", "/api/v1/portal/echo?x=1", "{\"msg\":\"grüße\"}", "Content-Type", JSON);
		JsonObject reply = (JsonObject) Jsoner.deserialize(r.body());
		assertEquals("/rensaza/api/v1/portal/echo", reply.get("uri"));
		assertEquals("x=1", reply.get("query"));
		assertEquals("grüße", ((JsonObject) reply.get("body")).get("msg"));

		// A socket path with nothing behind it, restored in finally so later tests reach the
		// backend again.
		System.setProperty("rensaza.socket", socket + ".down");
		try {
			reply = (JsonObject) Jsoner.deserialize(send("GET", "/api/v1/portal/index", null).body());
		} finally {
			System.setProperty("rensaza.socket", socket);
		}
		// The expected connection error reply is returnCode 502 with the text CONERR.
		assertEquals("502", reply.get("returnCode"));
		assertEquals("CONERR", reply.get("returnCodeText"));
	}

	@Test
	public void setsTheSessionCookieOnAuthenticateAndExpiresItOnLogout() throws Exception {
		String cookie = login("alice", "wonderland");
		assertFalse(cookie.isEmpty());

		HttpResponse<String> bad = send("POST", "/api/v1/portal/session/authenticate",
				"{\"username\":\"alice\",\"password\":\"wrong\"}", "Content-Type", JSON);
		// A failed authenticate, which the backend answers with 401, must set no cookie at all.
		assertTrue(bad.headers().allValues("Set-Cookie").isEmpty());

		// Logout is expected to expire both cookies sent, the session cookie and VLX_CLIENT_PASS,
		// each with Max-Age=0.
		HttpResponse<String> out = send("POST", "/api/v1/portal/session/logout", null, "Cookie",
				"vlxportalsessioncookie=" + cookie + "; VLX_CLIENT_PASS=p");
		List<String> cleared = out.headers().allValues("Set-Cookie");
		assertEquals(2, cleared.size());
		assertTrue(cleared.stream().allMatch(c -> c.contains("Max-Age=0")));
	}

	@Test
	public void startsApplicationsByTheirWebtopName() throws Exception {
		send("POST", "/api/v1/portal/application/start", "{\"vlxapplicationid\":\"" + WRITER + "\"}", "Content-Type", JSON);
		// The decoded name is expected with the .../_ens/ prefix that makeAppId adds.
		assertEquals(".../_ens/o=applications/cn=Writer", body(lastEnvelope("/application/start")).get("appId"));

		// "*" is not in the base64 alphabet, so decoding fails and appId is expected to be "404".
		send("POST", "/api/v1/portal/application/start", "{\"vlxapplicationid\":\"no*base64\"}", "Content-Type", JSON);
		assertEquals("404", body(lastEnvelope("/application/start")).get("appId"));

		send("POST", "/api/v1/portal/application/starthtml5", "{\"vlxapplicationid\":\"" + WRITER + "\"}",
				"Content-Type", JSON);
		// From "o=applications/cn=Writer", makeCn gives "Writer", and makeTarget leaves it
		// unchanged because it has only letters.
		JsonObject html5 = body(lastEnvelope("/application/starthtml5"));
		assertEquals("Writer", html5.get("cn"));
		assertEquals(".../_ens/o=applications/cn=Writer", html5.get("appId"));
		assertEquals("Writer", html5.get("target"));
		assertTrue(((String) html5.get("instanceUrl")).endsWith("/v1/emulator/browser/ui/emulator.html"));

		// A call with no body at all is expected to give the not-found placeholders.
		send("POST", "/api/v1/portal/application/starthtml5", null);
		html5 = body(lastEnvelope("/application/starthtml5"));
		assertEquals("Application_Not_Found", html5.get("instanceName"));
		assertEquals("404", html5.get("appId"));
	}

	@Test
	public void mapsApplicationIdsForLocalCallersOnly() throws Exception {
		// A direct caller gets the mapped id; with X-Forwarded-For, which isViaVlxGateway takes as
		// coming through the gateway, the body is expected to be empty.
		assertEquals(".../_ens/o=applications/cn=Writer", send("POST", "/api/mapappid?vlxapplicationid=" + WRITER, null).body());
		assertEquals("", send("POST", "/api/mapappid?vlxapplicationid=" + WRITER, null, "X-Forwarded-For", "10.0.0.9").body());
	}

	@Test
	public void logsTransactionsOnlyWithTheSecret() throws Exception {
		// Only the matching Secretvlx header lets logmsg through; with a wrong one nothing reaches
		// the backend, so the last envelope still holds "first".
		send("POST", "/api/tlogger?logmsg=first", null, "Secretvlx", "rensaza-tlogger-secret");
		assertEquals("first", lastEnvelope("/tlogger").get("logmsg"));
		send("POST", "/api/tlogger?logmsg=second", null, "Secretvlx", "guess");
		assertEquals("first", lastEnvelope("/tlogger").get("logmsg"));
	}

	@Test
	public void servesTheClientStartFile() throws Exception {
		// The session cookie plus the client pass and TTA cookies; the backend builds the file's
		// lines from the owner and the start id.
		String cookies = "vlxportalsessioncookie=" + login("bob", "builder") + "; VLX_CLIENT_PASS=pw; TTA_CLIENT_COOKIE=tta";
		HttpResponse<String> r = send("GET", "/api/clientstart?vlxclientstartid=a-b", null, "Cookie", cookies);
		assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("application/oracle-sgd-url"));
		assertTrue(r.body().contains("owner=bob") && r.body().contains("startid=a-b"), r.body());

		// Without a session cookie the backend answers 401, and the file body is expected to be
		// empty.
		r = send("GET", "/api/clientstart?vlxclientstartid=a-b", null, "Cookie", "VLX_CLIENT_PASS=pw; TTA_CLIENT_COOKIE=tta");
		assertEquals("", r.body());
	}

	@Test
	public void writesTheRequestLog() throws Exception {
		// src/test/resources/vlxwebapi.properties sets requestlog=true
		Path dir = Paths.get("target/requestlog");
		Files.createDirectories(dir);
		// Empties the log folder first, so only files written for this request can match.
		try (var old = Files.list(dir)) {
			for (Path f : (Iterable<Path>) old::iterator) {
				Files.delete(f);
			}
		}
		send("GET", "/api/v1/portal/index?requestlog=yes", null);
		// vlxrequestcount from the envelope names the log files, req.<count>.* and resp.<count>.*.
		String count = (String) lastEnvelope("/index").get("vlxrequestcount");
		// The response file is expected to appear asynchronously, so the test polls for up to 5
		// seconds in 100 ms steps and then checks the request file in any case.
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			try (var files = Files.list(dir)) {
				if (files.filter(f -> f.getFileName().toString().startsWith("resp." + count + ".")).count() > 0) {
					break;
				}
			}
			Thread.sleep(100);
		}
		try (var files = Files.list(dir)) {
			Path req = files.filter(f -> f.getFileName().toString().startsWith("req." + count + ".")).findFirst().orElseThrow();
			assertTrue(Files.readString(req).contains("requestlog=yes"));
		}
	}

	private static JsonObject body(JsonObject envelope) {
		return (JsonObject) envelope.get("body");
	}
}
