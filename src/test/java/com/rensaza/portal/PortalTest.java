/*
 * JUnit tests of portal setup against the app that TestApp starts: caching of the portal
 * configuration fetched by token, printing and searching class-path resources, reading the
 * principal from the session, and reporting a finished upload from VlxStore. gate starts the app
 * and its backend once, then builds a URL on the VLXService address from the loaded properties, so
 * each test that calls it reaches the backend's HTTP gate.
 */
package com.rensaza.portal;

import static org.junit.jupiter.api.Assertions.*;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.rensaza.portal.upload.OSGDPrincipalManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collection;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.tus.servlet.upload.FileInfo;

public class PortalTest {
	/**
	 * The test expects this token to be accepted by the portal gate, and "unlisted" to be refused.
	 */
	private static final String TOKEN = "rensaza-demo-token";

	private static String gate(String name) throws Exception {
		TestApp.start();
		return VlxResources.vlxProperties().getProperty("VLXService") + "/gate/" + name;
	}

	@Test
	public void cachesOnlyAnAcceptedPortalConfiguration() throws Exception {
		// Clears the cached configuration so this test does not depend on calls made earlier in
		// the JVM.
		VlxPortal.resetPortal();
		assertEquals("false", VlxPortal.getPortal(gate("portal"), "unlisted").get("flag"));
		assertNull(VlxPortal.getPortal());
		// Port 1 has nothing listening; the unreachable call is expected to answer returnCode 502
		// and, like the refused token before it, to leave nothing cached.
		assertEquals("502", VlxPortal.getPortal("http://127.0.0.1:1/gate/portal", TOKEN).get("returnCode"));
		assertNull(VlxPortal.getPortal());

		JsonObject portal = VlxPortal.getPortal(gate("portal"), TOKEN);
		assertEquals("true", portal.get("flag"));
		// An accepted reply carries VLX_LOG_LEVEL, and the test expects the backend settings to
		// give FINE and getPortal to apply that level to the portal logger.
		assertEquals(Level.FINE, VlxPortal.getLogger().getLevel());
		// Once a configuration is cached, the same object is expected back even for a refused
		// token.
		assertSame(portal, VlxPortal.getPortal(gate("portal"), "unlisted"));

		VlxPortal.resetPortal();
		assertEquals("false", VlxPortal.getPortal(gate("portal"), "unlisted").get("flag"));
	}

	@Test
	public void printsTheSettingsAndListsClassPathResources() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so a failure cannot leave
		// later tests printing into it.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			VlxResources.main(new String[0]);
			VlxResources.resourcesList("/com/rensaza/portal/resources");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("VLXService=http://127.0.0.1:"), printed.toString());
		// Expects resource listing lines marked with "* " and a line ending in rensaza.properties.
		assertTrue(printed.toString().contains("* ") && printed.toString().contains("rensaza.properties\n"), printed.toString());

		String classPath = System.getProperty("java.class.path");
		// Pointing java.class.path at target/classes alone means exactly one match is expected;
		// the property is restored afterwards.
		System.setProperty("java.class.path", "target/classes");
		try {
			Collection<String> found = VlxResources.getResources(Pattern.compile(".*/rensaza\\.properties"));
			assertEquals(1, found.size());
			assertTrue(found.iterator().next().endsWith("com/rensaza/portal/resources/rensaza.properties"));
		} finally {
			System.setProperty("java.class.path", classPath);
		}
	}

	@Test
	public void principalIsTheSessionsUser() {
		// The proxy answers a fixed user name to any call whose first argument is "VLXUSER", and
		// null to any other call.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> "VLXUSER".equals(args[0]) ? "dave" : null);
		assertEquals("dave", new OSGDPrincipalManager().getUser(session));
	}

	@Test
	public void restStorePostsTheFinishedUpload() throws Exception {
		// The returned URL is not used; the call only makes sure the backend's HTTP gate is up, so
		// that finish has somewhere to post.
		gate("tusloaded");
		com.rensaza.portal.upload.VlxStore store = new com.rensaza.portal.upload.VlxStore();
		File folder = Files.createTempDirectory("uploads").toFile();
		store.init(folder);
		FileInfo info = new FileInfo();
		info.id = "0a1b2c";
		info.entityLength = 4;
		info.suggestedFilename = "a.txt";
		info.username = "carol";
		info.decodedMetadata.put("kind", "doc");
		store.saveFileInfo(info);
		// finish is expected to post the saved info to the tusloaded gate, which records it in
		// backend.uploads, and to delete the .info file.
		store.finish(info.id);

		// Filtered by id, because uploads collects every upload reported during the whole test
		// run.
		JsonObject posted = TestApp.backend.uploads.stream().filter(u -> "0a1b2c".equals(u.get("id"))).findFirst().orElseThrow();
		// The entity length is expected as the string "4", not as a number.
		assertEquals("4", posted.get("entityLength"));
		assertEquals("a.txt", posted.get("suggestedFilename"));
		assertEquals("carol", posted.get("username"));
		assertEquals("doc", ((JsonObject) posted.get("metadata")).get("kind"));
		assertFalse(new File(folder, "0a1b2c.info").exists());
	}
}
