/*
 * Turns the criterion elements of an access-control XML document into Criterion objects.
 * parseCriterion reads one named criterion definition, hands its value element to
 * parseCriterionValue, and registers the result in CriterionManager under a realm-prefixed key.
 * parseCriterionValue switches on each child tag, recursing for or, and and not. It looks up
 * criterion-ref-name references in that same registry, so a referenced criterion has to be parsed
 * before the constraint that uses it. User and timestamp criteria are built by their own helpers,
 * and a CriterionException from a criterion constructor is rethrown as an XMLConfigException.
 */
package com.caltarex.proxylet.ac.xml;

import com.caltarex.proxylet.ac.constraints.criterion.AndUserCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.ClidCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.ClientIPCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.Criterion;
import com.caltarex.proxylet.ac.constraints.criterion.CriterionException;
import com.caltarex.proxylet.ac.constraints.criterion.CriterionManager;
import com.caltarex.proxylet.ac.constraints.criterion.CriterionWrapper;
import com.caltarex.proxylet.ac.constraints.criterion.DateCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.DayCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.HeaderCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.HostCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.HostIPCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.HostSrcCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.LogicalANDCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.LogicalNOTCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.LogicalORCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.MethodCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.OrUserCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.PathCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.PortCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.ProtocolCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.TimeCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.TrueCriterion;
import com.caltarex.proxylet.ac.constraints.criterion.UserCriterion;
import com.caltarex.proxylet.ac.utils.PrincipalManager;
import com.caltarex.proxylet.acauth.xml.XMLConfigException;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.auth.utils.LoginModulePrincipalImpl;
import com.caltarex.proxylet.auth.utils.UserIdPrincipal;

import java.security.Principal;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Inherits getChildElements and getString from XMLUtils, which every parsing method here uses to
 * walk child elements and read their text with a required flag and an error message.
 */
public class Utils extends XMLUtils {
	public static final String PUBLIC_ID_ACCESS_CONTROL = "-//CALTAREX//DTD ACCESS_CONTROL 1.1//EN";

	/**
	 * Unlike the other constants this field is not final, so other code can reassign the DTD path
	 * at runtime.
	 */
	public static String DTD_ACCESS_CONTROL = "acauthDTDs/accessControl.dtd";

	public static final String ACCESS_CONTROL = "access-control";

	public static final String ACCESS_CONTROL_NAME = "access-control-name";

	public static final String ACCESS_CONTROL_DESCRIPTION = "access-control-description";

	public static final String DEFAULT_DENY_URL = "default-deny-url";

	public static final String DEFAULT_AUTH_URL = "default-auth-url";

	public static final String DEFAULT_ERROR_URL = "default-error-url";

	public static final String DEFAULT_FIRSTPAGE_URL = "default-firstpage-url";

	public static final String ACCESS_CONTROL_MODE = "mode";

	public static final String ACCESS_CONSTRAINT = "access-constraint";

	public static final String ACTION = "action";

	public static final String FORCE_FIRST_PAGE = "forcefirstpage";

	public static final String DENY_URL = "deny-url";

	public static final String AUTH_URL = "auth-url";
	
	public static final String FIRSTPAGE_URL = "firstpage-url";

	public static final String REPLACE_URL_PATTERN = "replace-url-pattern";

	public static final String ORIGINAL_URL_PATTERN = "original-url-pattern";

	public static final String AUTH_CONFIG_ENTRY = "auth-config-entry";

	public static final String ACCESS_CONSTRAINT_DESCRIPTION = "access-constraint-description";

	public static final String ACCESS_CONSTRAINT_NAME = "access-constraint-name";

	public static final String CRITERION = "criterion";

	public static final String CRITERION_NAME = "criterion-name";

	public static final String CRITERION_DESCRIPTION = "criterion-description";

	public static final String CRITERION_VALUE = "criterion-value";

