package com.caltarex.proxylet.admacauth;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards a requested page from the "wml" or "html" folder, chosen by the request's Accept
 * header.
 */
public class NxAuthServlet extends HttpServlet {

  private final static String PAGE_PARAMETER = "page";
  private final static String ERROR_PAGE_PARAMETER = "error_page";

  /**
   * Static, so the value is shared by every instance of this servlet class.
   */
  private static String errorPage = null;

  public NxAuthServlet() {
    super();
  }


  /**
   * Initializes this servlet
   *
   * @param config servlet configuration
   * @exception ServletException if fails
   */
  public void init(ServletConfig config) throws ServletException {
    errorPage = config.getInitParameter(ERROR_PAGE_PARAMETER);
    // Startup fails when the error_page init parameter is absent.
    if (errorPage == null)
      throw new ServletException("error_page parameter not set");
  }
  

  /**
   * Get method
   * 
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String page = request.getParameter(PAGE_PARAMETER);
        // A missing page, or one whose path climbs above its folder, gets the error page instead.
        if(page == null || !isWithinPageFolder(page))
            this.forwardTo(errorPage, request, response);
        else
            this.forwardTo(page, request, response);
            
  }
  
  
  /**
   * Forwards to the page <code>page</code>.
   * 
   * @param page the page to display.
   * @param request the request
   * @param response the response
   * @throws ServletException if a servlet problem occurs
   * @throws IOException if an IOexception problem occurs
   */
  protected void forwardTo ( String page, HttpServletRequest request, HttpServletResponse response) 
      throws ServletException, IOException {
      if(isWapRequest(request))
          this.displayPage(page, request, response, "wml");
      else
          this.displayPage(page, request, response, "html");
  }
  
  /** 
   * Displays the page <code>page</code>
   * @param path the page path
   * @param request the request
   * @param response the response
   * @param type the type
   * @throws ServletException if a servlet problem occurs
   * @throws IOException if an IOexception problem occurs
   */
  protected void displayPage(String path, HttpServletRequest request, HttpServletResponse response, String type) 
      throws ServletException, IOException {
      // A relative path, e.g. type "html" and page "a/b.jsp" give "html/a/b.jsp".
      RequestDispatcher rd = request.getRequestDispatcher(type + '/' + path);
      rd.forward(request, response);
  }
  
  
  /**
   * Detects WAP requests.
   * Only WAP request  contains the "text/vnd.wap.wml" in the ACCEPT header.
   * @param request the servlet request
   * @return true is the request is a WAP request.
   */
  public static boolean isWapRequest(HttpServletRequest request) {
    boolean ret = false;
    String acceptHeader = request.getHeader("accept");
    if (acceptHeader == null) {
    	warn ("isWapRequest: No header accept in the request. Request is considered to be HTML");
    	return ret;
    }
    
    // Any occurrence in the header counts, whatever its quality value.
    if (acceptHeader.indexOf ("text/vnd.wap.wml") >= 0)
      ret = true;

    return ret;
  }
      
      private static void warn(String msg){
          System.err.println("NxAuthServlet::" + msg);
      }

  /**
   * Checks that a page path does not leave the folder it is displayed from.
   * @param page the page path
   * @return true if the page stays inside its folder
   */
  private static boolean isWithinPageFolder(String page) {
    String p = page;
    // The query string is dropped before the path is checked.
    int q = p.indexOf('?');
    if (q >= 0)
      p = p.substring(0, q);
    // Backslashes count as separators, like '/'.
    p = p.replace('\\', '/');
    int depth = 0;
    String[] segments = p.split("/");
    for (int i = 0; i < segments.length; i++) {
      String seg = segments[i];
      // Path parameters after ';' are removed from each segment.
      int sc = seg.indexOf(';');
      if (sc >= 0)
        seg = seg.substring(0, sc);
      // "%2e" is decoded case-insensitively, so "%2E%2e" counts as "..".
      seg = seg.toLowerCase().replace("%2e", ".");
      // Empty and "." segments leave the depth unchanged.
      if (seg.length() == 0 || ".".equals(seg))
        continue;
      if ("..".equals(seg)) {
        depth--;
        // Depth must never drop below zero at any point. "a/../b" passes, but "a/../../b" goes 1,
        // 0, -1 and is rejected.
        if (depth < 0)
          return false;
      } else {
        depth++;
      }
    }
    return true;
  }
  
}
