/*
 * Forwards portal web API requests from a servlet to a backend through the Native socket class,
 * and writes the backend's JSON reply back to the client. handleCall routes by path info. Upload
 * paths are only converted and logged. Application start paths get a body enriched from a Base64
 * application id. All other paths are forwarded as they are. getJSONRequest turns the HTTP request
 * into a JsonObject, and doSocketCall numbers it, sends it and retries it. Shared state is a
 * global call counter and a time-purged cache of owner lookups keyed by session cookie. The
 * tlogger, map-app-id and client-start handlers build synthetic calls with makeWebApiCall instead
 * of copying the incoming request.
 */
package com.rensaza.portal.webapi;

import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;
import com.rensaza.portal.VlxNetUtils;
import com.rensaza.socket.Native;
import com.rensaza.socket.UDSException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All members are static, so the counter and the cache below are shared by every request thread.
 */
public class VlxWebApiCalls {

    /**
     * Key of the user name in the owner reply; getUserData caches a reply only when this key is
     * present.
     */
    public static final String VLXOWNER = "vlxowner";
    /**
     * Used as the cookie name, as the fallback request header name, and as the JSON key in backend
     * replies and synthetic headers.
     */
    public final static String VLXPORTALSESSIONCOOKIE = "vlxportalsessioncookie";
    /**
     * Charset named in the content type of the client-start download.
     */
    private final static Charset SGD_FILE_ENCODING = StandardCharsets.UTF_8;
    /**
     * Body field and query parameter carrying the Base64-encoded application id.
     */
    private static final String VLXAPPLICATIONID = "vlxapplicationid";

    /**
     * Query parameter for client start; handleClientstart accepts it only if it contains a '-'
     * after the first character.
     */
    private static final String VLXCLIENTSTARTID = "vlxclientstartid";
    /**
     * Cookie cleared on logout and required by handleClientstart.
     */
    private static final String VLX_CLIENT_PASS = "VLX_CLIENT_PASS";

    /**
     * This path begins with the plain start path below, so any check must test this one first:
     * "/v1/portal/application/starthtml5".startsWith("/v1/portal/application/start") is true.
     */
    private static final String V1_PORTAL_APPLICATION_STARTHTML5 = "/v1/portal/application/starthtml5";
    private static final String V1_PORTAL_APPLICATION_START = "/v1/portal/application/start";

    private static final String V1_PORTAL_TUS = "/v1/portal/files";

    /**
     * Returned after three attempts all end without a reply; it is valid JSON, so callers parse it
     * like a backend reply, and it has no session cookie field.
     */
    public static final String REPLY_ERROR = "{ \"returnCode\": \"502\", \"returnCodeText\": \"CONERR\", \"returnText\": \"connection error\" }";

    /**
     * Keyed by the session cookie value. Hashtable synchronizes single operations, while
     * userDataCacheLock guards only the purge timestamp.
     */
    private static Hashtable<String, Object> userDataCache = new Hashtable<String, Object>( );
    private static long userDataCacheLastPurge = System.currentTimeMillis();
    private static Object userDataCacheLock = new Object();

    /**
     * countLock makes the increment and the read one step, so each doSocketCall gets a distinct
     * number.
     */
    private static Object countLock = new Object();
    private static long count = 0;

    private static final Logger logger = Logger.getLogger(VlxWebApiCalls.class.getName());

    /**
     * Matching is by prefix, so deeper paths under either start path also match; path info is
     * relative to the servlet mapping.
     */
    private static boolean needsJsonResponce(String uri) {
        return uri.startsWith(V1_PORTAL_APPLICATION_STARTHTML5)
                || uri.startsWith(V1_PORTAL_APPLICATION_START);
    }

    /**
     * The upload prefix is tested before the start prefixes; anything unmatched falls through to
     * the plain pass-through.
     */
    static void handleCall(HttpServletRequest request, HttpServletResponse response) throws IOException {

        String pathInfo = request.getPathInfo();
        if (needsTusResponce(pathInfo)) {
            VlxWebApiCalls.doTusRequest(request, response);
        } else if (needsJsonResponce(pathInfo)) {
            VlxWebApiCalls.doExtJsonRequest(request, response);
        } else {
            VlxWebApiCalls.doJsonRequest(request, response);
        }
    }

