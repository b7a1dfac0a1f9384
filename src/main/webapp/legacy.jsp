<%@ page contentType="text/html; charset=EUC-KR" import="java.util.Enumeration" %>
<html>
<head><title>Legacy page</title></head>
<body>
<h3>session attributes</h3>
<%
  Enumeration names = session.getAttributeNames();
  while (names.hasMoreElements()) {
    String name = (String) names.nextElement();
    out.println("session " + name + " = " + session.getAttribute(name) + "<br>");
  }
%>
<h3>request parameters</h3>
<%
  names = request.getParameterNames();
  while (names.hasMoreElements()) {
    String name = (String) names.nextElement();
    out.println("param " + name + " = " + request.getParameter(name) + "<br>");
  }
%>
</body>
</html>
