<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<%@ page import="com.caltarex.proxylet.auth.utils.LoginModuleInformation" %>
<jsp:useBean id="display" class="com.caltarex.proxylet.admauth.jspbeans.DisplayAuthConfigJspbean" scope="request"/>
<% String error = null;
   try { display.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Authentication configuration</title></head><body>
<h1>Login modules of <%= h(display.getAuthConfigName()) %></h1>
<%@ include file="menu.jspf" %>
<%= form(request, "displayAuthConfig.jsp") %>
<input type="hidden" name="authConfigName" value="<%= h(display.getAuthConfigName()) %>"/>
<table><tr><th></th><th>Login module</th><th>Order</th><th>Control flag</th></tr>
<% List lms = display.getLoginModuleList();
   for (int i = 0; lms != null && i < lms.size(); i++) {
     LoginModuleInformation lm = (LoginModuleInformation) lms.get(i); int n = i + 1; %>
<tr><td><input type="checkbox" name="chkOpt<%= n %>"/></td>
<td><input type="hidden" name="lmName<%= n %>" value="<%= h(lm.getLoginModuleName()) %>"/>
<a href="<%= link(request, "displayLoginModuleOption.jsp?action=search&authConfigName=" + u(display.getAuthConfigName()) + "&loginModule=" + u(lm.getLoginModuleName())) %>"><%= h(lm.getLoginModuleName()) %></a></td>
<td><input name="lmOrder<%= n %>" size="3" value="<%= h(lm.getInvokationOrder()) %>"/></td>
<td><select name="lmControlFlag<%= n %>"><% for (String f : new String[] {"REQUIRED", "REQUISITE", "SUFFICIENT", "OPTIONAL"}) { %>
<option<%= f.equals(lm.getControlFlagAsString()) ? " selected=\"selected\"" : "" %>><%= f %></option><% } %></select></td></tr>
<% } %>
</table>
<button type="submit" name="action" value="save">Save the order and flags</button>
<button type="submit" name="action" value="delete">Delete the checked modules</button></form>
<p><a href="<%= link(request, "addLoginModule.jsp?authConfigName=" + u(display.getAuthConfigName())) %>">Add a login module</a></p>
</body></html>
