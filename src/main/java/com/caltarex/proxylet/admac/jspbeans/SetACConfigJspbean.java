/*
 * Backs a JSP page that assigns an access-control configuration file to a proxylet context for an
 * agent. init stores the context and agent identifiers from the request. Only when the action
 * parameter equals "setConfig" does it also read the config file name and save it through
 * XMLUtils, setting the success flag. getContextNameList parses the agent's "pxlet.contexts"
 * configuration entry into context names, and getConfigList lists the files under the
 * "acauth/acxml/" resource directory. The page then reads the stored fields through the getters.
 */
package com.caltarex.proxylet.admac.jspbeans;

import com.caltarex.proxylet.acauth.utils.Utils;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.admac.exceptions.AdmACException;
import com.caltarex.proxylet.admacauth.AdmXMLUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SetACConfigJspbean {
    
    private static final String AGENT_PARAM = "agentID";
    private static final String CTX_PARAM = "contextName";
    private static final String CONFIG_NAME_PARAM = "configFile";
    private static final String ACTION_PARAM = "action";
    
    private static final String ACTION_SET_CONFIG = "setConfig";
    
    /**
     * Stays false until a save succeeds; a failed save leaves it unchanged because the exception
     * is thrown before the assignment.
     */
    private boolean isSetOK = false;
    
    private String contextName = null;
    private String configName = null; 
    private String agentID = null;
    
    public SetACConfigJspbean() {
    }
    
    /**
     * 
     * @return the list of contexts
     * @throws AdmACException
     */
    public List getContextNameList() throws AdmACException{
        AdmXMLUtils acxml = new AdmXMLUtils();
        List contextList = null;
        
        try {
            // Uses the agentID stored by init, so init has to run before this method for the right
            // agent's entry to be read.
            contextList = acxml.getAllContexts(Utils.getConfigEntryAsByte("pxlet.contexts", agentID));
        } catch(Exception e) {
            error("An exception occured while trying to retrieve context list", e);
            // Wraps any failure so the page sees only AdmACException, after error has already
            // printed the original stack trace.
            throw new AdmACException("An exception occured while trying to retrieve context list: "+e);
        }
        
        return contextList;
    }
    
    /**
     * 
     * @return the set of access control config files presents in the jar
     */
    public List getConfigList() {
        List configList = null;
        
        try {
            configList = Utils.getFilesFromResourceSubDir("acauth/acxml/");
        } catch (IOException e) {
            // On IOException the list stays null, so callers such as main must check for null
            // before iterating.
            error("an exception occured while trying to get config list: ",e);
        }
        
        return configList;
    }
    
    public void init(HttpServletRequest req) throws AdmACException {
        this.contextName = req.getParameter(CTX_PARAM);
        this.agentID = req.getParameter(AGENT_PARAM);
        String action = req.getParameter(ACTION_PARAM);
        // Putting the constant first handles a missing action parameter, in which case nothing is
        // saved and isSetOK stays false.
        if (ACTION_SET_CONFIG.equals(action)) {
            this.setConfig(req);
        }
    }
    
    public void setConfig(HttpServletRequest req) throws AdmACException {
        this.configName = req.getParameter(CONFIG_NAME_PARAM);
        this.setConfig();
    }
    
    private void setConfig() throws AdmACException {
        try {
            XMLUtils.saveAccessControlConfigFromFileName(this.configName, contextName, agentID);
        } catch (Exception e) {
            throw new AdmACException("Could not set access control configuration: "+e.getMessage());
        }
        
        // Reached only when the save returned without throwing.
        this.isSetOK = true;
    }
    
    public String getContextName() {
        return this.contextName;
    }

    public String getAgentName() {
        return this.agentID;
    }
    
    public boolean isSetOK() {
        return this.isSetOK;
    }
    
    public String getConfigName() {
        return this.configName;
    }
    
    /**
     * 
     * @param message the message to display
     * @param e the exception that occured and to display
     */
    private void error(String message, Exception e) {
        System.err.println("SetACConfigJspbean::"+message);
        e.printStackTrace();
    }
    
    public static void main(String args[]) {
        SetACConfigJspbean bean = new SetACConfigJspbean();
        List configList = bean.getConfigList();
        
        for (int i=0; configList != null && i<configList.size(); i++)
            System.out.println("Found config: "+configList.get(i));
    }
}
