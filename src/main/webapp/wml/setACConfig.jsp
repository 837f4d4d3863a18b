<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="template" class="com.caltarex.proxylet.admac.jspbeans.SetACConfigJspbean" scope="request"/>
<% String error = null; List contexts = null;
   try { template.init(request); contexts = template.getContextNameList(); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="templates" title="AC templates">
<%@ include file="menu.jspf" %>
<% if (template.isSetOK()) { %><p><%= w(template.getConfigName()) %> stored for <%= w(template.getContextName()) %>.</p><% } %>
<p><select name="c"><% for (int i = 0; contexts != null && i < contexts.size(); i++) { %><option value="<%= w(contexts.get(i)) %>"><%= w(contexts.get(i)) %></option><% } %></select>
<% List files = template.getConfigList(); %>
<select name="t"><% for (int i = 0; files != null && i < files.size(); i++) { %><option value="<%= w(files.get(i)) %>"><%= w(files.get(i)) %></option><% } %></select>
<anchor>Store<go href="<%= w(request.getContextPath()) %>/NxAuthServlet" method="get"><postfield name="page" value="setACConfig.jsp"/><postfield name="contextName" value="$(c)"/><postfield name="agentID" value="<%= w(request.getParameter("agentID")) %>"/><postfield name="action" value="setConfig"/><postfield name="configFile" value="$(t)"/></go></anchor></p>
</card></wml>
