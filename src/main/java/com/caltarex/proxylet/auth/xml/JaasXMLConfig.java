/*
 * Serves JAAS login configurations built from the XML authentication documents, cached per agent
 * and per context. A name of the form context##authConfig##agent is split into its parts. On first
 * use the matching context is loaded through AuthParser. The named list of LoginModuleInformation
 * is then sorted by invocation order and turned into AppConfigurationEntry objects, falling back
 * to the other list when the name has none. The constructor registers with ConfigMonitor, and each
 * change notification reloads only the named context for that agent, while refresh() empties the
 * whole cache. agentConfigurations is the shared state, read by getEntry and written by
 * initAgentCtxConfig and refresh.
 */
package com.caltarex.proxylet.auth.xml;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.proxylet.acauth.utils.ConfigMonitor;
import com.caltarex.proxylet.acauth.xml.XMLConfigException;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.auth.interfaces.AuthConfigListener;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class JaasXMLConfig extends Configuration implements AuthConfigListener {

	private Map agentConfigurations = new HashMap();
	private ConfigMonitor authConfigMonitor = null;

	public JaasXMLConfig() {
		super();
		// Registering here is what routes authConfigChanged calls into this instance.
		authConfigMonitor = ConfigMonitor.getInstance();
		authConfigMonitor.addListener(this);
	}

	public void authConfigChanged(String contextName, String agentID) {
		refresh(contextName, agentID);
	}

	/**
	 * A change reloads the context at once. If the reload fails, initAgentCtxConfig removes that
	 * context, so the next getEntry tries to load it again.
	 */
	private void refresh(String contextName, String agentID) {
		if (this.agentConfigurations == null) {
			return;
		}
		initAgentCtxConfig(contextName, null, agentID);
	}

	/**
	 * Empties the cache for every agent without reloading anything; each agent is loaded again on
	 * its next getEntry.
	 */
	public void refresh() {
		if (this.agentConfigurations == null) {
			return;
		}
		if (this.agentConfigurations.size() == 0) {
			return;
		}
		agentConfigurations.clear();
	}

	/**
	 * Returns the configuration for the given configuration name.
	 * 
	 * The given name is made of three parts separated by "##".
	 * 
	 */
	public AppConfigurationEntry[] getAppConfigurationEntry(String configName) {
		// The name is split on "##": for "A##B##C", getEntry receives A, B and C in that order,
		// and C is everything after the second "##". A name with no "##", starting with it, or
		// with only one, yields null.
		AppConfigurationEntry[] aces = null;
		String authConfigName = null;
		String agentID = null;
		int firstIndex = configName.indexOf("##");
		if (firstIndex <= 0) {
			if (Logger.isEnabled(3)) {
				debug("Cannot retrieve configuration because config name is null: "
						+ configName);
			}
			return aces;
		}
		String contextName = configName.substring(0, firstIndex);
		int beginIndex = firstIndex + "##".length();
		int secondIndex = configName.indexOf("##", beginIndex);
		if (secondIndex < 0) {
			if (Logger.isEnabled(3)) {
				debug("Cannot retrieve configuration because agent name is null: "
						+ configName);
			}
			return aces;
		} else {
			authConfigName = configName.substring(beginIndex, secondIndex);
			agentID = configName
					.substring(secondIndex + "##".length());
			aces = getEntry(contextName, authConfigName, agentID);
		}
		return aces;
	}

	/**
	 * Cache layout: agentConfigurations is keyed by the agent ID, its inner map by the context
	 * name, and that map's lists by the auth config name. A missing outer entry, or a context
	 * missing from it, triggers a load.
	 */
	public AppConfigurationEntry[] getEntry(String contextName,
			String authConfigName, String agentID) {
		AppConfigurationEntry[] aces = null;
		Map configuration = (Map) agentConfigurations.get(agentID);
		List loginModules = null;
		LoginModuleInformation lmi = null;
		if (Logger.isEnabled(3)) {
			debug("AMA : getEntry configName="
					+ authConfigName + " contextName=" + contextName);
		}
		// A load happens only when the agent or its context is missing. A cached context is reused
		// even when authConfigName is not in it.
		if (configuration == null || configuration.get(contextName) == null) {
			initAgentCtxConfig(contextName, authConfigName, agentID);
		}
		// Read again because initAgentCtxConfig may just have created the agent's map.
		configuration = (Map) agentConfigurations.get(agentID);
		if (configuration == null) {
			if (Logger.isEnabled(3)) {
				debug("No context configuration found for agent: " + agentID);
			}
			return aces;
		}

		Map config = (Map) configuration.get(contextName);
		if (config == null) {
			if (Logger.isEnabled(3)) {
				debug("No configuration found for context: " + contextName
						+ " in agent: " + agentID);
			}
			return aces;
		}
		if (config != null) {
			loginModules = (List) config.get(authConfigName);
			if (loginModules == null || loginModules.size() == 0) {
				// Stops the fallback recursion below: when other is itself empty or missing, the
				// result is null.
				if ("other".equalsIgnoreCase(authConfigName)) {
					if (Logger.isEnabled(3)) {
						debug("cannot find any default login configuration. Check in the DB");
					}
					return null;
				}
				if (Logger.isEnabled(3)) {
					debug("Cannot find any login module associated with configName : "
							+ authConfigName
							+ " default configuration will be used");
				}
				// Falls back by recursion with the same context and agent, so the cached context
				// is reused and no second load happens.
				aces = getEntry(contextName, "other", agentID);
			} else {
				aces = new AppConfigurationEntry[loginModules.size()];
				if (Logger.isEnabled(3)) {
					debug("Found Login Module Configuration for configName : "
							+ authConfigName);
				}
				// Sorts the cached list in place on each lookup, so the stored list ends up in
				// invocation order.
				Collections.sort(loginModules,
						new LoginModuleInformationComparator());
				for (int i = 0; i < loginModules.size(); ++i) {
					lmi = (LoginModuleInformation) loginModules.get(i);
					// Each sorted module becomes one entry, in the same position, built from its
					// class name, control flag and option map.
					aces[i] = new AppConfigurationEntry(lmi.getClassName(), lmi
							.getControlFlag(), lmi.getOptionMap());
					if (Logger.isEnabled(3)) {
						debug("Found Login Module : " + lmi.toString());
					}
				}
			}
		} else {
			if (!"other".equals(authConfigName)) {
				if (Logger.isEnabled(3)) {
					debug("No configuration found for configName: "
							+ authConfigName + " in context: "
							+ contextName + " in agent: " + agentID
							+ ". Default configuration will be used");
				}
			}
		}
		return aces;
	}

	/*
	 * Loads the configuration and stores it, or removes the stale entry when
	 * it could not be loaded.
	 */
	private void initAgentCtxConfig(String contextName,
			String authConfigName, String agentID) {
		// Parsing happens before the cache is touched. getConfig returns null on any failure after
		// logging it, which makes the branch below remove the context.
		Map config = getConfig(contextName, agentID);
		boolean bNew = false;

		Map configuration = (Map) agentConfigurations.get(agentID);
		if (configuration == null) {
			bNew = true;
			configuration = new HashMap();
		}

		if (config != null) {
			configuration.put(contextName, config);
		} else {
			configuration.remove(contextName);
		}

		// After a failed first load the outer map is still stored, empty. Later lookups of that
		// context load it again.
		if (bNew) {
			agentConfigurations.put(agentID, configuration);
		}
	}

	private static Map getConfig(String contextName, String agentID) {
		// A fresh AuthParser is built for each load. Read, parse and all other exceptions are
		// printed, logged at level 1 and swallowed, so callers see only null.
		AuthParser authParser = new AuthParser();
		Map config = null;
		try {
			byte[] cfg = XMLUtils.getAuthConfigAsByte(contextName, agentID);
			config = authParser.parse(cfg);
		} catch (ConfigException e1) {
			e1.printStackTrace();
			error("An error occured when trying to read authentication configuration file : "
					+ contextName);
		} catch (XMLConfigException e2) {
			e2.printStackTrace();
			error("An error occured when trying to parse authentication configuration file : "
					+ contextName);
		} catch (Exception e3) {
			e3.printStackTrace();
			error("An error occured when trying to retrieve authentication configuration file: "
					+ contextName);
		}
		return config;
	}

	protected static void debug(String s) {
		Logger.log(3, "JaasXMLConfig::" + s);
	}

	protected static void error(String s) {
		Logger.log(1, "JaasXMLConfig::" + s);
	}

	private class CtxConfigurationMap {
		private Map ctxConfigurations = new HashMap();
		private String agentID = null;

		public CtxConfigurationMap(String agentID) {
			this.agentID = agentID;
		}

		public String getAgentID() {
			return agentID;
		}

		public Map getCtxConfig(String ctxName) {
			return (Map) ctxConfigurations.get(ctxName);
		}

		public void addCtxConfig(String ctxName, Map config) {
			ctxConfigurations.put(ctxName, config);
		}
	}

	public boolean match(String s1, String s2) {
		// Exact, case-sensitive equality; throws NullPointerException when s2 is null.
		return s2.equals(s1);
	}

	public static void main(String[] args) {
		new JaasXMLConfig();
	}

	/**
	 * Allows to sort the module regarding their invocation Order
	 * 
	 */
	protected class LoginModuleInformationComparator implements Comparator {

		/**
		 * Orders by invocation order as a number, 2 before 10, then by name ignoring case.
		 */
		public int compare(Object o1, Object o2) throws ClassCastException {
			LoginModuleInformation lmi1 = (LoginModuleInformation) o1;
			LoginModuleInformation lmi2 = (LoginModuleInformation) o2;
			// Compares the invocation orders directly; only on a tie does the name comparison
			// below run.
			int byOrder = lmi1.getInvokationOrder().compareTo(lmi2.getInvokationOrder());
			if (byOrder != 0)
				return byOrder;
			// On a tie both strings start with the same order and zero-char prefix, so the result
			// reduces to comparing names ignoring case. For example, Ldap and jdbc at order 1 give
			// 1\0Ldap and 1\0jdbc, and jdbc sorts first.
			char separator = (char) 0;
			StringBuffer strbuf1 = new StringBuffer();
			StringBuffer strbuf2 = new StringBuffer();
			strbuf1.append(lmi1.getInvokationOrder()).append(separator).append(
					lmi1.getLoginModuleName());
			strbuf2.append(lmi2.getInvokationOrder()).append(separator).append(
					lmi2.getLoginModuleName());
			return strbuf1.toString().compareToIgnoreCase(strbuf2.toString());
		}
	}

}