	// all criterions
	public static final String CRITERION_TIMESTAMP = "timestamp";
	/**
	 * These tag names serve both as direct criterion-value children, compared with the fixed type
	 * "equals", and as children of a timestamp element, which supplies its own type attribute.
	 */
	public static final String CRITERION_TIME = "time";
	public static final String CRITERION_DATE = "date";
	public static final String CRITERION_DAY = "day";
	public static final String CRITERION_IPSRC = "ipsrc";
	public static final String CRITERION_IPDEST = "ipdest";
	public static final String CRITERION_PORT = "port";
	public static final String CRITERION_PROTOCOL = "protocol";
	public static final String CRITERION_DOMAIN = "domain";
	public static final String CRITERION_HEADER = "header";
	/**
	 * Child tags of a header element, read by the nested loop in parseCriterionValue.
	 */
	public static final String CRITERION_HEADER_NAME = "header-name";
	public static final String CRITERION_HEADER_VALUE = "header-value";
	public static final String CRITERION_PATH = "path";
	public static final String CRITERION_DOMAIN_SRC = "domainsrc";
	public static final String CRITERION_METHOD = "method";
	public static final String CRITERION_CLID = "clid";
	public static final String CRITERION_OR = "or";
	public static final String CRITERION_AND = "and";
	public static final String CRITERION_NOT = "not";
	/**
	 * The text of this element is looked up in CriterionManager under the key realm + '-' + text,
	 * the same key form parseCriterion registers under.
	 */
	public static final String CRITERION_REF = "criterion-ref-name";
	public static final String CRITERION_ALL = "all";

	// user, principal, options
	public static final String CRITERION_USER = "user";
	/**
	 * Attribute on the user element that picks the combining rule: one-principal-sufficient builds
	 * an OrUserCriterion, all-principals-required builds an AndUserCriterion, and any other value,
	 * including a missing one, is rejected.
	 */
	public static final String CRITERION_USER_OPTION = "option";
	public static final String USER_PRINCIPAL = "has-principal";
	public static final String NOT_USER_PRINCIPAL = "has-not-principal";
	public static final String HAS_USER_ID = "has-user-id";
	public static final String HAS_NOT_USER_ID = "has-not-user-id";
	public static final String HAS_LOGIN_MODULE = "has-login-module";
	public static final String HAS_NOT_LOGIN_MODULE = "has-not-login-module";
	public static final String OPTION_ALL_REQUIRED = "all-principals-required";
	public static final String OPTION_ONE_SUFFICIENT = "one-principal-sufficient";
	/**
	 * Attribute on the timestamp element, passed unchanged as the type argument of the time, date
	 * or day criterion.
	 */
	public static final String OPTION_TYPE = "type";

	protected static CriterionWrapper parseCriterion(Element el, String constraintName, String realmName) throws XMLConfigException {
		CriterionWrapper ret = new CriterionWrapper();
		// Children are handled in document order, and the order matters. Registration at the end
		// of the value branch uses ret.getName(), so criterion-name must come before
		// criterion-value. If the value comes first, the key becomes realm + "-null", for example
		// "intranet-null".
		ArrayList children = getChildElements(el);
		for (int i = 0; i < children.size(); i++) {
			el = (Element) children.get(i);
			String name = el.getTagName();
			if (CRITERION_NAME.equals(name))
				ret.setName(getString(el, true, "Missing criterion name for constraint : " + constraintName));
			else if (CRITERION_DESCRIPTION.equals(name))
				ret.setDescription(getString(el, false, null));
			else if (CRITERION_VALUE.equals(name)) {
				// Only the first criterion built from the value element is kept; any further
				// children are parsed but dropped. An empty value element makes get(0) throw
				// IndexOutOfBoundsException.
				Criterion cri = (Criterion) parseCriterionValue(el, constraintName, realmName).get(0);
				ret.setCriterion(cri);
				// The key joins realm and criterion name with a hyphen. For example, realm
				// "intranet" and name "office-hours" give "intranet-office-hours", which a later
				// criterion-ref-name of "office-hours" in the same realm finds.
				CriterionManager.registerCriterion(realmName + "-" + ret.getName(), cri);
			}
		}
		return ret;
	}

