<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="add" class="com.caltarex.proxylet.admauth.jspbeans.AddAuthConfigJspbean" scope="request"/>
<% String error = null;
   try { add.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Add an authentication configuration</title></head><body>
<h1>Add an authentication configuration</h1>
<%@ include file="menu.jspf" %>
<% if (add.addOK()) { %>
<p>Configuration <a href="<%= link(request, "displayAuthConfig.jsp?action=search&authConfigName=" + u(add.getAuthConfigName())) %>"><%= h(add.getAuthConfigName()) %></a> added.</p>
<% } %>
<%= form(request, "addAuthConfig.jsp") %>
Name <input name="authConfigName"/> <input type="submit" name="add.x" value="Add"/></form>
</body></html>
