/*
 * Boots the web application once per JVM for the tests and gives them a small HTTP client. start
 * creates a temporary directory and points rensaza.socket at a socket file in it, which Native
 * reads on every open. It then starts PortalBackend on that socket and runs src/main/webapp on
 * Jetty on a free loopback port, with JSP support and a HashLoginService read from the users file.
 * base doubles as the started flag; send, and login through it, call start first, while
 * lastEnvelope needs backend to be set already.
 */
package com.rensaza.portal;

import backend.PortalBackend;

import com.github.cliftonlabs.json_simple.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The app as web.xml joins it, on embedded Jetty at 127.0.0.1, with the portal backend stand-in
 * on its own socket. Started once for all tests.
 */
public class TestApp {
	/**
	 * Public and static so that tests can read what the backend recorded; it is null until start
	 * runs.
	 */
	public static PortalBackend backend;
	public static String base;
	/**
	 * Tests that point rensaza.socket at a missing file restore the property from this value.
	 */
	public static String socket;
	private static final HttpClient client = HttpClient.newHttpClient();

	public static synchronized void start() throws Exception {
		// base is assigned last, so it is non-null only once both servers are up; synchronized
		// keeps concurrent callers from starting everything twice.
		if (base != null) {
			return;
		}
		Path dir = Files.createTempDirectory("rensaza");
		socket = dir.resolve("rensaza.sock").toString();
		System.setProperty("rensaza.socket", socket);
		backend = new PortalBackend(Paths.get(socket), Paths.get("stubs/users.properties"),
				Paths.get("stubs/portal-backend.properties"));
		// The backend is started before Jetty, so its socket and HTTP gate already exist when the
		// first request arrives.
		backend.start();
		Server server = new Server();
		// No port is set, so the connector binds a free one, and getLocalPort gives it after
		// start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.addBean(new HashLoginService("rensaza", "stubs/users.properties"));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/rensaza");
		// The parent loader is asked first, so the webapp uses the test class path's classes, not
		// its own copies of them.
		webapp.setParentLoaderPriority(true);
		webapp.setTempDirectory(dir.resolve("jetty").toFile());
		// Needed so that JSP pages such as vlx.guard.jsp can be compiled and served.
		webapp.addServletContainerInitializer(new JettyJasperInitializer());
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/rensaza";
	}

	/** Sends a request with the given headers (name, value, ...) and no redirects followed. */
	public static HttpResponse<String> send(String method, String path, String body, String... headers)
			throws Exception {
		start();
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).method(method,
				body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		// headers rejects an empty or odd-length argument list, so names and values must come in
		// pairs and the call is skipped when none are given.
		if (headers.length > 0) {
			b.headers(headers);
		}
		// A client made by newHttpClient does not follow redirects, so tests see the 302 responses
		// themselves.
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Authenticates and answers the portal session cookie. */
	public static String login(String user, String password) throws Exception {
		// The user and password are spliced into the JSON without escaping, so they must not
		// contain quotes or backslashes.
		HttpResponse<String> r = send("POST", "/api/v1/portal/session/authenticate",
				"{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}", "Content-Type", "application/json");
		String c = r.headers().firstValue("Set-Cookie").orElseThrow();
		// Cuts the value between the first "=" and the first ";"; "vlxportalsessioncookie=abc;
		// Path=/" gives "abc". A response without Set-Cookie throws.
		return c.substring(c.indexOf('=') + 1, c.indexOf(';'));
	}

	/** The last envelope the backend received for a uri below /rensaza/api/v1/portal. */
	public static JsonObject lastEnvelope(String path) {
		JsonObject found = null;
		// Every envelope is scanned and the last match kept, since received is in arrival order;
		// the result is null when nothing matched.
		for (JsonObject env : backend.received) {
			if (("/rensaza/api/v1/portal" + path).equals(env.get("uri"))) {
				found = env;
			}
		}
		return found;
	}
}
