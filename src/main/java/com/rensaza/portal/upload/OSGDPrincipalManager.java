package com.rensaza.portal.upload;

import javax.servlet.http.HttpSession;

public class OSGDPrincipalManager implements PrincipalManager {
 
	@Override
	public String getUser(HttpSession session) {
		//user name is stored in session as VLXUSER
		String user=(String)session.getAttribute("VLXUSER");
	
		return 	user;	
	}
}
