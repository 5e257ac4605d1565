/*
 * Wraps a request so that a given user name and role list replace the container's own, falling
 * back to the wrapped request when either is null. It also extends the Upload-Metadata header.
 * When the request carries the vlxportalsessioncookie cookie and the portal returns a value for
 * it, an extra base64-encoded entry is appended, so that value travels with the other upload
 * metadata.
 */
package com.rensaza.portal.upload;

import com.rensaza.portal.VlxNetUtils;
import com.rensaza.portal.webapi.VlxWebApiCalls;

import java.security.Principal;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/*
 * Override request.getUserPrincipal method to inject user name
 */
public class UserRequestWrapper extends HttpServletRequestWrapper {

	String user;
	List<String> roles=null;
	HttpServletRequest realRequest;
	
	public UserRequestWrapper(String user,List<String> roles,HttpServletRequest request) {
        super(request);
        this.user=user;
        this.roles=roles;
        this.realRequest=request;
    }
	
	@Override
	public boolean isUserInRole(String role) {
		// A null list defers to the container, while an empty list denies every role.
		if(roles==null) 
			return realRequest.isUserInRole(role);
		else
			return roles.contains(role);
	}
	
    @Override
    public Principal getUserPrincipal() {    	
    	return user==null ? realRequest.getUserPrincipal() : new Principal(){
			@Override
			public String getName() {
				return user;
			}    		    		
    	};
    }
    
    
    public static final String VLXPORTALSESSIONCOOKIE="vlxportalsessioncookie";
    
    @Override
	public String getHeader(String name){
    	
		String header=super.getHeader(name);
				       
        //Upload-Metadata : K1 V1(base64, comma separated),K2 V2(base64, comma separated)
        if ("Upload-Metadata".equalsIgnoreCase(name) && header!=null &&
        		VlxNetUtils.getCookieValue(this, VLXPORTALSESSIONCOOKIE)!=null){
        	String vlxportalsessioncookie=VlxWebApiCalls.getPortalCookie(this);
        	if(vlxportalsessioncookie!=null){
        		try {
        			// Appends one more "key base64value" pair in the same comma-separated form as
        			// the existing entries; getBytes uses the platform default charset.
        			header=header+","+VLXPORTALSESSIONCOOKIE+" "+Base64.getEncoder().encodeToString(vlxportalsessioncookie.getBytes());
        		}catch(IllegalArgumentException iae) {
        			//no fail
        			System.out.println("ERR "+VLXPORTALSESSIONCOOKIE+":"+vlxportalsessioncookie);
        		}
        	}
        }
        
        return header;
    }
}
