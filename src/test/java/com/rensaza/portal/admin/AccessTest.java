/*
 * Tests of access control around the web API, made through real HTTP requests to TestApp. Admin
 * calls under /intern need the RENSAZA_FILTER cookie, which vlx.guard.jsp hands out to a logged-in
 * portal user. Third-party calls authenticate with Basic credentials, and /ccc runs a two-step
 * client certificate challenge. assertRedirect checks for a 302 whose Location ends with the
 * expected path.
 */
package com.rensaza.portal.admin;

import static com.rensaza.portal.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.Test;

public class AccessTest {
	private static final String INTERN = "/api/v1/portal/intern/webtopsession/getSessionToken";
	private static final String ARGS = "{\"args\":[\"token-of\"]}";

	@Test
	public void guardsAdminCallsWithAKeyForPortalUsers() throws Exception {
		// With no cookie, with no session and with a made-up filter key, the test expects
		// redirects rather than error statuses.
		assertRedirect("/rensaza/vlx.check.html", send("POST", INTERN, ARGS));
		assertRedirect("/rensaza/vlx.forbidden.html", send("GET", "/vlx.guard.jsp", null));
		assertRedirect("/rensaza/vlx.check.html", send("POST", INTERN, ARGS, "Cookie", "RENSAZA_FILTER=made-up"));

		// Only a valid portal session on the guard page yields the filter cookie, and its
		// name=value part is what the admin call then sends.
		HttpResponse<String> guard = send("GET", "/vlx.guard.jsp", null, "Cookie",
				"vlxportalsessioncookie=" + login("alice", "wonderland"));
		String cookie = guard.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("RENSAZA_FILTER="))
				.findFirst().orElseThrow();
		HttpResponse<String> admin = send("POST", INTERN, ARGS, "Cookie", cookie.substring(0, cookie.indexOf(';')));
		assertEquals(200, admin.statusCode());
		// The admin call is expected to echo its argument in the reply body.
		assertTrue(admin.body().contains("token-of"), admin.body());
	}

	@Test
	public void letsThirdPartiesInThroughBasicAuth() throws Exception {
		HttpResponse<String> r = send("GET", "/thirdparty/v1/portal/index", null, "Authorization", basic("alice:wonderland"));
		assertEquals(200, r.statusCode());
		// The backend is expected to see the Basic user as vlxremoteuser in the envelope for
		// /index.
		assertEquals("alice", lastEnvelope("/index").get("vlxremoteuser"));

		// Valid credentials on a path other than index are expected to be redirected to the login
		// page, so Basic access covers only some paths.
		assertRedirect("/ui4/login?from=basic&to=&detach=",
				send("GET", "/thirdparty/v1/portal/other", null, "Authorization", basic("alice:wonderland")));
		// A wrong password gives 401, not a redirect.
		assertEquals(401, send("GET", "/thirdparty/v1/portal/index", null, "Authorization", basic("alice:guess")).statusCode());
	}

	@Test
	public void answersTheClientCertificateChallenge() throws Exception {
		String session = "vlxportalsessioncookie=" + login("bob", "builder");
		// First visit, with no challenge cookie: the backend issues a challenge, which comes back
		// as OSGD_CHALLENGE_COOKIE together with a redirect to /ccc itself.
		HttpResponse<String> first = send("GET", "/ccc", null, "Cookie", session);
		assertRedirect("/rensaza/ccc", first);
		String challenge = first.headers().firstValue("Set-Cookie").orElseThrow();
		challenge = challenge.substring(0, challenge.indexOf(';'));
		// 22 is the length of "OSGD_CHALLENGE_COOKIE=", so this demands a non-empty value.
		assertTrue(challenge.startsWith("OSGD_CHALLENGE_COOKIE=") && challenge.length() > 22);

		// Sending the cookie back answers the challenge; success is expected to redirect with
		// from=ccc and to expire the cookie with Max-Age=0.
		HttpResponse<String> answered = send("GET", "/ccc", null, "Cookie", session + "; " + challenge);
		assertRedirect("/rensaza/ccc?from=ccc", answered);
		assertTrue(answered.headers().firstValue("Set-Cookie").orElseThrow().contains("Max-Age=0"));

		// With no session at all the expected error is firstcall.
		assertRedirect("/rensaza/ccc?error=firstcall", send("GET", "/ccc", null));
		// Issues a fresh challenge for the session, because the backend removes a challenge once
		// it is answered; the wrong answer that follows is then compared with a live challenge and
		// gives error=challenge.
		send("GET", "/ccc", null, "Cookie", session);
		assertRedirect("/rensaza/ccc?error=challenge",
				send("GET", "/ccc", null, "Cookie", session + "; OSGD_CHALLENGE_COOKIE=wrong"));
	}

	private static String basic(String credentials) {
		// getBytes uses the platform charset, which is enough for the ASCII credentials used here.
		return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes());
	}

	private static void assertRedirect(String expected, HttpResponse<String> r) {
		assertEquals(302, r.statusCode(), r.body());
		// endsWith is used because Location may be absolute; a missing header counts as empty and
		// fails.
		assertTrue(r.headers().firstValue("Location").orElse("").endsWith(expected), r.headers().toString());
	}
}
