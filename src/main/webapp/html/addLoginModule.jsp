<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="add" class="com.caltarex.proxylet.admauth.jspbeans.AddLoginModuleJspbean" scope="request"/>
<% String error = null;
   try { add.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Add a login module</title></head><body>
<h1>Add a login module to <%= h(add.getAuthConfigName()) %></h1>
<%@ include file="menu.jspf" %>
<% if (add.addOK()) { %>
<p>Login module <%= h(add.getLoginModuleName()) %> added to
<a href="<%= link(request, "displayAuthConfig.jsp?action=search&authConfigName=" + u(add.getAuthConfigName())) %>"><%= h(add.getAuthConfigName()) %></a>.</p>
<% } else if (add.getLoginModuleNameList() != null) { %>
<%= form(request, "addLoginModule.jsp") %>
<input type="hidden" name="authConfigName" value="<%= h(add.getAuthConfigName()) %>"/>
Login module <select name="lmName"><% for (Object n : add.getLoginModuleNameList()) { %><option><%= h(n) %></option><% } %></select>
Order <input name="lmOrder" size="3"/>
Control flag <select name="lmControlFlag"><option>REQUIRED</option><option>REQUISITE</option><option>SUFFICIENT</option><option>OPTIONAL</option></select>
<input type="submit" name="apply.x" value="Add"/></form>
<% } %>
</body></html>
