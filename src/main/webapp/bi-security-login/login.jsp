<%@ page contentType="text/html; charset=UTF-8" %>
<%!
  static String attr(String value) {
    if (value == null) return "";
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }
%>
<!DOCTYPE html>
<html>
<head><title>Sign In</title></head>
<body>
<h1>Sign In</h1>
<form method="post" action="login">
  <p><label>User name <input type="text" name="j_username" autofocus></label></p>
  <p><label>Password <input type="password" name="j_password"></label></p>
  <p><label>Language <input type="text" name="j_language" value="<%= attr(request.getParameter("lang") == null ? "en" : request.getParameter("lang")) %>"></label></p>
  <input type="hidden" name="j_accessibility" value="false">
  <input type="hidden" name="j_redirect" value="<%= attr(request.getParameter("redirect")) %>">
  <input type="hidden" name="j_profile_must" value="<%= attr(request.getParameter("profileMust")) %>">
  <p><button type="submit">Sign In</button></p>
</form>
</body>
</html>