	protected static Criterion parseUserCriterion(Element el, String constraintName, String realmName) throws XMLConfigException {
		UserCriterion ret = null;
		// DOM getAttribute returns an empty string for an absent attribute, so a missing option
		// falls through to the exception below.
		String userOption = el.getAttribute(CRITERION_USER_OPTION);
		if (OPTION_ONE_SUFFICIENT.equals(userOption))
			ret = new OrUserCriterion();
		else if (OPTION_ALL_REQUIRED.equals(userOption))
			ret = new AndUserCriterion();
		else
			throw new XMLConfigException("Invalid user option found for constraint " + constraintName + " : " + userOption);
		// Tags other than the six principal, user-id and login-module tags are skipped without
		// error. Repeated tags each add another entry to the criterion.
		ArrayList children = getChildElements(el);
		for (int i = 0; i < children.size(); i++) {
			el = (Element) children.get(i);
			String name = el.getTagName();
			if (USER_PRINCIPAL.equals(name))
				ret.addRequiredPrincipal(getPrincipal(el, constraintName));
			else if (NOT_USER_PRINCIPAL.equals(name))
				ret.addForbiddenPrincipal(getPrincipal(el, constraintName));
			else if (HAS_USER_ID.equals(name)) {
				String value = getString(el, true, "Missing userid value in criterion definition for constraint: " + constraintName);
				// Values that are empty or only whitespace are skipped. Only this required-user-id
				// branch trims the value it stores. The forbidden-id and login-module branches
				// pass the text as written, so leading or trailing spaces stay part of the stored
				// value.
				if (value != null && !"".equals(value.trim()))
					ret.addRequiredUserId(new UserIdPrincipal(value.trim()));
			} else if (HAS_NOT_USER_ID.equals(name)) {
				String value = getString(el, true, "Missing userid value in criterion definition for constraint: " + constraintName);
				if (value != null && !"".equals(value.trim()))
					ret.addForbiddenUserId(new UserIdPrincipal(value));
			} else if (HAS_LOGIN_MODULE.equals(name)) {

				String value = getString(el, true, "Missing login module value in criterion definition for constraint: " + constraintName);
				if (value != null && !"".equals(value.trim()))
					ret.addRequiredLoginModule(new LoginModulePrincipalImpl(value));
			} else if (HAS_NOT_LOGIN_MODULE.equals(name)) {
				String value = getString(el, true, "Missing login module value in criterion definition for constraint: " + constraintName);
				if (value != null && !"".equals(value.trim()))
					ret.addForbiddenLoginModule(new LoginModulePrincipalImpl(value));
			}
		}
		return ret;
	}

	protected static Principal getPrincipal(Element el, String constraintName) throws XMLConfigException {
		// The element text is handed to PrincipalManager.getRolePrincipal, so has-principal and
		// has-not-principal match role principals rather than user ids.
		return PrincipalManager.getRolePrincipal(getString(el, true, "Missing principal value in criterion definition for constraint : " + constraintName));
	}

