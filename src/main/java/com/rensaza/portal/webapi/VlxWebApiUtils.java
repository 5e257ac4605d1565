/*
 * Request and name helpers for the web API. They find the client address and rebuild the cookie
 * header from a servlet request, and derive the common name, the application id and the target
 * name from a webtop name.
 */
package com.rensaza.portal.webapi;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class VlxWebApiUtils {

	private static final String X_FORWARDED_FOR = "X-Forwarded-For";
	private static final String ENS_PREFIX = ".../_ens/";

	/**
	 * A request that came through the gateway (a reverse proxy) carries X-Forwarded-For.
	 */
	public static boolean isViaVlxGateway(HttpServletRequest request) {
		return request.getHeader(X_FORWARDED_FOR) != null;
	}

	public static String getRemoteIp(HttpServletRequest request) {
		if(isViaVlxGateway(request)) {
			// The first entry of the header is taken as the client, trimmed; "a, b" gives "a".
			return request.getHeader(X_FORWARDED_FOR).split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	public static String getHttpCookieString(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		Cookie[] cookies = request.getCookies();
		if(cookies != null) {
			for(Cookie c : cookies) {
				// Pairs are joined by "; " in Cookie header form; a request with no cookies gives
				// the empty string.
				if(sb.length() > 0) sb.append("; ");
				sb.append(c.getName()).append("=").append(c.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * "o=applications/cn=Writer" gives "Writer"; a name without cn= is returned whole.
	 */
	public static String makeCn(String name) {
		// lastIndexOf picks the last cn= when the name holds several.
		int i = name.lastIndexOf("cn=");
		if(i < 0) {
			return name;
		}
		String cn = name.substring(i + 3);
		int end = cn.indexOf('/');
		return end < 0 ? cn : cn.substring(0, end);
	}

	public static String makeAppId(String name) {
		if(name == null) {
			return null;
		}
		// A name that already has the prefix is left as it is, so applying this twice adds the
		// prefix only once.
		return name.startsWith(ENS_PREFIX) ? name : ENS_PREFIX + name;
	}

	public static String makeTarget(String cn) {
		// Every character that is not a Unicode letter or decimal digit becomes an underscore; "My
		// App-2" gives "My_App_2".
		return cn.replaceAll("[^\\p{L}\\p{Nd}]", "_");
	}
}
