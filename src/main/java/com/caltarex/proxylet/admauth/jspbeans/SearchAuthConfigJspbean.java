/*
 * Backs a JSP page that searches, pages through and deletes authentication configurations for one
 * context and agent. Each request goes through init, which reads the request parameters, can clear
 * the held search state, runs a search or a delete through AuthConfigManager, then cuts the held
 * result into the page asked for. The result list, current page and page total stay in fields
 * between calls, so the getters for the page window and the next or previous links read the state
 * init left behind. generateFirstPage pages a list given by the caller instead of the held search
 * result.
 */
package com.caltarex.proxylet.admauth.jspbeans;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.managers.AuthConfigManager;
import com.caltarex.proxylet.admauth.utils.AuthConfig;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SearchAuthConfigJspbean
{
	private static final String STAR_CRITERION = "*";
	private static final String SEARCH_ACTION = "search";
	private static final String DELETE_ACTION = "delete";
	private static final int DEFAULT_RECORD_PER_PAGE = 10;
	private static final int WINDOW_MAX_SIZE = 5;
	private static final String RESET_VALUE = "1";
	/**
	 * Rows per page; init replaces it from the recordPerPage parameter whenever one is sent.
	 */
	private int recordPerPage = DEFAULT_RECORD_PER_PAGE;
	private String configName = null;
	private String searchCriterion = null;
	private String searchOperator = null;
	/**
	 * Full result of the last search or delete; it stays on the instance, so a later init with
	 * only a page parameter pages the same list.
	 */
	private List searchResult;
	private List resultInCurPage;
	private int resultSize;
	/**
	 * Set by init from getPageTotal and by generateFirstPage; the window and navigation getters
	 * read it.
	 */
	private int pageTotal;
	private int currentPage;
	private int currentRecordNumber;
	private int recordNumberForCurrentPage;
	private String authConfigToDelete;
	private String contextName = null;
	private String agentID = null;

	public void setRecordPerPage(int n) {
		this.recordPerPage = n;
	}

	public int getRecordPerPage() {
		return recordPerPage;
	}

	/**
	 * Centres a window of up to five pages on the current page, moved to stay inside 1..pageTotal.
	 * With 10 pages, page 5 gives start 3 (pages 3..7), page 2 gives 1, and page 9 gives last 11,
	 * past the end, so the loop picks 10 - 4 = 6 (pages 6..10). The lower-edge check runs first,
	 * so with 3 pages every page starts at 1.
	 */
	public int getWindowStart() {
		int first = currentPage - WINDOW_MAX_SIZE / 2;
		int last = currentPage + WINDOW_MAX_SIZE / 2;
		if (1 <= first && last <= pageTotal)
			return first;
		else if (1 >= first)
			return 1;
		else if (pageTotal < last) {
			// Takes the largest back-off of at most four pages that stays at or above page 1; with
			// 4 pages and page 4 current, 4 - 4 is 0, so it returns 4 - 3 = 1.
			for (int i = WINDOW_MAX_SIZE - 1; i > 0; i--) {
				if (pageTotal - i >= 1)
					return pageTotal - i;
			}
		}

		return 1;

	}

	/**
	 * The window holds five pages, or fewer when there are fewer pages.
	 */
	public int getWindowSize() {
		if (WINDOW_MAX_SIZE <= pageTotal)
			return WINDOW_MAX_SIZE;
		else
			return pageTotal;
	}

	/**
	 * Stays on the last page instead of going past it.
	 */
	public int getNextPage() {
		if (currentPage == pageTotal)
			return pageTotal;
		else
			return currentPage + 1;
	}

	/**
	 * Stays on page 1 instead of going to page 0.
	 */
	public int getPreviousPage() {
		if (currentPage == 1)
			return 1;
		else
			return currentPage - 1;
	}

	public void setSearchCriterion(String searchCriterion) {
		this.searchCriterion = searchCriterion;
	}

	public String getSearchCriterion() {
		return searchCriterion;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getConfigName() {
		return configName;
	}

	public String getContextName() {
		return contextName;
	}

	public void setSearchResult(List searchResult) {
		this.searchResult = searchResult;
	}

	public List getSearchResult() {
		return searchResult;
	}

	public void setResultInCurPage(List resultInCurPage) {
		this.resultInCurPage = resultInCurPage;
	}

	public List getResultInCurPage() {
		return resultInCurPage;
	}

	/**
	 * Counts the held search result, giving 0 before any search or after a reset.
	 */
	public int getResultSize() {
		return searchResult == null ? 0 : searchResult.size();
	}

	public void setRecordNumberForCurrentPage(int recordNumberForCurrentPage) {
		this.recordNumberForCurrentPage = recordNumberForCurrentPage;
	}

	public int getRecordNumberForCurrentPage() {
		return recordNumberForCurrentPage;
	}

	public void setCurPageNum(int pageNum) {
		this.currentPage = pageNum;
	}

	public int getCurPageNum() {
		return currentPage;
	}

	public void setCurRecordNum(int recordNum) {
		this.currentRecordNumber = recordNum;
	}

	public int getCurRecordNum() {
		return currentRecordNumber;
	}

	public void setAuthConfigToDelete(String authConfig) {
		this.authConfigToDelete = authConfig;
	}

	public String getAuthConfigToDelete() {
		return authConfigToDelete;
	}

	public String getSearchOperator() {
		return searchOperator;
	}

	/**
	 * Every parameter is read before the reset, the action runs before paging, and paging comes
	 * last because goToPage reads searchResult and pageTotal as the action left them.
	 */
	public void init(HttpServletRequest request) throws AdmAuthException {
		String reset = request.getParameter("reset");
		String pageNumber = request.getParameter("page");
		this.contextName = request.getParameter("contextName");
		this.agentID = request.getParameter("agentID");
		this.searchCriterion = request.getParameter("searchCriterion");
		this.searchOperator = request.getParameter("searchOperator");
		String action = request.getParameter("action");
		String recordPerPageStr = request.getParameter("recordPerPage");

		// The reset value clears the state. This runs after the parameters are read, so a reset
		// also drops this request's searchCriterion and searchOperator, and a search then falls
		// back to "*" and a list lookup.
		if (reset != null && RESET_VALUE.equals(reset)) {
			reset();
		}

		if (recordPerPageStr != null) {
			try {
				// A value that is not an integer falls back to 10 instead of failing the request.
				recordPerPage = new Integer(recordPerPageStr).intValue();
			} catch (NumberFormatException e) {
				recordPerPage = DEFAULT_RECORD_PER_PAGE;
			}
		}

		if (SEARCH_ACTION.equals(action))
			search(request);
		else if (DELETE_ACTION.equals(action))
			delete(request);

		// With no result held, for example after a reset with no action, the page fields keep
		// their previous values.
		if (searchResult == null)
			return;

		pageTotal = getPageTotal();

		// A page parameter that is not a number is only printed by goToPage(String), and the page
		// stays as it was.
		if (pageNumber != null)
			goToPage(pageNumber);
		else
			goToPage(1);

	}

	/**
	 * Leaves recordPerPage, the page counters, contextName and agentID as they are.
	 */
	private void reset() {
		configName = null;
		searchResult = null;
		resultInCurPage = null;
		searchOperator = null;
		searchCriterion = null;
		authConfigToDelete = null;
	}

	private void search(HttpServletRequest request) throws AdmAuthException {
		searchResult = searchAuthConfig();
	}

	/**
	 * The configuration name comes from the authConfigName parameter, not the configName field;
	 * the search runs again afterwards so the page shows what remains.
	 */
	private void delete(HttpServletRequest request) throws AdmAuthException {
		String configName = request.getParameter("authConfigName");
		AuthConfigManager.getInstance().removeAuthConfig(contextName,
				configName, agentID);
		searchResult = searchAuthConfig();
	}

	/**
	 * For 23 results at 10 per page, page 3 covers indexes 20..22, so endRecord is 23 and the
	 * count is 3. A page past the end gives the last page; with no result (pageTotal 0), page 1
	 * lists nothing. Any failure is only printed. The page fields are set after the list is built,
	 * so they keep their previous values.
	 */
	private void goToPage(int nbPage) throws AdmAuthException {
		if (nbPage > pageTotal)
			nbPage = Math.max(pageTotal, 1);
		try {
			List listCurPage = new ArrayList();
			// With 10 per page, page 1 starts at index 0 and page 3 at index 20.
			int startRecord = (nbPage - 1) * recordPerPage;
			int endRecord = -1;

			// Only the last page, or an empty result, stops at the list size; every earlier page
			// is full.
			if (pageTotal == nbPage || pageTotal == 0) {
				endRecord = getResultSize();
			} else {
				endRecord = nbPage * recordPerPage;
			}

			for (int i = startRecord; i < endRecord; i++) {
				listCurPage.add((AuthConfig) getSearchResult().get(i));
			}

			setResultInCurPage(listCurPage);
			setCurPageNum(nbPage);
			setCurRecordNum(endRecord);
			setRecordNumberForCurrentPage(endRecord - startRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void goToPage(String nbPage) throws AdmAuthException {
		int numPage = 0;

		try {
			numPage = new Integer(nbPage).intValue();
			goToPage(numPage);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or blank criterion becomes "*", and the trimmed value is stored back in the field,
	 * so getSearchCriterion returns what was searched. Operator "IS" goes to getAuthConfig; any
	 * other operator, or none, goes to getAuthConfigList.
	 */
	public List searchAuthConfig() throws AdmAuthException {
		if (searchCriterion == null)
			searchCriterion = STAR_CRITERION;
		else
			searchCriterion = searchCriterion.trim();

		if ("".equals(searchCriterion))
			searchCriterion = STAR_CRITERION;

		if ("IS".equals(searchOperator)) {
			return AuthConfigManager.getInstance().getAuthConfig(contextName,
					searchCriterion, agentID);
		} else {
			return AuthConfigManager.getInstance().getAuthConfigList(
					contextName, searchCriterion, agentID);
		}

	}

	/**
	 * Rounds up: 23 results at 10 per page give 2 full pages plus 1, so 3; 20 results give exactly
	 * 2; no result gives 0.
	 */
	public int getPageTotal() {
		int pageTotal = 0;

		if (searchResult == null)
			return 0;
		else {
			if (searchResult.size() % recordPerPage == 0)
				pageTotal = searchResult.size() / recordPerPage;
			else
				pageTotal = searchResult.size() / recordPerPage + 1;

			return pageTotal;
		}

	}

	/**
	 * Sets pageTotal and page 1 from the given list without touching searchResult. With more than
	 * one page, page 1 holds the first recordPerPage items; otherwise the given list itself
	 * becomes the page. A null or empty list only clears the page list and leaves pageTotal as it
	 * was.
	 */
	public void generateFirstPage(List listResult) {
		List listCurPage = new ArrayList();
		int pageTotal = 0;
		int i = 0;

		if (listResult == null || listResult.size() == 0) {
			setResultInCurPage(null);
			return;
		}

		if (listResult.size() % recordPerPage == 0)
			pageTotal = listResult.size() / recordPerPage;
		else
			pageTotal = listResult.size() / recordPerPage + 1;

		this.pageTotal = pageTotal;
		if (pageTotal > 1) {
			for (; i < recordPerPage; i++) {
				listCurPage.add((List) listResult.get(i));
			}

			setResultInCurPage(listCurPage);
			setCurRecordNum(recordPerPage);
			setRecordNumberForCurrentPage(recordPerPage);
		} else {
			setResultInCurPage(listResult);
			setCurRecordNum(listResult.size());
			setRecordNumberForCurrentPage(listResult.size());
		}

		setCurPageNum(1);
	}

	/**
	 * Compares with pageTotal, so it is false once the current page is the last one.
	 */
	public boolean hasNextPage() {
		return (currentPage != pageTotal);
	}

	public boolean hasPreviousPage() {
		return (currentPage != 1);
	}

	private void error(String msg) {
		Logger.log(this, 0, "Auth - SearchAuthConfigJspbean::" + msg);
	}

	private void error(String msg, Exception e) {
		Logger.log(this, 0, "Auth - SearchAuthConfigJspbean::" + msg, e);
	}

	public String getAgentName() {
		return agentID;
	}
	
	// return true if there is a auth config set for the 
	// current context / agent
	public boolean isConfigurationSet() {
		// Any exception while reading the stored bytes also counts as not set.
		try {
			if (XMLUtils.getAuthConfigAsByte(contextName, agentID) == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
