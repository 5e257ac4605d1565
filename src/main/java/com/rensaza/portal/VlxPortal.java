/*
 * Caches the JSON answer of a token POST to a REST endpoint for the whole process and exposes the
 * class logger. A static initializer first loads logging settings from a resource. getPortal makes
 * the call under one shared lock and keeps the answer only when its "flag" entry is the string
 * "true". It may also reset the logger level from that answer. resetPortal clears the cache, so
 * the next getPortal call contacts the endpoint again.
 */
package com.rensaza.portal;

import com.github.cliftonlabs.json_simple.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class VlxPortal {		
	
	static {
		configureLogger();
	}
	
	private static void configureLogger() {
	    try {
		    String lcfg="resources/logging.properties";
	    	InputStream astream=null;
	    	try {
				// The path has no leading slash, so it resolves relative to this class's package;
				// a missing resource makes getResource return null, and the outer catch absorbs
				// the resulting exception.
				astream=VlxPortal.class.getResource(lcfg).openStream();
			    LogManager.getLogManager().readConfiguration(astream);
			} catch (IOException e) {
				//If logging.properties are malformed we won't fail
				return;
			} finally {
			    VlxIoUtils.closeStream(astream);
			}
	    }catch(Exception e) {
	    	 //logging configuration is optional
	    }
	}
	
	private static final Logger logger = Logger.getLogger(VlxPortal.class.getName());
	
	private static JsonObject con=null;	
	private static final Object lock = new Object();
	
	
	public static JsonObject getPortal(String resturl,String token){
		synchronized (lock) {
			// A negative answer is returned to the caller but not stored, so the next call sends
			// the request again.
			if(con==null) {
				JsonObject req=new JsonObject();				
				req.put("token", token);	
				JsonObject ans=VlxNetUtils.restCall(resturl,"POST",req);
				
				if("true".equals(ans.get("flag")) ) {
					con=ans;

					//update logging conf
					try {
						String llog=(String)con.get("VLX_LOG_LEVEL");
						if(llog!=null) {
							// Level.parse accepts names such as "FINE" or numeric strings; an
							// unknown value throws and is ignored below.
							Level nl=Level.parse(llog);
							if(!nl.equals(logger.getLevel())) {
								logger.setLevel(nl);
								logger.config("loglevel:"+nl);
							}
						}
					}catch (Exception ignore) {						
					}
				}
				return ans;
			}else {
				return con;
			}
		}
	}
		
	public static JsonObject getPortal() {	
		synchronized (lock) {
			return con;
		}
	}
	
	public static void resetPortal() {
		synchronized (lock) {
			con=null;
		}
	}
	
	
	public static final Logger getLogger() {
		return logger;
	}	
}