	protected static Criterion getTimestampCriterion(Element el, String constraintName) throws XMLConfigException {
		ArrayList children = getChildElements(el);
		String time = null;
		String date = null;
		String day = null;
		Criterion ret = null;
		// Unlike the bare time, date and day tags, which always compare with "equals", a timestamp
		// must name its comparison type.
		String type = el.getAttribute(OPTION_TYPE);
		// getAttribute gives "" for a missing attribute
		if (type == null || type.length() == 0)
			throw new XMLConfigException("Missing type attribute in criterion definition for constraint: " + constraintName);
		// If a child tag appears more than once, the last occurrence wins because each one
		// overwrites the local variable.
		for (int i = 0; i < children.size(); i++) {
			el = (Element) children.get(i);
			String name = el.getTagName();
			if (CRITERION_TIME.equals(name))
				time = getString(el, true, "Missing time value in criterion definition for constraint: " + constraintName);
			else if (CRITERION_DATE.equals(name))
				date = getString(el, true, "Missing date value in criterion definition for constraint: " + constraintName);
			else if (CRITERION_DAY.equals(name))
				day = getString(el, true, "Missing day value in criterion definition for constraint: " + constraintName);
		}
		// The non-short-circuit & gives the same result as && here because the operands have no
		// side effects. A time with neither date nor day becomes a TimeCriterion.
		if (time != null & date == null & day == null) {
			try {
				return new TimeCriterion(time, type);
			} catch (CriterionException ex) {
				throw new XMLConfigException("Invalid time value in criterion definition for constraint: " + constraintName);
			}
		}
		// A date takes precedence over a day; time may be null here and is passed along as an
		// optional part. For example, children day, then time, with type "before" skip this branch
		// and yield DayCriterion(day, time, "before").
		if (date != null) {
			try {
				return new DateCriterion(date, time, type);
			} catch (CriterionException ex) {
				throw new XMLConfigException("Invalid date value in criterion definition for constraint: " + constraintName);
			}
		}
		if (day != null) {
			try {
				return new DayCriterion(day, time, type);
			} catch (CriterionException ex) {
				throw new XMLConfigException("Invalid day value in criterion definition for constraint: " + constraintName);
			}
		}
		// With none of time, date or day present, ret is still null. The caller then adds that
		// null to its list without complaint.
		return ret;
	}

