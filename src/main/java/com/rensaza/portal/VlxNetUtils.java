/*
 * Network helpers for the portal: a cookie lookup handed on to VlxClientCertChallenge, and a
 * blocking JSON call over HttpURLConnection. restCall writes the request object as a UTF-8 JSON
 * body, then reads and parses the reply stream. Any exception along the way is logged at INFO and
 * turned into the parsed REPLY_ERROR reply, including a reply that does not parse or is not a JSON
 * object (the cast fails). The reply stream is closed in finally whether or not the call
 * succeeded.
 */
package com.rensaza.portal;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;
import com.rensaza.portal.webapi.VlxClientCertChallenge;
import com.rensaza.portal.webapi.VlxWebApiCalls;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class VlxNetUtils {
	private static final Logger logger = Logger.getLogger(VlxNetUtils.class.getName());

	public static String getCookieValue(HttpServletRequest request, String cookieName) {
		return VlxClientCertChallenge.getCookieValue(request, cookieName);
	}

	/**
	 * Sends the request as JSON body and answers the reply as JSON. Never null: a failed call or
	 * a reply that is not a JSON object gives the connection error reply.
	 */
	public static JsonObject restCall(String url, String method, JsonObject request) {
		// Declared outside the try so the finally can close it; it stays null if the call fails
		// before the reply is opened, and closeStream skips null.
		InputStream in = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod(method);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			con.setDoOutput(true);
			// The output stream is closed before getInputStream is called; an HTTP status of 400
			// or above makes getInputStream throw, and that lands in the catch.
			try (OutputStream out = con.getOutputStream()) {
				out.write(request.toJson().getBytes(StandardCharsets.UTF_8));
			}
			in = con.getInputStream();
			return (JsonObject) Jsoner.deserialize(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.info("restCall " + url + ":" + e);
			return VlxWebApiCalls.parseResponse(VlxWebApiCalls.REPLY_ERROR);
		} finally {
			VlxIoUtils.closeStream(in);
		}
	}
}
