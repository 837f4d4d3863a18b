/*
 * Holds one login-module parameter as a name/value pair plus a checked flag; toElement writes it
 * as a parameter element with parameter-name and parameter-value children, the same tags
 * LoginModuleInformation reads back.
 */
package com.caltarex.proxylet.auth.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginModuleOption implements Comparable {

	private String optionName = null;
	private String optionValue = null;
	/**
	 * Only stored and shown by toString, but because compareTo works on that text it also
	 * separates options that share a name and value.
	 */
	private boolean isChecked = false;

	public LoginModuleOption() {
	}

	public LoginModuleOption(String optionName, String optionValue) {
		this.optionName = optionName;
		this.optionValue = optionValue;
	}

	public void setName(String optionName) {
		this.optionName = optionName;
	}

	public String getName() {
		return (optionName);
	}

	public void setValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public String getValue() {
		return (optionValue);
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return (isChecked);
	}

	public String toString() {
		return ("Option name : " + optionName + " - Option value : " + optionValue + " - isChecked : " + isChecked);
	}

	/**
	 * Compares the full toString text, which starts with the name, then the value, then the
	 * checked flag; e.g. name "a" value "1" sorts before name "a" value "2". Anything that is not
	 * a LoginModuleOption, null included, gives -1.
	 */
	public int compareTo(Object loginModuleOption) {
		int notEqual = -1;

		if (!(loginModuleOption instanceof LoginModuleOption))
			return notEqual;

		String loginModuleOptionAsString = loginModuleOption.toString();
		return this.toString().compareTo(loginModuleOptionAsString);
	}

	public Element toElement(Document doc) {
		Element parameterElement = doc.createElement(LoginModuleInformation.PARAMETER);
		Element parameterNameElement = doc.createElement(LoginModuleInformation.PARAMETER_NAME);
		parameterNameElement.appendChild(doc.createTextNode(optionName));
		Element parameterValueElement = doc.createElement(LoginModuleInformation.PARAMETER_VALUE);
		parameterValueElement.appendChild(doc.createTextNode(optionValue));
		parameterElement.appendChild(parameterNameElement);
		parameterElement.appendChild(parameterValueElement);
		return parameterElement;
	}
}