    /**
     * Builds the JSON form of the request and logs it at FINE level; no socket call is made on
     * this path.
     */
    private static void doTusRequest(HttpServletRequest request, HttpServletResponse response) throws FileNotFoundException {

        JsonObject jrequest = getJSONRequest(request);
        logger.fine( jrequest.toJson());

    }

    private static boolean needsTusResponce(String uri) {
        return uri.startsWith(V1_PORTAL_TUS);
    }

    /**
     * Forwards the request unchanged; no body fields are added.
     */
    private static void doJsonRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JsonObject jrequest = getJSONRequest(request);
        doJsonResponse(request, response, jrequest);
    }


    /**
     * Expires the session cookie and the client pass cookie by sending them back with an empty
     * value and max age 0. The path is set to "/" to match the path handleCookies sets; a cookie
     * sent back with a different path would not replace the stored one.
     */
    private static void clearCookies(HttpServletRequest request, HttpServletResponse response) {
        javax.servlet.http.Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (javax.servlet.http.Cookie cookie : cookies) {
                if (cookie.getName().equals(VlxWebApiCalls.VLXPORTALSESSIONCOOKIE) || cookie.getName().equals(VLX_CLIENT_PASS)) {
                    cookie.setValue("");
                    cookie.setPath("/");
                    cookie.setMaxAge(0);
                    response.addCookie(cookie);
                }
            }
        }
    }

    /**
     * The socket call comes first, so cookie handling can read its reply. The match uses the full
     * request URI stored in jrequest, including the context prefix, not the path info. The reply
     * is written unchanged in every case, and logout clears cookies without looking at the reply.
     */
    private static void doJsonResponse(HttpServletRequest request, HttpServletResponse response,
            JsonObject jrequest) throws IOException, UnsupportedEncodingException {
        String uri = (String) jrequest.get("uri");
        String reply = doSocketCall(jrequest);

        // Each of these five URIs copies the session cookie out of the backend reply into the
        // response.
        if ( "/rensaza/api/v1/portal/session/authenticate".equals(uri)) {
            handleCookies(response, reply);
        } else if ( "/rensaza/api/v1/portal/index".equals(uri)) {
            handleCookies(response, reply);
        } else if ( "/rensaza/api/v1/portal/session/workspace".equals(uri)) {
            handleCookies(response, reply);
        } else if ( "/rensaza/api/v1/portal/resource/login".equals(uri)) {
            handleCookies(response, reply);
        } else if ( "/rensaza/api/v1/portal/session/reload".equals(uri)) {
            handleCookies(response, reply);
        } else if ( "/rensaza/api/v1/portal/session/logout".equals(uri)) {
            clearCookies(request, response);
        }

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        // Encoded as UTF-8 to agree with the declared character encoding.
        response.getOutputStream().write(reply.getBytes("UTF-8"));

    }



    /**
     * Does nothing when the reply does not parse or has no session cookie field, as with
     * REPLY_ERROR. The cookie gets no max age, so the browser keeps it only for its session.
     * Secure and HttpOnly keep it off plain HTTP and away from page scripts.
     */
    private static void handleCookies( HttpServletResponse response, String reply) {

        JsonObject returnobject = parseResponse(reply);
        if (returnobject != null) {

            String value = (String) returnobject.get(VLXPORTALSESSIONCOOKIE);
            if (value != null) {
                javax.servlet.http.Cookie cookie = new javax.servlet.http.Cookie(VLXPORTALSESSIONCOOKIE, value);
                cookie.setPath("/");
                cookie.setSecure(true);
                cookie.setHttpOnly(true);
                response.addCookie(cookie);
            }
        }
    }

    /**
     * Tags the request with a unique number under "vlxrequestcount" before the first attempt. The
     * same number is used for every retry and for the call log, which records the final reply,
     * possibly REPLY_ERROR.
     */
    public static String doSocketCall(JsonObject jrequest) {

        long mycount;

        // Example: two threads that enter together get 5 and 6, never 6 twice.
        synchronized (countLock) {
            count++;
            mycount = count;
        }

        jrequest.put("vlxrequestcount", Long.toString(mycount));
        int callno = 1;
        String reply = doSocketCall(jrequest, mycount, callno);
        VlxWebApi.logCalls( mycount, jrequest, reply);
        return reply;
    }

    /**
     * Runs open, send, receive and close as separate guarded stages. The error and send flags make
     * each later stage skip once an earlier one fails, and close still runs whenever a socket
     * exists. A null result retries through recursion with a fresh socket. Attempt 1 fails, then
     * attempt 2 fails, then attempt 3 fails: callno is 3, which is greater than 2, so REPLY_ERROR
     * is returned.
     */
    private static String doSocketCall(JsonObject jrequest, long count, int callno) {

        String res = null;
        Native socket = null;
        // Overwrites the field in the same shared object on each attempt, so the backend sees
        // which attempt it received.
        jrequest.put("vlxcallnumber", Integer.toString(callno));
        String uri = (String) jrequest.get("uri");
        boolean error = false;
        boolean send = false;

        try {
            socket = doSocketCallOpen();
        } catch (UDSException udse) {
            logger.info("UDSException open :" + uri + ":" + count + ":" + callno + ":" + udse.getMessage());
            error = true;
        } catch (Exception e) {
            logger.info("Native exception open :" + uri + ":" + count + ":" + callno + ":" + e.getMessage());
            error = true;
        }

        try {
            if (socket != null && !error) {
                logger.finest("send... :" + uri + ":" + count + ":" + callno);
                socket.send(jrequest.toJson());
                send = true;
            }
        } catch (UDSException udse) {
            logger.info("UDSException send :" + uri + ":" + count + ":" + callno + ":" + udse.getMessage());
            error = true;
        } catch (Exception e) {
            logger.info("Native exception send :" + uri + ":" + count + ":" + callno + ":" + e.getMessage());
            error = true;
        }

        try {
            if (socket != null && !error && send) {
                logger.finest("receiving... :" + uri + ":" + count + ":" + callno);
                res = socket.receive();
            }
        } catch (UDSException udse) {
            logger.info("UDSException receive :" + uri + ":" + count + ":" + callno + ":" + udse.getMessage());
            error = true;
        } catch (Exception e) {
            logger.info("Native exception receive :" + uri + ":" + count + ":" + callno + ":" + e.getMessage());
            error = true;
        }

        try {
            // Runs even after a failed stage so the socket is released. A close failure only logs
            // and does not set error, so a reply already received is still returned.
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (UDSException udse) {
            logger.info("UDSException close :" + uri + ":" + count + ":" + callno + ":" + udse.getMessage());
        } catch (Exception e) {
            logger.info("Native exception close :" + uri + ":" + count + ":" + callno + ":" + e.getMessage());
        }

        logger.finest("final... :" + uri + ":" + count + ":" + callno + ":" + send + ":" + error);
        if (res != null) {
            logger.finest("reply... :" + uri + ":" + count + ":" + callno + ":" + res.length());
        } else {
            // Logged as severe only when every stage succeeded yet receive returned null.
            if (!error)
                logger.severe("NullException:" + uri + ":" + count + ":" + callno + ":" + res);
            // retry up to three attempts, then answer with a connection error
            if (callno > 2) {
                res = REPLY_ERROR;
            } else {
                // Pre-increment passes the next attempt number to the recursive call.
                res = doSocketCall(jrequest, count, ++callno);
            }
        }
        return res;
    }

    /**
     * Exceptions from open propagate to the stage handlers in the caller.
     */
    private static Native doSocketCallOpen() {
        Native socket = new Native();
        socket.open();
        return socket;
    }

    /**
     * Takes the session from the cookie, or else from a request header of the same name. It
     * returns the owner field of the cached lookup, or null when there is no session or no lookup
     * result.
     */
    public static String getUsername(HttpServletRequest request) {
        String vlxsession = VlxNetUtils.getCookieValue(request, VLXPORTALSESSIONCOOKIE);
        if (vlxsession == null) {
            vlxsession = request.getHeader(VLXPORTALSESSIONCOOKIE);
        }
        if (vlxsession == null) {
            return null;
        }
        JsonObject vlxObject = getUserData(vlxsession);
        if (vlxObject != null) {
            return (String) vlxObject.get(VLXOWNER);
        }
        return null;
    }


    /**
     * Returns the session cookie field from the backend owner reply, not the incoming value; it
     * shares its cache entry with getUsername.
     */
    public static String getPortalCookie(HttpServletRequest request) {
        String vlxsession = VlxNetUtils.getCookieValue(request, VLXPORTALSESSIONCOOKIE);
        if (vlxsession == null) {
            vlxsession = request.getHeader(VLXPORTALSESSIONCOOKIE);
        }
        if (vlxsession == null) {
            return null;
        }
        JsonObject vlxObject = getUserData(vlxsession);
        if (vlxObject != null) {
            return (String) vlxObject.get(VLXPORTALSESSIONCOOKIE);
        }
        return null;
    }

    /**
     * Caches the owner lookup per portal cookie. The whole cache is dropped at most once every
     * 300000 ms (5 * 60 * 1000), so an entry lives anywhere from zero to five minutes. Replies
     * without an owner (errors, replies that do not parse) are not cached, so the next call asks
     * the backend again.
     */
    private static JsonObject getUserData(String portalCookie) {

        long time = System.currentTimeMillis();
        boolean purge = false;

        synchronized (userDataCacheLock) {
            // The comparison is strict: with the last purge at 0, a call at 300000 keeps the cache
            // and a call at 300001 clears it. The timestamp is moved under the lock, so only one
            // thread per interval clears.
            if ((time - userDataCacheLastPurge) > (5 * 60 * 1000)) {
                purge = true;
                userDataCacheLastPurge = time;
            }
        }
        if (purge) {
            // Runs outside the lock, so entries added by other threads in between are dropped too.
            userDataCache.clear();
        }

        // Two concurrent misses for the same cookie each call the backend, and the later put
        // replaces the earlier entry.
        JsonObject userData = (JsonObject) userDataCache.get(portalCookie);
        if (userData == null) {
            String responce = doSocketCall(makeUserCall(portalCookie));
            userData = parseResponse(responce);
            if (userData != null && userData.get(VLXOWNER) != null) {
                userDataCache.put(portalCookie, userData);
            }
        }
        return userData;
    }

    /**
     * Builds the owner lookup sent by getUserData on a cache miss.
     */
    static JsonObject makeUserCall(String portalCookie) {
        return makeWebApiCall(portalCookie, "/rensaza/api/v1/portal/user/owner");
    }

    /**
     * Builds a synthetic GET request shaped like getJSONRequest output. It uses loopback "::1"
     * addresses, gateway "false" and an empty query, and has no body or vlxcookies. Only requests
     * built here carry vlxwebapifront "true".
     */
    private static JsonObject makeWebApiCall(String portalCookie, String uri) {
        long time = System.currentTimeMillis();

        JsonObject call = new JsonObject();
        JsonObject jheader = makeWebApiHeader(portalCookie);
        call.put("method", "GET");
        call.put("uri", uri);
        call.put("vlxremoteip", "::1");
        call.put("vlxgateway", "false");
        call.put("vlxwebapifront", "true");
        call.put("httpclientip", "::1");
        call.put("query", "");
        call.put("timestamp", "" + time);
        call.put("header", jheader);
        return call;
    }

    /**
     * Passes the session value twice: as its own header and inside a cookie header, for example
     * "vlxportalsessioncookie=abc" for the value abc.
     */
    private static JsonObject makeWebApiHeader(String portalCookie) {
        JsonObject jheader = new JsonObject();
        jheader.put(VlxWebApiCalls.VLXPORTALSESSIONCOOKIE, portalCookie);
        jheader.put("user-agent", "vlxwebapifront");
        jheader.put("content-type", "application/json");
        jheader.put("host", "localhost");
        jheader.put("cookie", VlxWebApiCalls.VLXPORTALSESSIONCOOKIE + "=" + portalCookie);
        return jheader;
    }

    /**
     * Returns null when the text is not valid JSON; the stack trace goes to standard error.
     */
    public static JsonObject parseResponse(String json) {
        JsonObject result;
        try {
            result = (JsonObject) Jsoner.deserialize(json);
        } catch (JsonException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Header names are lowercased and the query defaults to an empty string. vlxremoteuser appears
     * only when the container authenticated the user. A body that fails to parse leaves no "body"
     * key, and the request is still forwarded.
     */
    public static JsonObject getJSONRequest(HttpServletRequest request) {

        long time = System.currentTimeMillis();

        JsonObject jrequest = new JsonObject();
        JsonObject jheader = getJSONHeader(request);

        String remoteUser = request.getRemoteUser();
        if (remoteUser != null) {
            jrequest.put("vlxremoteuser", remoteUser);
        }
        jrequest.put("method", request.getMethod());
        jrequest.put("uri", request.getRequestURI());
        jrequest.put("vlxremoteip", VlxWebApiUtils.getRemoteIp(request));
        jrequest.put("vlxgateway", VlxWebApiUtils.isViaVlxGateway(request) ? "true" : "false");
        jrequest.put("vlxcookies", VlxWebApiUtils.getHttpCookieString(request));
        jrequest.put("httpclientip", request.getRemoteAddr());
        jrequest.put("query", (request.getQueryString() != null ? request.getQueryString() : ""));
        jrequest.put("timestamp", "" + time);
        jrequest.put("header", jheader);
        if (hasBody(request)) {
            try {
                jrequest.put("body", getJSONBody(request));
            } catch (NoJsonException nojson) {
                nojson.printStackTrace();
            }
        }
        return jrequest;
    }


    /**
     * Only POST with a positive length counts. A missing header makes parseLong(null) throw
     * NumberFormatException, so the length stays 0, and "0" also gives false.
     */
    private static boolean hasBody(HttpServletRequest request) {
        boolean body = false;
        if ("POST".equals(request.getMethod())) {
            String contentLengthS = request.getHeader("content-length");
            long contentLength = 0;
            try {
                contentLength = Long.parseLong(contentLengthS);
            } catch (NumberFormatException nfe) {
                // no op
            }
            body = (contentLength > 0);
        }
        return body;
    }


    /**
     * A fixed English locale keeps the lowercasing independent of the server locale. Only the
     * first value of a repeated header is kept, and names that differ only in case collapse to one
     * key, with the later value winning.
     */
    private static JsonObject getJSONHeader(HttpServletRequest request) {
        JsonObject jheaders = new JsonObject();
        Enumeration<String> it = request.getHeaderNames();
        while (it.hasMoreElements()) {
            String name = it.nextElement();
            String value = request.getHeader(name);
            jheaders.put(name.toLowerCase(Locale.ENGLISH), value);
        }
        return jheaders;
    }

    /**
     * Reads the stream as UTF-8. Any failure, including JSON that is not an object and fails the
     * cast, becomes NoJsonException. The reader is closed in finally, and close errors are
     * ignored.
     */
    private static JsonObject getJSONBody(HttpServletRequest req) throws NoJsonException {

        JsonObject returnobject = new JsonObject();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(req.getInputStream(), "UTF-8"));
            returnobject = (JsonObject) Jsoner.deserialize(br);
        } catch (Exception e) {
            try {
                System.out.println("No json:" + e);
            } catch (Exception ie) {
            }
            // no json
            throw new NoJsonException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioex) {
                }
            }
        }
        return returnobject;
    }


    /**
     * The html5 path is tested first for the prefix reason noted on the constants;
     * needsJsonResponce has already guaranteed that one branch matches.
     */
    private static void doExtJsonRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (request.getPathInfo().startsWith(V1_PORTAL_APPLICATION_STARTHTML5)) {
            doExtJsonRequestStartHtml5(request, response);
        } else if (request.getPathInfo().startsWith(V1_PORTAL_APPLICATION_START)) {
            doExtJsonRequestStart(request, response);
        }
    }


    private static void doExtJsonRequestStart(HttpServletRequest request, HttpServletResponse response)
            throws FileNotFoundException, IOException, UnsupportedEncodingException {
        JsonObject jrequest = getJSONRequestStart(request);
        doJsonResponse(request, response, jrequest);
    }

    /**
     * ensureBody ensures a body exists, so appId is always set; a missing or undecodable id yields
     * "404".
     */
    private static JsonObject getJSONRequestStart(HttpServletRequest request) throws FileNotFoundException {
        JsonObject jrequest = VlxWebApiCalls.getJSONRequest(request);
        JsonObject body = ensureBody(jrequest);
        String appId; // Application.id
        // Map to webtop object names
        String webtopObject = getWebtopObjectName(body);
        if (webtopObject == null || "".equals(webtopObject)) {
            appId = "404";
        } else {
            appId = VlxWebApiUtils.makeAppId(webtopObject);
        }
        body.put("appId", appId);
        return jrequest;
    }

    private static void doExtJsonRequestStartHtml5(HttpServletRequest request, HttpServletResponse response) throws FileNotFoundException, IOException, UnsupportedEncodingException {
        JsonObject jrequest = VlxWebApiCalls.getJSONRequestStartHtml5(request);
        doJsonResponse(request, response, jrequest);
    }

    /**
     * Fills cn, appId, instanceName, target and instanceUrl in the body; instanceName and target
     * both come from makeTarget(cn). With no usable id, the fixed name "Application Not Found" and
     * appId "404" are used.
     */
    private static JsonObject getJSONRequestStartHtml5(HttpServletRequest request) throws FileNotFoundException {
        JsonObject jrequest = VlxWebApiCalls.getJSONRequest(request);
        JsonObject body = ensureBody(jrequest);
        String webtopObject = getWebtopObjectName(body);
        String cn; // Configuration.name
        String appId; // Application.id
        // Map to webtop object names
        if (webtopObject == null || "".equals(webtopObject)) {
            cn = "Application Not Found";
            appId = "404";
            body.put("cn", cn);
            body.put("appId", appId);
            body.put("instanceName", VlxWebApiUtils.makeTarget(cn));
            body.put("target", VlxWebApiUtils.makeTarget(cn));
        } else {
            cn = VlxWebApiUtils.makeCn(webtopObject);
            body.put("cn", cn);
            appId = VlxWebApiUtils.makeAppId(webtopObject);
            body.put("appId", appId);
            body.put("instanceName", VlxWebApiUtils.makeTarget(cn));
            body.put("target", VlxWebApiUtils.makeTarget(cn));
        }
        // Built from the client's Host header for both branches.
        body.put("instanceUrl", getInstanceUrl(jrequest));
        return jrequest;
    }

    private static String getWebtopObjectName(JsonObject body) {
        String vlxappId = (String) body.get(VlxWebApiCalls.VLXAPPLICATIONID);
        return mapId2Name(vlxappId);
    }

    /**
     * A null id passes through as null without decoding.
     */
    private static String mapId2Name(String vlxappId) {
        String webtopObject = null;
        if (vlxappId != null) {
            webtopObject = deBase64(vlxappId);
        }
        return webtopObject;
    }

    /**
     * Puts a new body into jrequest itself, so the later serialization includes whatever callers
     * add to it.
     */
    private static JsonObject ensureBody(JsonObject jrequest) {
        JsonObject body = (JsonObject) jrequest.get("body");
        if (body == null) {
            body = new JsonObject();
            jrequest.put("body", body);
        }
        return body;
    }

    /**
     * Reads "host" from the lowercased header map, so it matches whatever case the client sent;
     * any port in the header is kept.
     */
    private static String getInstanceUrl(JsonObject jrequest) {
        JsonObject jheader = (JsonObject) jrequest.get("header");
        String host = (String) jheader.get("host");
        return ("https://" + host + "/v1/emulator/browser/ui/emulator.html");
    }

    /**
     * Uses the standard Base64 alphabet, not the URL-safe one. Invalid input throws
     * IllegalArgumentException, which turns into null; decoded bytes are read as UTF-8.
     */
    private static String deBase64(String vlxappId) {
        String nname;
        try {
            nname = new String(Base64.getDecoder().decode(vlxappId), "utf-8");
        } catch (Exception e) {
            nname = null;
        }
        return nname;
    }


    /**
     * Only loopback callers that did not come through the gateway get past the first check. The
     * secret header name is matched case-insensitively, and the first match is used. The message
     * is sent with an empty session cookie, and the response is left empty.
     */
    public static void handleTLogger(HttpServletRequest request, HttpServletResponse response) {
        if (!isLocalhost(request)) {
            return;
        }

        String logsecret = null;
        String name;
        Enumeration<String> names = request.getHeaderNames();
        while (names.hasMoreElements()) {
            name = names.nextElement();
            if ("Secretvlx".equalsIgnoreCase(name)) {
                logsecret = request.getHeader(name);
                break;
            }
        }

        // only callers knowing the log secret may write to the tlogger
        if (!VlxWebApi.logSecret.equals( logsecret)) {
            return;
        }

        // Taken from the query string or form parameters; with no message, nothing is sent.
        String logmsg = request.getParameter("logmsg");
        if (logmsg != null) {
            JsonObject jrequest = makeWebApiCall("", "/rensaza/api/v1/portal/tlogger");
            jrequest.put("logmsg", logmsg);
            doSocketCall(jrequest);
        }
    }


    /**
     * A request that comes through the gateway counts as non-local even when its remote address is
     * loopback.
     */
    private static boolean isLocalhost(HttpServletRequest request) {
        if (VlxWebApiUtils.isViaVlxGateway(request)) {
            return false; // gateway call => !localhost
        }
        return isLocalhost(request.getRemoteAddr());
    }

    /**
     * Exact text match only, so other spellings of a loopback address return false.
     */
    private static boolean isLocalhost(String hostname) {
        return ("127.0.0.1".equals(hostname) || "::1".equals(hostname));
    }

    /**
     * For local callers, decodes the id, maps it through makeAppId and writes the result as raw
     * UTF-8 with no content type. Non-local callers get an empty response.
     */
    public static void handleMapAppId(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException, IOException {
        logger.finest( "isLocalhost(request):" + isLocalhost(request));
        if (isLocalhost(request)) {
            String nname;
            String vlxappId = request.getParameter(VLXAPPLICATIONID);
            logger.finest( "vlxappid:" + vlxappId);
            nname = VlxWebApiUtils.makeAppId( mapId2Name(vlxappId));
            logger.finest( "appid:" + nname);
            if (nname != null) {
                response.setCharacterEncoding("UTF-8");
                response.getOutputStream().write(nname.getBytes("UTF-8"));
            }
        }
    }
    /**
     * Requires the pass cookie, the TTA cookie and a start id whose '-' is at index 1 or later.
     * "a-b" passes, while "-ab" (index 0) and "ab" (-1) do not. The session cookie may be null and
     * is passed on as it is. If any check fails, nothing is written.
     */
    public static void handleClientstart(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException, IOException {
        String vlxclientstartid = request.getParameter(VLXCLIENTSTARTID);
        String vlxsession = VlxNetUtils.getCookieValue(request, VLXPORTALSESSIONCOOKIE);
        String vlxpass = VlxNetUtils.getCookieValue(request, VLX_CLIENT_PASS);
        String vlxttaclientid = VlxNetUtils.getCookieValue(request, "TTA_CLIENT_COOKIE");
        JsonObject jrequest;
        if (
                (vlxpass != null) &&
                (vlxttaclientid != null) &&
                (vlxclientstartid != null) &&
                (vlxclientstartid.indexOf("-") > 0 )
           ) {
            jrequest = makeWebApiCall(vlxsession, "/rensaza/api/v1/portal/clientstart");
            jrequest.put(VLXCLIENTSTARTID, vlxclientstartid);
            jrequest.put("vlxclientpass", vlxpass);
            jrequest.put("vlxttaclientid", vlxttaclientid);
            String reply = doSocketCall(jrequest);
            JsonObject responceJson = parseResponse(reply);
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Pragma", "no-cache");
            // A date of 0 is the epoch, so the reply counts as already expired.
            response.setDateHeader("Expires", 0);
            // Only a reply with a code fragment is served as an inline .sgd file; otherwise the
            // no-cache headers go out with an empty body.
            if ((responceJson != null) && (responceJson.get("codefragment") != null)) {
                response.setContentType("application/oracle-sgd-url;charset=" + SGD_FILE_ENCODING.toString());
                response.setHeader("Content-Disposition", "inline; filename=\"" + "start-sgd-client.sgd" + "\"");
                response.getWriter().write("");
                response.getWriter().write((String) responceJson.get("codefragment"));
                response.getWriter().flush();
            } else {
                response.getWriter().flush();
            }
        }
    }
}
