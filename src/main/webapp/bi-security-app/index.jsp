<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>BI Security</title></head>
<body>
<h1>Signed in</h1>
<p>User: <span id="user"><%= String.valueOf(request.getRemoteUser()).replace("&", "&amp;").replace("<", "&lt;") %></span></p>
<p>Roles: <span id="roles"><%= String.valueOf(session.getAttribute("oracle.bi.security.approles")).replace("&", "&amp;").replace("<", "&lt;") %></span></p>
</body>
</html>
