package com.caltarex.proxylet.admacauth.jspbeans;

import com.caltarex.proxylet.ac.xml.AccessControlParser;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.auth.xml.AuthParser;

import javax.servlet.http.HttpServletRequest;

/**
 * JSpbean to edit an authentication/access control configuration in XML.
 * Depending on the "type" parameter, the class will
 * modify either access control or authentication XML configuration.
 * The configuration is identified by the context name (contextName parameter)
 * and the agent (agentID parameter).
 * 
 */
public class EditXMLJspbean {

  private static final String AUTHENTICATION_TYPE = "authentication";
  private static final String ACCESS_CONTROL_TYPE = "accessControl";
  private static final String XML_CONTENT_PARAM   = "XMLContent";

  /* Local variables */
  private String contextName = null;
  private String type        = null;
  private boolean  updateDone = false;
  private String agentID        = null;
  private boolean  cancel     = false;

  public EditXMLJspbean() {}
  /**
   * Initialize the action
   * the XML modification is performed
   * 
   * @param request HttpServletRequest to retrieve parameters
   */
  public void init(HttpServletRequest request) throws Exception {
    // A missing or unknown type makes getXMLContent return null, since neither XML branch matches.
    contextName  = request.getParameter("contextName");
    type         = request.getParameter("type");
    agentID        = request.getParameter("agentID");

    // Image submit buttons post their click coordinates as name.x and name.y, so a non-empty
    // "apply.x" means the apply button was used.
    String     apply   = request.getParameter("apply.x");
    String     cancel     = request.getParameter("cancel.x");

    // Apply action
    if ((apply != null) && (!"".equals(apply))) {
              // Runs before the cancel check; if validation or saving throws, the cancel flag is
              // left unset.
              updateXML(request);
            }
    if ((cancel != null) && (!"".equals(cancel))) {
      // The local variable of the same name shadows the field, hence the explicit this.
      this.cancel = true;
    }
    
  }

  public String getType() {
    return this.type;
  }

  public String getContextName() {
    return this.contextName;
  }
  
  public String getAgentName() {
    return this.agentID;
  }
  
  /**
   * The method returns true if the action is canceled, false otherwise.
   */
  public boolean isActionCanceled() {
    return this.cancel;
  }

  /**
   * This method modifies the underlying <B>XMLUtils</B> object using the
   * XML sent by the GUI. If the XML sent by the GUI is syntactically corect, the
   * correspond configuration is saved and an updating done flag is set in the
   * class, otherwise, an <B>Exception</B> is thrown
   */
  private void updateXML(HttpServletRequest request) throws Exception {
    String xml = request.getParameter(XML_CONTENT_PARAM);
    if (AUTHENTICATION_TYPE.equals(this.type)) {
      try {
        // Parsing comes first so that XML the parser rejects is never saved; its exception
        // propagates and updateDone stays false.
        AuthParser parser = new AuthParser();
        parser.parse(xml.getBytes());
        XMLUtils.saveAuthConfig(xml, this.contextName, this.agentID);
      } catch (Exception saxEx) {
        throw saxEx;
      }
    } else if (ACCESS_CONTROL_TYPE.equals(this.type)) {
             try {
               AccessControlParser parser = new AccessControlParser();
               parser.parse(xml.getBytes());
               XMLUtils.saveAccessControlConfig(xml, this.contextName, this.agentID);
             } catch (Exception saxEx) {
               throw saxEx;
             }
    }
    this.updateDone = true;
  }

  /**
   * This method returns a flag specifying if the XML modification has been done
   * successfully
   */
  public boolean isUpdateDone() {
    return this.updateDone;
  }
  
  /**
   * Returns the XML content of the associated authentication/access control configuration.
   * 
   * @return A <B>String</B> containing the XML, <B>null</B> if no configuration is found
   */
  public String getXMLContent() throws Exception {
    // Stays null when the type is neither known value, as well as when no configuration is stored.
    byte[] xml = null;
    if (AUTHENTICATION_TYPE.equals(this.type)) {
      xml = XMLUtils.getAuthConfigAsByte(this.contextName, this.agentID);
    } else if (ACCESS_CONTROL_TYPE.equals(this.type)) {
      xml = XMLUtils.getAccessControlConfigAsByte(this.contextName, this.agentID);
    }
    if (xml == null) {
      return null;
    } else {
      // Decodes with the platform default charset.
      return new String(xml);
    }
    
  }
}