	protected static ArrayList parseCriterionValue(Element el, String constraintName, String realmName) throws XMLConfigException {
		// One entry per child element, in document order. Callers either take the first entry or
		// fold the entries into a logical combination.
		ArrayList ret = new ArrayList();
		try {
			ArrayList children = getChildElements(el);
			for (int i = 0; i < children.size(); i++) {
				el = (Element) children.get(i);
				Criterion cri = null;
				String name = el.getTagName();
				if (CRITERION_USER.equals(name))
					cri = parseUserCriterion(el, constraintName, realmName);
				else if (CRITERION_IPSRC.equals(name))
					cri = ClientIPCriterion.getInstance(getString(el, true, "Missing ipsrc value in criterion definition for constraint : " + constraintName));
				else if (CRITERION_TIME.equals(name)) {
					String v = getString(el, true, "Missing time value in criterion definition for constraint: " + constraintName);
					// A bare time tag always uses the fixed type "equals"; use a timestamp element
					// to get a different comparison. The same holds for the date and day branches
					// below.
					cri = new TimeCriterion(v, "equals");
				} else if (CRITERION_DATE.equals(name)) {
					String v = getString(el, true, "Missing date value in criterion definition for constraint: " + constraintName);
					cri = new DateCriterion(v, "equals");
				} else if (CRITERION_DAY.equals(name)) {
					String v = getString(el, true, "Missing day value in criterion definition for constraint: " + constraintName);
					cri = new DayCriterion(v, "equals");
				} else if (CRITERION_TIMESTAMP.equals(name))
					cri = getTimestampCriterion(el, constraintName);
				else if (CRITERION_IPDEST.equals(name))
					cri = HostIPCriterion.getInstance(getString(el, true, "Missing ipdest value in criterion definition for constraint : " + constraintName));
				else if (CRITERION_PORT.equals(name))
					cri = PortCriterion.getInstance(getString(el, true, "Missing port value in criterion definition for constraint : " + constraintName));
				else if (CRITERION_PROTOCOL.equals(name))
					cri = ProtocolCriterion.getInstance(getString(el, true, "Missing protocol value in criterion definition for constraint : " + constraintName));
				else if (CRITERION_DOMAIN.equals(name))
					cri = HostCriterion.getInstance(getString(el, true, "Missing domain value in criterion definition for constraint : " + constraintName));
				else if (CRITERION_DOMAIN_SRC.equals(name))
					cri = HostSrcCriterion.getInstance(getString(el, true, "Missing domainsrc value in criterion definition for constraint: " + constraintName));
				else if (CRITERION_METHOD.equals(name))
					cri = MethodCriterion.getInstance(getString(el, true, "Missing method value in criterion definition for constraint: " + constraintName));
				else if (CRITERION_HEADER.equals(name)) {
					// Any other child tags under header are ignored. If header-name or
					// header-value is absent, null is passed to HeaderCriterion.getInstance for
					// it.
					ArrayList children2 = getChildElements(el);
					String headerName = null;
					String headerValue = null;
					for (int j = 0; j < children2.size(); j++) {
						Element el2 = (Element) children2.get(j);
						String name2 = el2.getTagName();
						if (CRITERION_HEADER_NAME.equals(name2))
							headerName = getString(el2, true, "Missing header-name for constraint: " + constraintName);
						if (CRITERION_HEADER_VALUE.equals(name2))
							headerValue = getString(el2, true, "Missing header-value for constraint: " + constraintName);
					}
					cri = HeaderCriterion.getInstance(headerName, headerValue);
				} else if (CRITERION_PATH.equals(name))
					cri = PathCriterion.getInstance(getString(el, true, "Missing path value in criterion definition for constraint : " + constraintName));
				else if (CRITERION_CLID.equals(name))
					cri = ClidCriterion.getInstance(getString(el, true, "Missing path value in criterion definition for constraint : " + constraintName));
				else if (CRITERION_OR.equals(name)) {
					// The children are folded from the left. For example, children a, b, c give
					// OR(OR(a, b), c), a single child is used as it is, and an empty or leaves cri
					// null, which is still added to the list.
					ArrayList l = parseCriterionValue(el, constraintName, realmName);
					for (int j = 0; j < l.size(); j++) {
						Criterion lcri = (Criterion) l.get(j);
						if (j == 0)
							cri = lcri;
						else
							cri = LogicalORCriterion.getInstance(cri, lcri);
					}
				} else if (CRITERION_AND.equals(name)) {
					// Same left fold as or, producing AND(AND(a, b), c) for three children.
					ArrayList l = parseCriterionValue(el, constraintName, realmName);
					for (int j = 0; j < l.size(); j++) {
						Criterion lcri = (Criterion) l.get(j);
						if (j == 0)
							cri = lcri;
						else
							cri = LogicalANDCriterion.getInstance(cri, lcri);
					}
				} else if (CRITERION_NOT.equals(name))
					cri = LogicalNOTCriterion.getInstance((Criterion) parseCriterionValue(el, constraintName, realmName).get(0));
				else if (CRITERION_REF.equals(name)) {
					String criName = getString(el, true, "Missing reference value in criterion definition for constraint : " + constraintName);
					// The name is prefixed with the current realm, so references resolve only to
					// criteria registered earlier in that realm by parseCriterion.
					cri = CriterionManager.getCriterion(realmName + '-' + criName);
					if (cri == null)
						throw new XMLConfigException("Invalid reference value (" + criName + ") for constraint: "
								+ constraintName);
				} else if (CRITERION_ALL.equals(name))
					cri = TrueCriterion.getInstance();
				else
					throw new XMLConfigException("Invalid criterion value for constraint: " + constraintName);
				// Every recognised tag adds exactly one entry, even when it is null, so list
				// positions line up with child element positions.
				ret.add(cri);
			}
		} catch (CriterionException e) {
			// Wraps a CriterionException thrown by the constructors and getInstance calls in this
			// method. Nested calls to this method and getTimestampCriterion report their own
			// errors as XMLConfigException, which passes straight through.
			throw new XMLConfigException("Invalid criterion value for constraint : " + constraintName + " : " + e);
		}
		return ret;
	}

}
