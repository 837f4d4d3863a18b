<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<%@ page import="com.caltarex.proxylet.auth.utils.*" %>
<jsp:useBean id="option" class="com.caltarex.proxylet.admauth.jspbeans.SetLMOptionJspbean" scope="request"/>
<% String error = null; OptionDef def = null; LoginModuleOption current = null;
   try { option.init(request); def = option.getOptionDef(); current = option.getLMOption(); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Login module option</title></head><body>
<h1>Option <%= h(option.getOptionName()) %> of <%= h(option.getLoginModuleName()) %> in <%= h(option.getAuthConfigName()) %></h1>
<%@ include file="menu.jspf" %>
<% if (option.setOK()) { %><p>Option saved.</p><% } %>
<% if (def != null) { %><p><%= h(def.getHelp()) %> (default: <%= h(def.getDefaultValueAsString()) %>)</p><% } %>
<%= form(request, "setLMOption.jsp") %>
<input type="hidden" name="authConfigName" value="<%= h(option.getAuthConfigName()) %>"/>
<input type="hidden" name="loginModule" value="<%= h(option.getLoginModuleName()) %>"/>
<input type="hidden" name="optionName" value="<%= h(option.getOptionName()) %>"/>
Value <input name="optionValue" size="60" value="<%= h(current == null ? "" : current.getValue()) %>"/>
<input type="submit" name="apply.x" value="Set"/></form>
<p><a href="<%= link(request, "displayLoginModuleOption.jsp?action=search&authConfigName=" + u(option.getAuthConfigName()) + "&loginModule=" + u(option.getLoginModuleName())) %>">Back to the options</a></p>
</body></html>
