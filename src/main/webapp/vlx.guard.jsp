<%@ page session="false" contentType="text/html; charset=UTF-8" import="com.rensaza.portal.admin.VlxAdminGuard,com.rensaza.portal.webapi.VlxWebApiCalls,java.util.UUID" %><%
	VlxAdminGuard guard = (VlxAdminGuard) request.getAttribute("VlxAdminGuard");
	if (guard == null || VlxWebApiCalls.getUsername(request) == null) {
		response.sendRedirect(request.getContextPath() + "/vlx.forbidden.html");
		return;
	}
	String key = UUID.randomUUID().toString();
	guard.add(key);
	Cookie cookie = new Cookie("RENSAZA_FILTER", key);
	cookie.setPath("/");
	cookie.setHttpOnly(true);
	response.addCookie(cookie);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Admin access</title></head>
<body>
<h1>Admin access granted</h1>
<p>The admin pages are open to this browser for a day.</p>
</body>
</html>
