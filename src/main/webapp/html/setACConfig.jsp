<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="template" class="com.caltarex.proxylet.admac.jspbeans.SetACConfigJspbean" scope="request"/>
<% String error = null; List contexts = null;
   try { template.init(request); contexts = template.getContextNameList(); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Access control templates</title></head><body>
<h1>Access control templates</h1>
<%@ include file="menu.jspf" %>
<% if (template.isSetOK()) { %><p>Template <%= h(template.getConfigName()) %> stored for <%= h(template.getContextName()) %>.</p><% } %>
<%-- no hidden contextName: the context is the one chosen below --%>
<form method="get" action="<%= h(request.getContextPath()) %>/NxAuthServlet"><input type="hidden" name="page" value="setACConfig.jsp"/><input type="hidden" name="agentID" value="<%= h(request.getParameter("agentID")) %>"/>
<input type="hidden" name="action" value="setConfig"/>
Context <select name="contextName"><% for (int i = 0; contexts != null && i < contexts.size(); i++) { %><option<%= contexts.get(i).equals(request.getParameter("contextName")) ? " selected=\"selected\"" : "" %>><%= h(contexts.get(i)) %></option><% } %></select>
<% List files = template.getConfigList(); %>
Template <select name="configFile"><% for (int i = 0; files != null && i < files.size(); i++) { %><option><%= h(files.get(i)) %></option><% } %></select>
<input type="submit" value="Store it"/></form>
</body></html>
