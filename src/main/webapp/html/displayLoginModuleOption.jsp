<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<%@ page import="com.caltarex.proxylet.auth.utils.LoginModuleOption" %>
<jsp:useBean id="options" class="com.caltarex.proxylet.admauth.jspbeans.DisplayLoginModuleOptionJspbean" scope="request"/>
<% String error = null;
   try { options.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Login module options</title></head><body>
<h1>Options of <%= h(options.getLoginModuleName()) %> in <%= h(options.getAuthConfigName()) %></h1>
<%@ include file="menu.jspf" %>
<%= form(request, "displayLoginModuleOption.jsp") %>
<input type="hidden" name="authConfigName" value="<%= h(options.getAuthConfigName()) %>"/>
<input type="hidden" name="loginModule" value="<%= h(options.getLoginModuleName()) %>"/>
<table><tr><th></th><th>Option</th><th>Value</th></tr>
<% List opts = options.getOptionList();
   for (int i = 0; opts != null && i < opts.size(); i++) { LoginModuleOption o = (LoginModuleOption) opts.get(i); %>
<tr><td><input type="checkbox" name="chkOpt<%= i %>"/></td>
<td><input type="hidden" name="optName<%= i %>" value="<%= h(o.getName()) %>"/>
<a href="<%= link(request, "setLMOption.jsp?authConfigName=" + u(options.getAuthConfigName()) + "&loginModule=" + u(options.getLoginModuleName()) + "&optionName=" + u(o.getName())) %>"><%= h(o.getName()) %></a></td>
<td><input name="optValue<%= i %>" size="60" value="<%= h(o.getValue()) %>"/></td></tr>
<% } %>
</table>
<button type="submit" name="action" value="save">Save the values</button>
<button type="submit" name="action" value="delete">Delete the checked options</button></form>
<p><a href="<%= link(request, "displayAuthConfig.jsp?action=search&authConfigName=" + u(options.getAuthConfigName())) %>">Back to the configuration</a></p>
</body></html>
