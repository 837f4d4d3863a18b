/*
 * Backs a JSP page that lists the authentication configuration files under the acauth/authxml/
 * resource folder and saves a chosen one for a context and agent. init records the context and
 * agent, and only when the action parameter is "setConfig" reads the file name and hands all three
 * to XMLUtils.saveAuthConfigFromFileName. isSetOK becomes true only after that save returns.
 */
package com.caltarex.proxylet.admauth.jspbeans;

import com.caltarex.proxylet.acauth.utils.Utils;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.admac.exceptions.AdmACException;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SetAuthConfigJspbean {

	private static final String AGENT_PARAM = "agentID";
	private static final String CTX_PARAM = "contextName";
	private static final String CONFIG_NAME_PARAM = "configFile";
	private static final String ACTION_PARAM = "action";
	private static final String ACTION_SET = "setConfig";

	private boolean isSetOK = false;
	private String contextName = null;
	private String configName = null;
	private String agentID = null;

	public SetAuthConfigJspbean() {
	}

	/**
	 * Returns null, after printing the error, when the folder cannot be read.
	 */
	public List getConfigList() {
		List configList = null;
		try {
			configList = Utils.getFilesFromResourceSubDir("acauth/authxml/");
		} catch (IOException e) {
			error("an exception occured while trying to get config list: ", e);
		}
		return configList;
	}

	public void init(HttpServletRequest request) throws AdmACException {
		contextName = request.getParameter(CTX_PARAM);
		agentID = request.getParameter(AGENT_PARAM);

		String action = request.getParameter(ACTION_PARAM);
		// Any other action, or none, only records the context and agent.
		if (ACTION_SET.equals(action))
			setConfig(request);
	}

	public void setConfig(HttpServletRequest request) throws AdmACException {
		configName = request.getParameter(CONFIG_NAME_PARAM);
		setConfig();
	}

	private void setConfig() throws AdmACException {
		try {
			XMLUtils.saveAuthConfigFromFileName(configName, contextName,
					agentID);
		} catch (Exception e) {
			// Wraps any failure, keeping only its message, and leaves isSetOK false.
			throw new AdmACException(
					"Could not set access control configuration: "
							+ e.getMessage());
		}

		isSetOK = true;
	}

	public String getContextName() {
		return contextName;
	}

	public String getAgentName() {
		return agentID;
	}

	public boolean isSetOK() {
		return isSetOK;
	}

	public String getConfigName() {
		return configName;
	}

	private void error(String msg, Exception e) {
		System.err.println("SetAuthConfigJspbean::" + msg);
		e.printStackTrace();
	}

	// test
	public static void main(String[] args) {
		// Prints each file found; the null check in the loop covers a listing that failed.
		SetAuthConfigJspbean instance = new SetAuthConfigJspbean();
		List confList = instance.getConfigList();
		for (int i = 0; confList != null && i < confList.size(); i++) {
			System.out.println("Found config: " + confList.get(i));
		}
	}

}
