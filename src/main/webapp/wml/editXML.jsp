<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="editor" class="com.caltarex.proxylet.admacauth.jspbeans.EditXMLJspbean" scope="request"/>
<% String error = null, xml = null;
   try { editor.init(request); } catch (Exception e) { error = e.getMessage(); }
   try { xml = error != null ? request.getParameter("XMLContent") : editor.getXMLContent(); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="edit" title="<%= w(editor.getType()) %>">
<%@ include file="menu.jspf" %>
<% if (editor.isUpdateDone()) { %><p>XML stored.</p><% } %>
<p><input name="x" value="<%= w(xml) %>"/>
<anchor>Store<go href="<%= w(request.getContextPath()) %>/wml/editXML.jsp" method="post"><postfield name="contextName" value="<%= w(request.getParameter("contextName")) %>"/><postfield name="agentID" value="<%= w(request.getParameter("agentID")) %>"/><postfield name="type" value="<%= w(editor.getType()) %>"/><postfield name="XMLContent" value="$(x)"/><postfield name="apply.x" value="1"/></go></anchor></p>
</card></wml>
