/*
 * Servlet that runs a cookie-based challenge exchange with the backend's authenticatecc uri. Each
 * GET or POST is classified first. A request with a non-empty error or from parameter is terminal
 * and gets nothing written. A request carrying both the challenge cookie and the portal session
 * cookie continues the exchange, and one lacking either cookie starts it. Both paths send a JSON
 * call through VlxWebApiCalls. A returned challenge is stored in an HttpOnly cookie and the client
 * is redirected back to /rensaza/ccc. An error or an empty challenge clears that cookie and
 * redirects with a query parameter.
 */
package com.rensaza.portal.webapi;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.rensaza.portal.VlxStringUtils;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VlxClientCertChallenge extends HttpServlet{

	private static final String RENSAZA_CCC = "/rensaza/ccc";
	private static final String VLXPORTALSESSIONCOOKIE = "vlxportalsessioncookie";
	private static final String CHALLENGE_COOKIE = "OSGD_CHALLENGE_COOKIE";
	private static final Logger logger = Logger.getLogger(VlxClientCertChallenge.class.getName());
	static {
		logger.severe("static");
	}

	public boolean shouldCookieBeSecure(HttpServletRequest request) {
		return request.isSecure();
	}
	
	private void handleRequest(HttpServletRequest request, HttpServletResponse response ) throws IOException {
		if(isFirstRequest(request)) {
			logger.fine("firstCall");
			
			JsonObject jresult = null;
			try {
				// Any exception from the call or the parsing leaves jresult null, which
				// isErrorResult treats as an error, so the client gets error=firstcall.
				jresult = VlxWebApiCalls.parseResponse(VlxWebApiCalls.doSocketCall(firstCall(request)));
			}catch(Exception e) {
				logger.info(e.getMessage());
			}					
			
			if(isErrorResult(jresult)) {
				handleRedirect(request, response, "error", "firstcall");
			} else {
				// A non-empty challenge means another round trip. Otherwise the client goes to
				// /rensaza/ccc?from=ccc, and the from parameter makes its next visit terminal.
				if(needChallenge(jresult)) {
					doFirstChallenge(request, response, getChallenge(jresult));
				} else {
					// assume ccc success	
					handleRedirect(request, response, "from", "ccc"); 
				}
			}
			
		} else if(isChallengeRequest(request)) {	
			logger.fine("handle Challenge");
			
			JsonObject jresult = null;
			try {
				jresult = VlxWebApiCalls.parseResponse(VlxWebApiCalls.doSocketCall(furtherCall(request)));
				
			} catch(Exception e){
				logger.info(e.getMessage());
			}					
			
			if(isErrorResult(jresult)) {
				handleRedirect(request, response, "error", "challenge");
			} else if(needChallenge(jresult)) {
				doChallenge(request, response, getChallenge(jresult));
			} else {
				// assume ccc success			
				handleRedirect(request, response, "from", "ccc"); 
			}
			
		} else if(isTerminalRequest(request)) {
			
			// finish
		} else {
			handleRedirect(request, response, "error", "noncall"); 			
		}
	}

	private boolean needChallenge(JsonObject jresult) {
		return VlxStringUtils.notEmpyOrNull(getChallenge(jresult));
	}

	private String getChallenge(JsonObject jresult) {
		// The value is cast to String, and a missing key gives null, which needChallenge reads as
		// no challenge.
		return (String)jresult.get("challenge");
	}

	private void handleRedirect(HttpServletRequest request, HttpServletResponse response, String paraName, String message) throws IOException {
		clearCookies(request, response);
		// For example, paraName error with message challenge gives /rensaza/ccc?error=challenge.
		response.sendRedirect(RENSAZA_CCC + "?" + paraName + "=" + message);
	}

	private void clearCookies(HttpServletRequest request, HttpServletResponse response) { 
		// Expires the challenge cookie by sending it back with an empty value, path / and max-age
		// 0. The path matches the one set in doCookie so that the same browser cookie is replaced.
		Cookie cookies[] = request.getCookies();
		Cookie clearCookie = null;
		if(cookies != null) {	
			for (Cookie c : cookies) {
				if(c.getName().equals(CHALLENGE_COOKIE)) {
					clearCookie = c;
     				clearCookie.setValue("");
     				clearCookie.setPath("/");
     				clearCookie.setMaxAge(0);
     				response.addCookie(clearCookie);
				}
			}		
		} 
	}

	private boolean isErrorResult(JsonObject jresult) {
		// Only the string "0" under returnCode counts as success. A missing code, any other value,
		// or a null result from a failed call is an error.
		return jresult == null || !"0".equals(jresult.get("returnCode"));
	}

	private void doFirstChallenge(HttpServletRequest request, HttpServletResponse response, String challenge) throws IOException {
		
		doChallenge(request, response, challenge);
	}
	
	private void doChallenge(HttpServletRequest request, HttpServletResponse response, String challenge) throws IOException {
		
		// With the challenge stored, the next request, if it also carries the session cookie, is
		// classified as a challenge request.
		doCookie(request, response, CHALLENGE_COOKIE, challenge);
		// write challenge
		response.sendRedirect(RENSAZA_CCC);
	}
	
	
	public static boolean cookieExists(HttpServletRequest request, String cookieName) {
		return getCookieValue(request, cookieName) != null;
	}

	public static String getCookieValue(HttpServletRequest request, String cookieName) {
		String value = null;
		Cookie cookie = getCookie(request, cookieName);
		if(cookie != null) {
			value = cookie.getValue();
		}
		return value;
	}
	
	/**
	 * Returns the first cookie with exactly this name, or null when none matches or the request
	 * has no cookies.
	 */
	public static Cookie getCookie(HttpServletRequest request, String cookieName) {
		Cookie foundCookie = null;
		Cookie cookies[] = request.getCookies();
		if(cookies != null) {	
			for (Cookie c : cookies) {
				if(c.getName().equals(cookieName)) {
					foundCookie = c;
					break;
				}
			}		
		} 
		if(foundCookie == null) {
			logger.finest("Cookie " + cookieName + " not found");					
			
		} else {
			logger.finest("Cookie " + cookieName + " found");					
		}
		return foundCookie;
	}
	
	private void doCookie(HttpServletRequest request, HttpServletResponse response, String cookieName, String value) {

   		Cookie cookie = new Cookie(cookieName, value);
   		cookie.setPath("/");
   		// The Secure flag follows the current request, so over plain HTTP the cookie is still sent
   		// back.
   		cookie.setSecure(shouldCookieBeSecure(request));
   		cookie.setHttpOnly(true);
   		response.addCookie(cookie);
   	}
	
	private JsonObject firstCall(HttpServletRequest request) {
		return makeJson(request, getCookieValue(request, VLXPORTALSESSIONCOOKIE));
	}

	/**
	 * Both rounds send the same request, and a missing session cookie is sent as null.
	 */
	private JsonObject furtherCall(HttpServletRequest request) {
		return makeJson(request, getCookieValue(request, VLXPORTALSESSIONCOOKIE));
	}
	
	private JsonObject makeJson(HttpServletRequest request, String vlxportalsessionkey) {
		// The header object must already exist in the object from getJSONRequest, since it is cast
		// and written to directly. The uri and four header fields are overwritten here.
		JsonObject j = VlxWebApiCalls.getJSONRequest(request);
		j.put("uri", "/rensaza/api/v1/portal/session/authenticatecc");
		JsonObject header = (JsonObject)j.get("header");
		header.put(VLXPORTALSESSIONCOOKIE, vlxportalsessionkey);
		header.put("user-agent", "vlxwebapifront");	
		header.put("content-type", "application/json");
		header.put("host", "localhost");
		return j;
	}

	private boolean hasChallengeCookies(HttpServletRequest request) {
		// Both cookies are required, so a challenge cookie without the session cookie restarts at
		// the first call.
		return cookieExists(request, CHALLENGE_COOKIE) 
								 && cookieExists(request, VLXPORTALSESSIONCOOKIE);
	}

	private boolean isTerminalRequest(HttpServletRequest request) {
		// These are the two parameters handleRedirect appends, so they mark the end of an
		// exchange.
		return VlxStringUtils.notEmpyOrNull(request.getParameter("error")) 
				 || VlxStringUtils.notEmpyOrNull(request.getParameter("from"));
	}

	private boolean isFirstRequest(HttpServletRequest request) {
		return !isTerminalRequest(request) && !hasChallengeCookies(request);
	}

	private boolean isChallengeRequest(HttpServletRequest request) {
		return !isTerminalRequest(request) && hasChallengeCookies(request);
	}
		

	@Override
	public void init() throws ServletException {
		super.init();
		logger.info("Initialize VlxClientCertChallenge servlet");
	}


	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		handleRequest(req, resp);	
	}


	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		handleRequest(req, resp);	
	}

}
