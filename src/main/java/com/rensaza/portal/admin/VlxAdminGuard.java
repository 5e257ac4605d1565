/*
 * A servlet filter that admits a request when it targets one of three fixed pages under the
 * context path, or when it carries a RENSAZA_FILTER cookie whose value was registered through add.
 * Registered values are stored with their registration time, and each add purges entries older
 * than one day. Admitted requests get the filter itself as the "VlxAdminGuard" request attribute,
 * which exposes add and get to later handlers. Other requests are redirected to the landing page,
 * or to the forbidden page when isAllowed returns false.
 */
package com.rensaza.portal.admin;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * VlxAdminGuard
 * Filter all request to check if the requested resource has cookie RENSAZA_FILTER
 * valid
 */


public class VlxAdminGuard implements Filter {	
	
	//map of date stored by cookie
	private HashMap scache=new HashMap();
	
	/**
	 * Adding an existing key replaces its timestamp, so registering it again restarts its one-day
	 * lifetime.
	 */
	public void add(String key) {
		synchronized (scache) {
			scache.put(key,new java.util.Date());
		}
		//remove old keys
		clear();
	}
	
	/**
	 * Only presence is tested here; a key older than a day stays valid until the next clear
	 * removes it.
	 */
	public boolean get(String key) {
		java.util.Date ndate=null;
	    synchronized (scache) {
	    	ndate=(java.util.Date) scache.get(key);
		}
		return ndate!=null ? true : false;
	}
	
	//1 day expires
	public void clear() {
		synchronized (scache) {		
			
			long ltime=java.util.Calendar.getInstance().getTimeInMillis();
			// The cutoff is now minus 86,400,000 ms; at 12:00, an entry stored at 11:59 the
			// previous day is older than the cutoff and is removed.
			java.util.Date fdate=new java.util.Date(ltime-1*24*60*60*1000);
					
			// Keys are collected first and removed after the loop, because removing entries while
			// iterating keySet would throw ConcurrentModificationException.
			java.util.ArrayList ll=new java.util.ArrayList();
			for(Object k:scache.keySet()) {
				if(fdate.after((java.util.Date)scache.get(k)))
				{
					ll.add(k);					
				}
			}
			for(Object k:ll) {
				scache.remove(k);
			}
		}
	}
	
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		if(isLandingPage(req)||isForbiddenPage(req)||isGuardPage(req)||hasCookie(req)) {
			//let user
			req.setAttribute("VlxAdminGuard", this);
			chain.doFilter(req,res);
		}else {
			if(!isAllowed(req)){
				res.sendRedirect(getForbiddenPage(req));
			}else {
				res.sendRedirect(getLandingPage(req));
			}
		}
		
	}
	
	private boolean isAllowed(HttpServletRequest req){
		return true;
	}
	
	private String getForbiddenPage(HttpServletRequest req) {
		return req.getContextPath()+"/vlx.forbidden.html"; 
	}
	
	private String getLandingPage(HttpServletRequest req) {
		return  req.getContextPath()+"/vlx.check.html";	
	}
	private String getGuardPage(HttpServletRequest req) {
		return  req.getContextPath()+"/vlx.guard.jsp";	
	}
	
	private boolean isLandingPage(HttpServletRequest req){
		// getRequestURI excludes the query string, so "?x=1" still matches, but a trailing slash
		// or a different letter case does not.
		return req.getRequestURI().equals(getLandingPage(req));
	}
	private boolean isForbiddenPage(HttpServletRequest req){
		return req.getRequestURI().equals(getForbiddenPage(req));
	}
	private boolean isGuardPage(HttpServletRequest req){
		return req.getRequestURI().equals(getGuardPage(req));
	}
	private boolean hasCookie(HttpServletRequest req) {
				
		Cookie[] cc= req.getCookies();
		if(cc!=null) {
			for(Cookie c:cc) {
				// Only the first cookie named RENSAZA_FILTER is checked.
				if("RENSAZA_FILTER".equals(c.getName())) {
					return checkCookie(c);
				}
			}
		}
		return false;	
	}
	
	private boolean checkCookie(Cookie c){
		return get(c.getValue());
	}	
}
