package com.rensaza.portal.upload;

import javax.servlet.http.HttpSession;

/*
 * Resolves the user name of an upload from the http session
*/
public interface PrincipalManager {
	/**
	 * Implementations read the user name from the session and may return null.
	 */
	public String getUser(HttpSession session);
}
