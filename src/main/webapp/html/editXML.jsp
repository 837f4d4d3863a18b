<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="editor" class="com.caltarex.proxylet.admacauth.jspbeans.EditXMLJspbean" scope="request"/>
<% String error = null, xml = null;
   try { editor.init(request); } catch (Exception e) { error = e.getMessage(); }
   try { xml = error != null ? request.getParameter("XMLContent") : editor.getXMLContent(); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Edit the XML</title></head><body>
<h1>The <%= h(editor.getType()) %> XML</h1>
<%@ include file="menu.jspf" %>
<% if (editor.isUpdateDone()) { %><p>XML stored.</p><% } %>
<% if (editor.isActionCanceled()) { %><p>Nothing changed.</p><% } %>
<form method="post" action="<%= h(request.getContextPath()) %>/html/editXML.jsp"><%= hidden(request, "editXML.jsp") %>
<input type="hidden" name="type" value="<%= h(editor.getType()) %>"/>
<textarea name="XMLContent" rows="30" cols="100"><%= h(xml) %></textarea><br/>
<input type="submit" name="apply.x" value="Store"/> <input type="submit" name="cancel.x" value="Cancel"/></form>
</body></html>
