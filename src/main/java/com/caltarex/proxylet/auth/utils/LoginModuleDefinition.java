/*
 * Describes a login module by class name, optional name and a map of option definitions; every
 * value in that map must be an OptionDef, since toString casts each one to read its name and
 * default value, and print sends that same text to the logger.
 */
package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginModuleDefinition {

	protected String className = null;
	protected String name = null;
	protected Map optionsDef = new HashMap();

	public LoginModuleDefinition() {
	}

	public LoginModuleDefinition(String className, String name) {
		this.className = className;
		this.name = name;
	}

	public LoginModuleDefinition(String className) {
		this.className = className;
	}

	public String getLoginModuleName() {
		return (name);
	}

	public void setLoginModuleName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return (className);
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Map getOptionsDef() {
		return (optionsDef);
	}

	public void setOptionsDef(Map optionsDef) {
		this.optionsDef = optionsDef;
	}

	/**
	 * Replaces any earlier definition stored under the same key.
	 */
	public void addOptionDef(String key, OptionDef value) {
		optionsDef.put(key, value);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n<LoginModuleDefinition>");
		sb.append("\n\tName             : ").append(name);
		sb.append("\n\tClass            : ").append(className);

		// A null map, which setOptionsDef can leave behind, prints as "No option" rather than
		// being iterated.
		if (optionsDef == null) {
			sb.append("\n\tNo option");
		} else {
			Collection values = optionsDef.values();
			if (values == null) {
				sb.append("\n\tNo option");
			} else {
				Iterator it = values.iterator();
				OptionDef option = null;
				String optionName = null;
				String optionValue = null;
				// Options print in the map's own iteration order, which need not match the order
				// they were added in.
				while (it.hasNext()) {
					option = (OptionDef) it.next();
					optionName = option.getName();
					optionValue = option.getDefaultValueAsString();
					sb.append("\n\toption name : ").append(optionName);
					sb.append(" option default value : ").append(optionValue);
				}
			}
		}

		sb.append("\n</LoginModuleDefinition>\n");
		return (sb.toString());
	}

	public void print() {
		debug(this.toString());
	}

	private void debug(String mesg) {
		Logger.log(this, 3, mesg);
	}

}
