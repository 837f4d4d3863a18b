<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" trimDirectiveWhitespaces="true" %><%@ include file="/WEB-INF/common.jspf" %>
<jsp:useBean id="search" class="com.caltarex.proxylet.admauth.jspbeans.SearchAuthConfigJspbean" scope="session"/>
<% String error = null;
   try { search.init(request); } catch (Exception e) { error = e.getMessage(); } %>
<html><head><title>Authentication configurations</title></head><body>
<h1>Authentication configurations</h1>
<%@ include file="menu.jspf" %>
<%= form(request, "searchAuthConfig.jsp?page=1") %>
<input type="hidden" name="action" value="search"/>
Name <select name="searchOperator"><option value="LIKE">matches</option><option value="IS">is</option></select>
<input name="searchCriterion" value="<%= h(search.getSearchCriterion()) %>"/> (* for any text)
<input name="recordPerPage" size="3" value="<%= search.getRecordPerPage() %>"/> a page
<input type="submit" value="Search"/></form>
<% List res = search.getResultInCurPage();
   if (res != null) { %>
<p><%= search.getResultSize() %> configuration(s), page <%= search.getCurPageNum() %> of <%= search.getPageTotal() %></p>
<ul>
<% for (Object o : res) { String name = ((com.caltarex.proxylet.admauth.utils.AuthConfig) o).getName(); %>
<li><a href="<%= link(request, "displayAuthConfig.jsp?action=search&authConfigName=" + u(name)) %>"><%= h(name) %></a>
 <a href="<%= link(request, "searchAuthConfig.jsp?page=1&action=delete&authConfigName=" + u(name)) %>">[delete]</a></li>
<% } %>
</ul>
<p><% if (search.hasPreviousPage()) { %><a href="<%= link(request, "searchAuthConfig.jsp?page=" + search.getPreviousPage()) %>">previous</a><% } %>
<% for (int p = search.getWindowStart(); p < search.getWindowStart() + search.getWindowSize(); p++) { %>
<a href="<%= link(request, "searchAuthConfig.jsp?page=" + p) %>"><%= p %></a>
<% } %>
<% if (search.hasNextPage()) { %><a href="<%= link(request, "searchAuthConfig.jsp?page=" + search.getNextPage()) %>">next</a><% } %></p>
<% } else if (!search.isConfigurationSet()) { %>
<p>No authentication configuration is stored for this context yet: apply a template.</p>
<% } %>
</body></html>
