<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="template" class="com.caltarex.proxylet.admauth.jspbeans.SetAuthConfigJspbean" scope="request"/>
<% String error = null;
   try { template.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Authentication templates</title></head><body>
<h1>Authentication templates</h1>
<%@ include file="menu.jspf" %>
<% if (template.isSetOK()) { %><p>Template <%= h(template.getConfigName()) %> stored for <%= h(template.getContextName()) %>.</p><% } %>
<%= form(request, "setAuthConfig.jsp") %>
<input type="hidden" name="action" value="setConfig"/>
<% List files = template.getConfigList(); %>
<select name="configFile"><% for (int i = 0; files != null && i < files.size(); i++) { %><option><%= h(files.get(i)) %></option><% } %></select>
<input type="submit" value="Store it for this context"/></form>
</body></html>
