<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="search" class="com.caltarex.proxylet.admauth.jspbeans.SearchAuthConfigJspbean" scope="session"/>
<% String error = null;
   try { search.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml><card id="search" title="Configurations">
<%@ include file="menu.jspf" %>
<p>Name <input name="c" value="<%= w(search.getSearchCriterion()) %>"/>
<anchor>Search<%= go(request, "searchAuthConfig.jsp?page=1", "action", "search", "searchCriterion", "$(c)") %></anchor></p>
<% List res = search.getResultInCurPage();
   if (res != null) { %>
<p><%= search.getResultSize() %> configuration(s), page <%= search.getCurPageNum() %>/<%= search.getPageTotal() %></p>
<% for (Object o : res) { String name = ((com.caltarex.proxylet.admauth.utils.AuthConfig) o).getName(); %>
<p><a href="<%= link(request, "displayAuthConfig.jsp?action=search&authConfigName=" + u(name)) %>"><%= w(name) %></a>
<a href="<%= link(request, "searchAuthConfig.jsp?page=1&action=delete&authConfigName=" + u(name)) %>">delete</a></p>
<% } %>
<p><% for (int p = search.getWindowStart(); p < search.getWindowStart() + search.getWindowSize(); p++) { %>
<a href="<%= link(request, "searchAuthConfig.jsp?page=" + p) %>"><%= p %></a>
<% } %></p>
<% } %>
</card></wml>
