/*
 * Backs a JSP page that shows and changes one option of a login module inside an authentication
 * configuration for a context and agent. init reads and trims the request parameters and, only
 * when apply.x is present and not blank, checks the value and writes it through
 * AuthConfigManager.updateOption. The lookup getters use the same fields: getOptionDef searches
 * the login module's option definitions, and getLMOption searches the options stored in the named
 * configuration, both by option name.
 */
package com.caltarex.proxylet.admauth.jspbeans;

import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.managers.AuthConfigManager;
import com.caltarex.proxylet.auth.utils.LoginModuleOption;
import com.caltarex.proxylet.auth.utils.OptionDef;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SetLMOptionJspbean
{
	private String authConfigName = null;
	private String loginModuleName = null;
	private String optionName = null;
	private String optionValue = null;
	private String contextName = null;
	private String apply = null;
	private boolean setOK = false;
	private String agentID = null;

	public void init(HttpServletRequest request) throws AdmAuthException {

		retrieveParameters(request);

		// An image submit control named apply sends apply.x, so its presence marks the form as
		// submitted; a plain page view only loads the fields.
		if (apply != null && !"".equals(apply.trim())) {
			setOption();
		}
	}

	public boolean setOK() {
		return setOK;
	}

	/**
	 * Each field is overwritten, so a missing parameter becomes null; every value except
	 * contextName, agentID and apply is trimmed.
	 */
	private void retrieveParameters(HttpServletRequest request) {
		this.contextName = request.getParameter("contextName");
		this.agentID = request.getParameter("agentID");
		this.authConfigName = request.getParameter("authConfigName");

		if (authConfigName != null)
			authConfigName = authConfigName.trim();

		this.loginModuleName = request.getParameter("loginModule");
		if (loginModuleName != null)
			loginModuleName = loginModuleName.trim();

		this.optionName = request.getParameter("optionName");
		if (optionName != null)
			optionName = optionName.trim();

		this.optionValue = request.getParameter("optionValue");
		if (optionValue != null)
			optionValue = optionValue.trim();

		this.apply = request.getParameter("apply.x");
	}

	private List getOptionList() throws AdmAuthException {
		return AuthConfigManager.getInstance().getOptionsForLoginModuleConfig(
				contextName, loginModuleName, agentID, authConfigName);

	}

	/**
	 * Returns null when no option name was given, no definitions exist, or none matches;
	 * definitions are looked up by login module alone, without the configuration name.
	 */
	public OptionDef getOptionDef() throws AdmAuthException {
		if (optionName == null)
			return null;

		List optionDefList = AuthConfigManager.getInstance()
				.getOptionsForLoginModuleDef(contextName, loginModuleName,
						agentID);
		if (optionDefList == null)
			return null;

		for (int i = 0; i < optionDefList.size(); i++) {
			OptionDef thisOption = (OptionDef) (optionDefList.get(i));
			if (optionName.equals(thisOption.getName()))
				return thisOption;
		}

		return null;

	}

	public LoginModuleOption getLMOption() throws AdmAuthException {
		List optionList = getOptionList();

		if (optionList == null)
			return null;

		for (int i = 0; i < optionList.size(); i++) {
			LoginModuleOption thisOption = (LoginModuleOption) optionList
					.get(i);

			// Matches by exact, case-sensitive name against the value trimmed in
			// retrieveParameters.
			if (thisOption.getName().equals(optionName)) {
				return thisOption;
			}
		}

		return null;
	}

	private void setOption() throws AdmAuthException {
		AuthConfigManager authConfigManager = AuthConfigManager.getInstance();
		try {
			checkOption();
		} catch (AdmAuthException e) {
			throw e;
		}
		// The value was trimmed when read, so a value of only spaces has already been rejected by
		// checkOption.
		LoginModuleOption lmo = new LoginModuleOption(optionName, optionValue);

		authConfigManager.updateOption(contextName, authConfigName,
				loginModuleName, lmo, agentID);

		// Reached only when updateOption returns without throwing, so setOK stays false after any
		// failure.
		setOK = true;
	}

	private void checkOption() throws AdmAuthException {
		if (optionValue == null || "".equals(optionValue.trim()))
			throw new AdmAuthException("Invalid option value.");
	}

	public String getContextName() {
		return contextName;
	}

	public String getAuthConfigName() {
		return authConfigName;
	}

	public void setAuthConfigName(String s) {
		this.authConfigName = s;
	}

	public String getLoginModuleName() {
		return loginModuleName;
	}

	public void setLoginModuleName(String s) {
		this.loginModuleName = s;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String s) {
		this.optionName = s;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String s) {
		this.optionValue = s;
	}

	public String getAgentName() {
		return agentID;
	}

}
