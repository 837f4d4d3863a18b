<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="add" class="com.caltarex.proxylet.admauth.jspbeans.AddLoginModuleJspbean" scope="request"/>
<% String error = null;
   try { add.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="add" title="Add a login module">
<%@ include file="menu.jspf" %>
<% if (add.addOK()) { %><p><%= w(add.getLoginModuleName()) %> added to <%= w(add.getAuthConfigName()) %>.</p>
<% } else if (add.getLoginModuleNameList() != null) { %>
<p><select name="m"><% for (Object n : add.getLoginModuleNameList()) { %><option value="<%= w(n) %>"><%= w(n) %></option><% } %></select>
Order <input name="o"/>
<select name="f"><option value="REQUIRED">required</option><option value="REQUISITE">requisite</option><option value="SUFFICIENT">sufficient</option><option value="OPTIONAL">optional</option></select>
<anchor>Add<%= go(request, "addLoginModule.jsp", "authConfigName", add.getAuthConfigName(), "lmName", "$(m)", "lmOrder", "$(o)", "lmControlFlag", "$(f)", "apply.x", "1") %></anchor></p>
<% } %>
</card></wml>
