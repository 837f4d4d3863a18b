<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<%@ page import="com.caltarex.proxylet.auth.utils.LoginModuleInformation" %>
<jsp:useBean id="display" class="com.caltarex.proxylet.admauth.jspbeans.DisplayAuthConfigJspbean" scope="request"/>
<% String error = null;
   try { display.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="display" title="<%= w(display.getAuthConfigName()) %>">
<%@ include file="menu.jspf" %>
<% List lms = display.getLoginModuleList(); List<String> save = new ArrayList<String>(Arrays.asList("action", "save", "authConfigName", display.getAuthConfigName()));
   for (int i = 0; lms != null && i < lms.size(); i++) {
     LoginModuleInformation lm = (LoginModuleInformation) lms.get(i); int n = i + 1;
     save.addAll(Arrays.asList("lmName" + n, lm.getLoginModuleName(), "lmOrder" + n, "$(o" + n + ")", "lmControlFlag" + n, "$(f" + n + ")")); %>
<p><a href="<%= link(request, "displayLoginModuleOption.jsp?action=search&authConfigName=" + u(display.getAuthConfigName()) + "&loginModule=" + u(lm.getLoginModuleName())) %>"><%= w(lm.getLoginModuleName()) %></a>
<input name="o<%= n %>" value="<%= w(lm.getInvokationOrder()) %>"/>
<select name="f<%= n %>" value="<%= w(lm.getControlFlagAsString()) %>"><option value="REQUIRED">required</option><option value="REQUISITE">requisite</option><option value="SUFFICIENT">sufficient</option><option value="OPTIONAL">optional</option></select>
<anchor>delete<%= go(request, "displayAuthConfig.jsp", "action", "delete", "authConfigName", display.getAuthConfigName(), "lmName1", lm.getLoginModuleName(), "chkOpt1", "on") %></anchor></p>
<% } %>
<p><anchor>Save<%= go(request, "displayAuthConfig.jsp", save.toArray(new String[0])) %></anchor>
<a href="<%= link(request, "addLoginModule.jsp?authConfigName=" + u(display.getAuthConfigName())) %>">Add a login module</a></p>
</card></wml>
