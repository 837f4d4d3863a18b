<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<%@ page import="com.caltarex.proxylet.auth.utils.*" %>
<jsp:useBean id="option" class="com.caltarex.proxylet.admauth.jspbeans.SetLMOptionJspbean" scope="request"/>
<% String error = null; OptionDef def = null; LoginModuleOption current = null;
   try { option.init(request); def = option.getOptionDef(); current = option.getLMOption(); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="option" title="<%= w(option.getOptionName()) %>">
<%@ include file="menu.jspf" %>
<% if (option.setOK()) { %><p>Option saved.</p><% } %>
<% if (def != null) { %><p><%= w(def.getHelp()) %> (default: <%= w(def.getDefaultValueAsString()) %>)</p><% } %>
<p><input name="v" value="<%= w(current == null ? "" : current.getValue()) %>"/>
<anchor>Set<%= go(request, "setLMOption.jsp", "authConfigName", option.getAuthConfigName(), "loginModule", option.getLoginModuleName(), "optionName", option.getOptionName(), "optionValue", "$(v)", "apply.x", "1") %></anchor></p>
</card></wml>
