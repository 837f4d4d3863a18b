/*
 * Holds one login module's configuration entry: name, invocation order, JAAS control flag and an
 * ordered list of LoginModuleOption name/value pairs, alongside the inherited class name. The
 * Element constructor reads the children of a login-module-config element into these fields, and
 * toElement writes them back under the same tag names. Control flags arrive as text and are mapped
 * case-insensitively to LoginModuleControlFlag constants; getControlFlagAsString maps them back.
 * getOptionMap turns the option list into a name-to-value map for lookups.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.acauth.xml.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginModuleInformation extends LoginModuleDefinition {

	public static final String LOGIN_MODULE_CONFIG = "login-module-config";
	public static final String LOGIN_MODULE_NAME = "login-module-name";
	public static final String INVOKATION_ORDER = "invokation-order";
	public static final String CONTROL_FLAG = "control-flag";
	public static final String PARAMETER = "parameter";
	public static final String PARAMETER_NAME = "parameter-name";
	public static final String PARAMETER_VALUE = "parameter-value";

	/**
	 * Null until set; toElement returns null for as long as it stays null.
	 */
	private Integer invokationOrderNr = null;
	/**
	 * Stays null when no flag, or text other than the four flag names, was given.
	 */
	private LoginModuleControlFlag controlFlag = null;
	/**
	 * Kept in insertion order and separate from the inherited optionsDef map; the same name may
	 * appear more than once here.
	 */
	private List options = new ArrayList();
	private boolean isChecked = false;

	public LoginModuleInformation() {
	}

	/**
	 * Flag text is matched ignoring case, e.g. "Sufficient" gives SUFFICIENT, while "MANDATORY"
	 * matches nothing and leaves the flag null.
	 */
	public LoginModuleInformation(String className, String controlFlag) {

		super(className);

		if (controlFlag != null) {
			if (controlFlag.equalsIgnoreCase("REQUIRED"))
				this.controlFlag = LoginModuleControlFlag.REQUIRED;
			else if (controlFlag.equalsIgnoreCase("REQUISITE"))
				this.controlFlag = LoginModuleControlFlag.REQUISITE;
			else if (controlFlag.equalsIgnoreCase("SUFFICIENT"))
				this.controlFlag = LoginModuleControlFlag.SUFFICIENT;
			else if (controlFlag.equalsIgnoreCase("OPTIONAL"))
				this.controlFlag = LoginModuleControlFlag.OPTIONAL;
		}
	}

	/**
	 * The class name is not read from the element, so it stays null after this constructor.
	 */
	public LoginModuleInformation(Element externalForm) {

		String name = null;
		String controlFlag = null;
		List options = new ArrayList();
		Integer invokationOrderNr = null;
		ArrayList elements = XMLUtils.getChildElements(externalForm);
		String parameterName = null;
		String parameterValue = null;

		// Children are matched by tag name and unknown tags are skipped; a repeated name, order or
		// flag tag overwrites the earlier value, while each parameter tag appends one more option.
		for (int i = 0; i < elements.size(); i++) {
			Element element = (Element) elements.get(i);
			String tagName = element.getTagName();
			if (LOGIN_MODULE_NAME.equals(tagName)) {
				name = XMLUtils.getString(element);
			} else if (INVOKATION_ORDER.equals(tagName)) {
				invokationOrderNr = XMLUtils.getInt(element);
			} else if (CONTROL_FLAG.equals(tagName)) {
				controlFlag = XMLUtils.getString(element);
			} else if (PARAMETER.equals(tagName)) {
				ArrayList parameters = XMLUtils.getChildElements(element);
				// Reset for each parameter so that a missing name or value gives null rather than
				// the previous parameter's text.
				parameterName = null;
				parameterValue = null;
				for (int j = 0; j < parameters.size(); j++) {
					Element bloc2 = (Element) parameters.get(j);
					String tagName2 = bloc2.getTagName();
					if (PARAMETER_NAME.equals(tagName2)) {
						parameterName = XMLUtils.getString(bloc2);
					} else if (PARAMETER_VALUE.equals(tagName2)) {
						parameterValue = XMLUtils.getString(bloc2);
					}
				}
				// An option is added even when its name or value element is absent.
				options.add(new LoginModuleOption(parameterName, parameterValue));
			}
		}

		init(name, controlFlag, invokationOrderNr, options);
	}

	/**
	 * Replaces the list created at field initialisation with the one built from the element.
	 */
	private void init(String name, String controlFlag, Integer invokationOrderNr, List options) {

		setControlFlag(controlFlag);
		this.name = name;
		this.invokationOrderNr = invokationOrderNr;
		this.options = options;
	}

	public void setInvokationOrder(Integer invNr) {
		this.invokationOrderNr = invNr;
	}

	public Integer getInvokationOrder() {
		return (invokationOrderNr);
	}

	public LoginModuleControlFlag getControlFlag() {
		return (controlFlag);
	}

	/**
	 * Returns null when no flag has been set.
	 */
	public String getControlFlagAsString() {
		if (controlFlag != null) {
			if (LoginModuleControlFlag.REQUIRED.equals(controlFlag))
				return ("REQUIRED");
			else if (LoginModuleControlFlag.REQUISITE.equals(controlFlag))
				return ("REQUISITE");
			else if (LoginModuleControlFlag.SUFFICIENT.equals(controlFlag))
				return ("SUFFICIENT");
			else if (LoginModuleControlFlag.OPTIONAL.equals(controlFlag))
				return ("OPTIONAL");
		}
		return (null);
	}

	/**
	 * Null or unrecognised text keeps the flag set before rather than clearing it.
	 */
	public void setControlFlag(String controlFlag) {
		if (controlFlag != null) {
			if (controlFlag.equalsIgnoreCase("REQUIRED"))
				this.controlFlag = LoginModuleControlFlag.REQUIRED;
			else if (controlFlag.equalsIgnoreCase("REQUISITE"))
				this.controlFlag = LoginModuleControlFlag.REQUISITE;
			else if (controlFlag.equalsIgnoreCase("SUFFICIENT"))
				this.controlFlag = LoginModuleControlFlag.SUFFICIENT;
			else if (controlFlag.equalsIgnoreCase("OPTIONAL"))
				this.controlFlag = LoginModuleControlFlag.OPTIONAL;
		}
	}

	public List getOptions() {
		return (options);
	}

	/**
	 * Builds a new map on each call; when names repeat, the later option in the list wins, e.g.
	 * [a=1, a=2] gives {a=2}.
	 */
	public Map getOptionMap() {
		Map options = new HashMap();
		if (this.options != null) {
			for (int i = 0; i < this.options.size(); i++) {
				LoginModuleOption oneOption = (LoginModuleOption) this.options.get(i);
				options.put(oneOption.getName(), oneOption.getValue());
			}
		}
		return (options);
	}

	public void setOptions(List options) {
		this.options = options;
	}

	/**
	 * Appends to the end of the current list, so options keep the order they were added in.
	 */
	public void addOption(String name, String value) {
		LoginModuleOption option = new LoginModuleOption(name, value);
		options.add(option);
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return (isChecked);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n<LoginModuleInformation>");
		sb.append("\n\tName             : ").append(name);
		sb.append("\n\tClass            : ").append(className);
		sb.append("\n\tInvokation order : ").append(invokationOrderNr);
		sb.append("\n\tControl Flag     : ").append(controlFlag);

		if (options == null) {
			sb.append("\n\tNo option");
		} else if (options.size() == 0) {
			sb.append("\n\tNo option");
		} else {
			LoginModuleOption option = null;
			String optionName = null;
			String optionValue = null;
			for (int i = 0; i < options.size(); i++) {
				option = (LoginModuleOption) options.get(i);
				optionName = option.getName();
				optionValue = option.getValue();
				sb.append("\n\toption name : ").append(optionName);
				sb.append(" option value : ").append(optionValue);
			}
		}

		sb.append("\n</LoginModuleInformation>\n");
		return (sb.toString());
	}

	public void print() {
		System.out.println(this.toString());
	}

	/**
	 * Returns null when the module has no invocation order, which the DTD requires.
	 */
	public Element toElement(Document doc) {
		if (invokationOrderNr == null)
			return null;
		Element authElement = doc.createElement(LOGIN_MODULE_CONFIG);
		Element nameElement = doc.createElement(LOGIN_MODULE_NAME);
		nameElement.appendChild(doc.createTextNode(name));
		Element invokationOrderElement = doc.createElement(INVOKATION_ORDER);
		invokationOrderElement.appendChild(doc.createTextNode(invokationOrderNr.toString()));
		Element controlFlagElement = doc.createElement(CONTROL_FLAG);
		controlFlagElement.appendChild(doc.createTextNode(getControlFlagAsString()));
		authElement.appendChild(nameElement);
		authElement.appendChild(invokationOrderElement);
		authElement.appendChild(controlFlagElement);
		// One parameter element per option, in list order, after the name, order and flag
		// elements; this is the layout the Element constructor reads back.
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				LoginModuleOption option = (LoginModuleOption) options.get(i);
				Element parameterElement = doc.createElement(PARAMETER);
				Element parameterNameElement = doc.createElement(PARAMETER_NAME);
				parameterNameElement.appendChild(doc.createTextNode(option.getName()));
				Element parameterValueElement = doc.createElement(PARAMETER_VALUE);
				parameterValueElement.appendChild(doc.createTextNode(option.getValue()));
				parameterElement.appendChild(parameterNameElement);
				parameterElement.appendChild(parameterValueElement);
				authElement.appendChild(parameterElement);
			}
		}
		return authElement;
	}

}
