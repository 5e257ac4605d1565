/*
 * End-to-end test of tus uploads under /api/v1/portal/files. Creating an upload needs a portal
 * session that is checked through the backend. The data is then written in PATCH chunks at
 * explicit offsets, and on completion the backend is expected to receive a done report carrying
 * the size, the file name, the owner and the session cookie.
 */
package com.rensaza.portal.webapi;

import static com.rensaza.portal.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.cliftonlabs.json_simple.JsonObject;

import java.net.URI;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.Test;

public class UploadTest {

	@Test
	public void uploadsBehindTheSessionAndReportsTheFinishedUpload() throws Exception {
		// Without a session cookie, creating an upload is refused with 401.
		assertEquals(401, send("POST", "/api/v1/portal/files/", null, "Tus-Resumable", "1.0.0", "Upload-Length", "5").statusCode());

		String cookie = "vlxportalsessioncookie=" + login("bob", "builder");
		// A socket path with no file behind it makes the backend unreachable; a session that
		// cannot be checked is expected to be refused too, not let through.
		System.setProperty("rensaza.socket", socket + ".missing");
		assertEquals(401, send("POST", "/api/v1/portal/files/", null, "Cookie", cookie, "Tus-Resumable", "1.0.0", "Upload-Length", "5").statusCode());
		System.setProperty("rensaza.socket", socket);
		// A tus Upload-Metadata entry is a key followed by a base64 value, here the key filename.
		String meta = "filename " + Base64.getEncoder().encodeToString("notes.txt".getBytes());
		HttpResponse<String> created = send("POST", "/api/v1/portal/files/", null, "Cookie", cookie,
				"Tus-Resumable", "1.0.0", "Upload-Length", "11", "Upload-Metadata", meta);
		assertEquals(201, created.statusCode());
		// Location is absolute; its path minus the /rensaza context is the form send expects, and
		// its last segment is the upload id.
		String path = URI.create(created.headers().firstValue("Location").orElseThrow()).getPath().substring("/rensaza".length());
		String id = path.substring(path.lastIndexOf('/') + 1);

		// Offset 3 does not match the current offset 0, so tus answers 409 Conflict.
		assertEquals(409, patch(path, cookie, "3", "hello").statusCode());
		// After 6 bytes written at offset 0 the new offset is 6, and HEAD is expected to confirm
		// it.
		assertEquals("6", patch(path, cookie, "0", "hello ").headers().firstValue("Upload-Offset").orElseThrow());
		assertEquals("6", send("HEAD", path, null, "Cookie", cookie, "Tus-Resumable", "1.0.0").headers()
				.firstValue("Upload-Offset").orElseThrow());
		// The last 5 bytes complete the 11, so the server answers 204 and the completion report
		// follows.
		assertEquals(204, patch(path, cookie, "6", "world").statusCode());

		JsonObject done = backend.uploads.stream().filter(u -> id.equals(u.get("id"))).findFirst().orElseThrow();
		assertEquals("11", done.get("entityLength"));
		assertEquals("notes.txt", done.get("suggestedFilename"));
		assertEquals("bob", done.get("username"));
		JsonObject metadata = (JsonObject) done.get("metadata");
		// The session cookie value is expected both in the upload metadata and in the header of
		// the done envelope, where the backend's sessionCookie looks first.
		assertEquals(cookie.substring(cookie.indexOf('=') + 1), metadata.get("vlxportalsessioncookie"));
		assertEquals(cookie.substring(cookie.indexOf('=') + 1),
				((JsonObject) lastEnvelope("/transit/upload/done").get("header")).get("vlxportalsessioncookie"));
	}

	private static HttpResponse<String> patch(String path, String cookie, String offset, String data) throws Exception {
		return send("PATCH", path, data, "Cookie", cookie, "Tus-Resumable", "1.0.0", "Upload-Offset", offset,
				"Content-Type", "application/offset+octet-stream");
	}
}
