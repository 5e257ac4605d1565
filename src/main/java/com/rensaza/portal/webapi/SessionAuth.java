/*
 * Servlet filter that requires a session user. The username comes from VlxWebApiCalls.getUsername;
 * when one is found, the request is wrapped in a UserRequestWrapper built with it, and the wrapper
 * goes down the chain. Without a username the request gets 401, except OPTIONS and TRACE, which
 * pass through unwrapped.
 */
package com.rensaza.portal.webapi;

import com.rensaza.portal.upload.UserRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionAuth implements Filter{

	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws ServletException, IOException {
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		
		UserRequestWrapper wrapper = null;
		String username = VlxWebApiCalls.getUsername(request);
		
		if(username != null) {
			// From here on, later filters and the servlet receive the wrapper instead of the
			// original request.
			wrapper = new UserRequestWrapper(username, null, request);
			request = wrapper;
		}

		if(username == null 
					&& !"OPTIONS".equals(request.getMethod()) 
					&& !"TRACE".equals(request.getMethod())) 
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		else
			chain.doFilter(request, response);
	}

}
