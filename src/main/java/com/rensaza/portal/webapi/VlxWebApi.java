/*
 * Front servlet for the portal web API that loads its settings at init and routes requests by path
 * info. Paths under /v1/ go to VlxWebApiCalls.handleCall for GET, PUT and POST, except
 * /v1/portal/intern/ paths, which only POST sends to VlxOSGDBridge.handleIntern. The fixed paths
 * tlogger, mapappid and clientstart go to their own VlxWebApiCalls handlers. Static fields are
 * shared with other classes: logCalls pushes onto reqentrypipe under requestlogLock, and the
 * RequestLogConsumer started at init drains it into requestlogdir.
 */
package com.rensaza.portal.webapi;

import com.github.cliftonlabs.json_simple.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VlxWebApi extends HttpServlet {
	static final Logger logger = Logger.getLogger(VlxWebApi.class.getName());
	/**
	 * Replaced by the secret property of tlogger.properties when present.
	 */
	static String logSecret = "";
	static boolean allowIntern = false;
	static boolean requestcount = true;
	/**
	 * Must be true when initRequestLogger runs for the consumer thread to start. logCalls checks
	 * it too, so entries are queued only while logging is on.
	 */
	static boolean requestlog = false;
	static Object requestlogLock = new Object();
	/**
	 * FIFO of ReqEntry items. Every access goes through requestlogLock, and the raw type is why
	 * RequestLogConsumer casts on removal.
	 */
	static List reqentrypipe = new LinkedList();
	private boolean allowDebug = false;
	/**
	 * Milliseconds each GET and POST sleeps before routing, where 0 or less means no wait.
	 */
	private int dowait = 0;
	static String requestlogdir = "/tmp";

	private boolean isIntern(String path) {
		return path != null && path.startsWith("/v1/portal/intern/");
	}

	private boolean isApiPath(String path){
		return path != null && path.startsWith("/v1/");
	}

	private boolean isTLogger(String path) {
		return "/tlogger".equals(path);
	}
	
	private boolean isMapAppId(String path) {
		return "/mapappid".equals(path);
	}
	
	private boolean isClientStart(String path) {
		return "/clientstart".equals(path);
	}

	private void doPostIntern(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();	
		// For /v1/portal/intern/a/b, split gives "", v1, portal, intern, a and b, six parts, so
		// parts[4] and parts[5] are the last two segments. Any other count falls back to the
		// default POST handling.
		String parts[] = path.split("/");
		if(parts.length == 6) {
			VlxOSGDBridge.handleIntern(req, resp, parts[4], parts[5]);
		} else {
			super.doPost(req, resp);
		}
	}

	@Override
	public void init() throws ServletException {
		logger.info("Initialize VlxWebApi servlet");
		// initVlxWebApi must run first because initRequestLogger reads the requestlog flag it
		// sets.
		initVlxWebApi();
		initTLogger();
		initRequestLogger();
	}

	private void initRequestLogger() {
		if(requestlog) {
			try {
				logger.fine("start requestlog");
				RequestLogConsumer c = new RequestLogConsumer();
				// The thread loops until it is interrupted during its idle sleep.
				Thread t = new Thread(c);
				logger.info("started RequestLogConsumer: " + c + "RequestLogConsumer thread: " + t);
				t.start();
				logger.fine("RequestLogConsumer thread: runnig");
			} catch (Exception e) {
				logger.severe("started consumer failed:" + e);
			}
		}
	}

	private void initVlxWebApi() {
		try (InputStream in = VlxWebApi.class.getClassLoader().getResourceAsStream("vlxwebapi.properties")) {
			logger.info("load vlxwebapi properties");
			Properties tlogprops = new Properties();
			// A missing resource gives a null stream, so load throws and the catch keeps all
			// defaults. A boolean value other than true parses as false. A non-numeric dowait
			// throws, which leaves the earlier settings applied and skips the summary log.
			tlogprops.load(in);
			logger.fine("loaded vlxwebapi properties");
			logger.fine(tlogprops.toString());
			if(tlogprops.getProperty("allowinternal") != null) {
				allowIntern = Boolean.valueOf(tlogprops.getProperty("allowinternal"));
			}
			
			if(tlogprops.getProperty("debug") != null) {
				allowDebug = Boolean.valueOf(tlogprops.getProperty("debug"));
			}
			
			if(tlogprops.getProperty("requestcount") != null) {
				requestcount = Boolean.valueOf(tlogprops.getProperty("requestcount"));
			}
			
			if(tlogprops.getProperty("requestlog") != null) {
				requestlog = Boolean.valueOf(tlogprops.getProperty("requestlog"));
			}
			
			if(tlogprops.getProperty("requestlogdir") != null) {
				requestlogdir = tlogprops.getProperty("requestlogdir");
			}
			
			if(tlogprops.getProperty("dowait") != null) {
				dowait = Integer.valueOf(tlogprops.getProperty("dowait"));
			}
			
			logger.info("vlxwebapi properties:" 
					+" debug:" + allowDebug 
					+ ",allowinternal:" + allowIntern 
					+ ",requestcount:" + requestcount 
					+ ",requestlog:" + requestlog);
		
		} catch (Exception e) {
			logger.info("no vlxwebapi properties loaded.");
			logger.fine(e.getMessage());
		} 
	}
	
	private void initTLogger() {
		try (InputStream in = VlxWebApi.class.getClassLoader().getResourceAsStream("tlogger.properties")) {
			logger.info("load tlogger properties");
			Properties tlogprops = new Properties();
			// A missing file lands in the catch, which logs at severe and leaves logSecret
			// unchanged.
			tlogprops.load(in);
			logger.fine("loaded tlogger properties");
			// only the keys are logged, the values contain the secret
			logger.fine(tlogprops.stringPropertyNames().toString());
			if(tlogprops.getProperty("secret") != null) {
				logSecret = tlogprops.getProperty("secret");
			}
		
		} catch (Exception e) {
			logger.severe("load tlogger properties failed:" + e.getMessage());
		} 
	}

	@Override
	public void destroy() {
		try {
			super.destroy();
		
		} catch (Exception e) {
			logger.severe(e.getMessage());			
		}
	}

	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		super.doHead(req, resp);
	}

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		super.doDelete(req, resp);
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logRequest(req); 
		String path = req.getPathInfo();		
		if(isApiPath(path)) {	
			// Internal paths get the default PUT handling instead of the API handler. Unlike GET
			// and POST, PUT does not call doWait.
			if(isIntern(path)) {
				super.doPut(req, resp);
				return;
			} 
			VlxWebApiCalls.handleCall(req, resp);
			return;
		}
		super.doPut(req, resp);
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logRequest(req); 
		doWait();
		String path = req.getPathInfo();
		if(isApiPath(path)) {	
			// Internal paths get the default GET handling, and only POST routes them to
			// doPostIntern.
			if(isIntern(path)) {
				super.doGet(req, resp);
				return;
			} 
			VlxWebApiCalls.handleCall(req, resp);
			return;
			
		} else if (isClientStart(path)) {
			VlxWebApiCalls.handleClientstart(req, resp);
			return;
		}  
		super.doGet(req, resp);
	}
	
	
	/**
	 * The sleep holds the request thread, and an interrupt cuts it short so the request proceeds.
	 */
	private void doWait() {
		if(dowait > 0) 
			try {
				Thread.sleep(dowait);
				
			} catch (InterruptedException e) {
				Thread.interrupted();
				
			}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logRequest(req); 
		doWait();
		String path = req.getPathInfo();		
		if(isApiPath(path)) {		
			if(isIntern(path)) {
				doPostIntern(req, resp);
				return;
			} 
			VlxWebApiCalls.handleCall(req, resp);
			return;
			
		} else if (isTLogger(path)) {
			VlxWebApiCalls.handleTLogger(req, resp);
			return;
			
		} else if (isMapAppId(path)) {
			VlxWebApiCalls.handleMapAppId(req, resp);
			return;
		} else if (isClientStart(path)) {
			VlxWebApiCalls.handleClientstart(req, resp);
			return;
		} 
		super.doPost(req, resp);
	}

	private void logRequest(HttpServletRequest req) {
		String path = req.getPathInfo();		
		// The debug setting raises these routing traces from fine to info.
		if(allowDebug) {
			logger.info("getPathInfo:" + req.getPathInfo());
			logger.info("getRequestURI:" + req.getRequestURI());
			logger.info("getRequestURL:" + req.getRequestURL().toString());
			logger.info("isApiPath(path):" + isApiPath(path));
			logger.info("isIntern(path):" + isIntern(path));
			logger.info("isTLogger(path):" + isTLogger(path));
			logger.info("isMapAppId(path):" + isMapAppId(path));
			logger.info("isClientStart(path):" + isClientStart(path));
			logger.info("getQueryString():" + req.getQueryString());
		} else {
			logger.fine("getPathInfo:" + req.getPathInfo());
			logger.fine("getRequestURI:" + req.getRequestURI());
			logger.fine("getRequestURL:" + req.getRequestURL().toString());
			logger.fine("isApiPath(path):" + isApiPath(path));
			logger.fine("isIntern(path):" + isIntern(path));
			logger.fine("isTLogger(path):" + isTLogger(path));
			logger.fine("isMapAppId(path):" + isMapAppId(path));
			logger.fine("isClientStart(path):" + isClientStart(path));
			logger.fine("getQueryString():" + req.getQueryString());
		}
	}
	
	public static void logCalls(long c, JsonObject jrequest, String reply) {
		// The JSON object is queued by reference and serialized later on the consumer thread, so
		// changes made to it after this call appear in the written file.
		if(requestlog) {
			ReqEntry reqEntry = new ReqEntry(c, jrequest, reply);
			synchronized (requestlogLock) {
				reqentrypipe.add(reqEntry);			
			}
		}
	}
}
