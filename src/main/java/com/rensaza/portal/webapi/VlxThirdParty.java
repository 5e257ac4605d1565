/*
 * Servlet that gates third-party access to a few portal API paths. A request with a remote user
 * whose path info starts with the index, session authenticate or session workspace prefix is
 * forwarded inside the application to /api plus that path. A user on any other path is redirected
 * to redirectTo, and a request without a remote user gets 403.
 */
package com.rensaza.portal.webapi;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VlxThirdParty extends HttpServlet{
	/**
	 * Default target, replaced in init by the redirect-to init parameter when present.
	 */
	private String redirectTo = "/ui4/login?from=basic&to=&detach=";
	static final Logger logger = Logger.getLogger(VlxThirdParty.class.getName());
	
	private boolean isAlowedApiPath(String path) {
		// These are prefix matches, so /v1/portal/session/authenticatecc and
		// /v1/portal/index/anything also pass.
		return path != null && (path.startsWith("/v1/portal/index") 
					|| path.startsWith("/v1/portal/session/authenticate") 
					|| path.startsWith("/v1/portal/session/workspace"));
	}

	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String username = request.getRemoteUser();
		if(username != null) {
			String path = request.getPathInfo();

			if(isAlowedApiPath(path)) {
				// The forward keeps the same request and response objects, so the remote user is
				// still set for the /api handler.
				request.getRequestDispatcher("/api" + path).forward(request, response);
			} else {
				response.sendRedirect(redirectTo);
			}

		} else {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}
	
	@Override
	public void init() throws ServletException {
		logger.info("Initialize VlxThirdParty servlet");
		try {
			String rd = getInitParameter("redirect-to");
			if(rd != null) redirectTo = rd;

		} catch(Exception e) {
			logger.severe(e.getMessage());
			throw new ServletException(e);
		}
		logger.info("VlxThirdParty servlet redirect to:" + redirectTo);
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);	
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);	
	}
}
