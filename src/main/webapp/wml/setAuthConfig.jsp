<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="template" class="com.caltarex.proxylet.admauth.jspbeans.SetAuthConfigJspbean" scope="request"/>
<% String error = null;
   try { template.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="templates" title="Auth templates">
<%@ include file="menu.jspf" %>
<% if (template.isSetOK()) { %><p><%= w(template.getConfigName()) %> stored for <%= w(template.getContextName()) %>.</p><% } %>
<% List files = template.getConfigList();
   for (int i = 0; files != null && i < files.size(); i++) { %>
<p><anchor><%= w(files.get(i)) %><%= go(request, "setAuthConfig.jsp", "action", "setConfig", "configFile", (String) files.get(i)) %></anchor></p>
<% } %>
</card></wml>
