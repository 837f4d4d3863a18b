<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<%@ page import="com.caltarex.proxylet.auth.utils.LoginModuleOption" %>
<jsp:useBean id="options" class="com.caltarex.proxylet.admauth.jspbeans.DisplayLoginModuleOptionJspbean" scope="request"/>
<% String error = null;
   try { options.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="options" title="<%= w(options.getLoginModuleName()) %>">
<%@ include file="menu.jspf" %>
<% List opts = options.getOptionList();
   for (int i = 0; opts != null && i < opts.size(); i++) { LoginModuleOption o = (LoginModuleOption) opts.get(i); %>
<p><a href="<%= link(request, "setLMOption.jsp?authConfigName=" + u(options.getAuthConfigName()) + "&loginModule=" + u(options.getLoginModuleName()) + "&optionName=" + u(o.getName())) %>"><%= w(o.getName()) %></a>
= <%= w(o.getValue()) %>
<anchor>delete<%= go(request, "displayLoginModuleOption.jsp", "action", "delete", "authConfigName", options.getAuthConfigName(), "loginModule", options.getLoginModuleName(), "optName0", o.getName(), "optValue0", o.getValue(), "chkOpt0", "on") %></anchor></p>
<% } %>
</card></wml>
