<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="add" class="com.caltarex.proxylet.admauth.jspbeans.AddAuthConfigJspbean" scope="request"/>
<% String error = null;
   try { add.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="add" title="Add a configuration">
<%@ include file="menu.jspf" %>
<% if (add.addOK()) { %><p><%= w(add.getAuthConfigName()) %> added.</p><% } %>
<p>Name <input name="n"/>
<anchor>Add<%= go(request, "addAuthConfig.jsp", "authConfigName", "$(n)", "add.x", "1") %></anchor></p>
</card></wml>
