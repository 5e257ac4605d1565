/*
 * Stand-in for the portal backend, a server that can't be had here. It listens on the Unix domain
 * socket named by the system property rensaza.socket, reads one JSON envelope a connection,
 * answers one JSON object and closes. Users and passwords come from stubs/users.properties.
 * It also stands in for the portal REST service over HTTP on 127.0.0.1, on the port of the
 * VLXService address in rensaza.properties: /gate/portal and /gate/tusloaded.
 * Start it before the app: mvn compile exec:java (see README).
 */
package backend;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;
import com.rensaza.portal.VlxResources;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.URI;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalBackend {
	private static final String PORTAL = "/rensaza/api/v1/portal";
	private static final String COOKIE = "vlxportalsessioncookie";
	private static final String CHALLENGE_COOKIE = "OSGD_CHALLENGE_COOKIE";

	private final Properties users = new Properties();
	private final Properties settings = new Properties();
	/** session cookie to owner */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** session cookie to the challenge issued to it */
	private final Map<String, String> challenges = new ConcurrentHashMap<String, String>();
	/** every envelope received, in order */
	public final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();
	/** every finished upload reported */
	public final List<JsonObject> uploads = new CopyOnWriteArrayList<JsonObject>();
	private final Path socketPath;
	private ServerSocketChannel server;
	private HttpServer http;

	public PortalBackend(Path socketPath, Path usersFile, Path settingsFile) throws IOException {
		this.socketPath = socketPath;
		for (Map.Entry<Object, Object> e : load(usersFile).entrySet()) {
			users.put(e.getKey(), e.getValue().toString().split(",")[0].trim());
		}
		settings.putAll(load(settingsFile));
	}

	private static Properties load(Path file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file.toFile())) {
			p.load(in);
		}
		return p;
	}

	public static void main(String[] args) throws Exception {
		PortalBackend backend = new PortalBackend(Paths.get(System.getProperty("rensaza.socket", "/tmp/rensaza.sock")),
				Paths.get(System.getProperty("rensaza.users", "stubs/users.properties")),
				Paths.get(System.getProperty("rensaza.backend", "stubs/portal-backend.properties")));
		backend.start();
		System.out.println("portal backend stand-in on " + backend.socketPath + " and " + backend.http.getAddress());
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		URI service = URI.create(VlxResources.vlxProperties().getProperty("VLXService"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", service.getPort()), 0);
		http.createContext(service.getPath() + "/gate/", this::serveHttp);
		http.start();
		Files.deleteIfExists(socketPath);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(socketPath));
		Thread t = new Thread(() -> {
			while (server.isOpen()) {
				try {
					SocketChannel c = server.accept();
					new Thread(() -> serve(c)).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "portal-backend");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		server.close();
		Files.deleteIfExists(socketPath);
	}

	private void serve(SocketChannel c) {
		try (SocketChannel channel = c) {
			String in = new String(Channels.newInputStream(channel).readAllBytes(), StandardCharsets.UTF_8);
			JsonObject reply;
			try {
				reply = answer((JsonObject) Jsoner.deserialize(in));
			} catch (Exception e) {
				reply = result("400");
				reply.put("returnText", e.toString());
			}
			channel.write(ByteBuffer.wrap(reply.toJson().getBytes(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			System.out.println("portal backend: " + e);
		}
	}

	private void serveHttp(HttpExchange exchange) throws IOException {
		JsonObject reply;
		try {
			JsonObject body = (JsonObject) Jsoner.deserialize(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			reply = gate(exchange.getRequestURI().getPath().replaceFirst(".*/gate/", ""), body);
		} catch (Exception e) {
			reply = result("400");
			reply.put("returnText", e.toString());
		}
		byte[] out = reply.toJson().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The portal REST service. */
	JsonObject gate(String name, JsonObject body) {
		JsonObject r = new JsonObject();
		if ("portal".equals(name)) {
			boolean known = Arrays.asList(settings.getProperty("tokens", "").split(",")).contains(body.get("token"));
			r.put("flag", known ? "true" : "false");
			if (known) {
				r.put("VLX_LOG_LEVEL", settings.getProperty("loglevel", "INFO"));
			}
			return r;
		}
		if ("tusloaded".equals(name)) {
			uploads.add(body);
			System.out.println("tusloaded: " + body.toJson());
			return result("0");
		}
		return result("404");
	}

	private static JsonObject result(String code) {
		JsonObject r = new JsonObject();
		r.put("returnCode", code);
		return r;
	}

	/** The session cookie of an envelope: its header, else its cookies. */
	private static String sessionCookie(JsonObject env) {
		JsonObject header = (JsonObject) env.get("header");
		if (header != null && header.get(COOKIE) != null) {
			return (String) header.get(COOKIE);
		}
		return cookie(env, COOKIE);
	}

	private static String cookie(JsonObject env, String name) {
		String cookies = (String) env.get("vlxcookies");
		if (cookies != null) {
			for (String c : cookies.split(";\\s*")) {
				if (c.startsWith(name + "=")) {
					return c.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static String newSecret() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	JsonObject answer(JsonObject env) {
		received.add(env);
		String uri = String.valueOf(env.get("uri"));
		String path = uri.startsWith(PORTAL) ? uri.substring(PORTAL.length()) : uri;
		JsonObject body = env.get("body") instanceof JsonObject ? (JsonObject) env.get("body") : new JsonObject();
		String cookie = sessionCookie(env);
		String owner = cookie == null ? null : sessions.get(cookie);
		JsonObject r = result("0");
		switch (path) {
		case "/session/authenticate":
			String user = (String) body.get("username");
			if (user == null || !String.valueOf(body.get("password")).equals(users.getProperty(user))) {
				return result("401");
			}
			return session(r, newSecret(), user);
		case "/user/owner":
			return owner == null ? result("401") : session(r, cookie, owner);
		case "/session/reload":
			if (owner == null) {
				return result("401");
			}
			sessions.remove(cookie);
			return session(r, newSecret(), owner);
		case "/session/logout":
			if (cookie != null) {
				sessions.remove(cookie);
			}
			return r;
		case "/clientstart":
			if (owner == null) {
				return result("401");
			}
			r.put("codefragment", "[connect]\nowner=" + owner + "\nstartid=" + env.get("vlxclientstartid")
					+ "\nclientpass=" + env.get("vlxclientpass") + "\nclientid=" + env.get("vlxttaclientid") + "\n");
			return r;
		case "/tlogger":
			System.out.println("tlogger: " + env.get("logmsg"));
			return r;
		case "/transit/upload/done":
			uploads.add(body);
			System.out.println("upload done: " + body.toJson());
			return r;
		case "/session/authenticatecc":
			if (owner == null) {
				return result("401");
			}
			String answered = cookie(env, CHALLENGE_COOKIE);
			if (answered == null) {
				String challenge = newSecret();
				challenges.put(cookie, challenge);
				r.put("challenge", challenge);
				return r;
			}
			return answered.equals(challenges.remove(cookie)) ? r : result("403");
		default:
			for (String key : new String[] { "uri", "method", "query", "vlxremoteuser", "body" }) {
				r.put(key, env.get(key));
			}
			return r;
		}
	}

	private JsonObject session(JsonObject r, String cookie, String owner) {
		sessions.put(cookie, owner);
		r.put(COOKIE, cookie);
		r.put("vlxowner", owner);
		return r;
	}
}
