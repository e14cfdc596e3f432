<%@ page contentType="text/html; charset=UTF-8" %>
<%!
  static String attr(String value) {
    if (value == null) return "";
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }
%>
<!DOCTYPE html>
<html>
<head><title>Sign In Failed</title></head>
<body>
<h1>Sign In Failed</h1>
<p>The user name or password is not correct.</p>
<p><a href="login.jsp?redirect=<%= attr(java.net.URLEncoder.encode(String.valueOf(request.getParameter("redirect")), "UTF-8")) %>&amp;lang=<%= attr(java.net.URLEncoder.encode(String.valueOf(request.getParameter("lang")), "UTF-8")) %>">Try again</a></p>
</body>
</html>
