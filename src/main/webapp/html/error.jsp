<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<% String error = null; %>
<html><head><title>No such page</title></head><body>
<h1>No such page</h1>
<p>The page asked for does not exist.</p>
<%@ include file="menu.jspf" %>
</body></html>
