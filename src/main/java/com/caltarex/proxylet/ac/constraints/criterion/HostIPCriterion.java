/*
 * Resolves the host of the request URL to its IP address text and matches a regular expression
 * against that text. An address literal resolves to itself, and a name is looked up. When the
 * lookup fails, the error is logged at level 1 and the request does not match. Inclusion,
 * exclusion and equality are evaluated only against another HostIPCriterion.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.http.HttpRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An HostIPCriterion is a RegexpCriterion which matches against the IP address
 * of the host needed by the http request.
 */
public class HostIPCriterion extends RegexpCriterion {

	private HostIPCriterion(String host) throws CriterionException {
		super(host);
	}

	public boolean match(HttpRequest httpRequest) {
		String host = httpRequest.getProlog().getURL().getHost();
		try {
			host = InetAddress.getByName(host).getHostAddress();
			return match(host);
		} catch (UnknownHostException ue) {
			// Unlike HostCriterion, a failed lookup ends in a non-match rather than matching the
			// unresolved text.
			Logger.log(this, 1, "Auth - HostIPCriterion::match: "
					+ ue.getMessage());
			return false;
		}
	}

	public String toString() {
		return "[hostIP=" + getRegexp() + "]";
	}

	public static Criterion getInstance(String regexp)
			throws CriterionException {
		// A non-null result from RegexpCriterion.getInstance is returned unchanged, so the result
		// is not always a HostIPCriterion.
		Criterion c = RegexpCriterion.getInstance(regexp);
		if (c != null)
			return c;
		return new HostIPCriterion(regexp);
	}

	public boolean includes(Criterion criterion) {
		if (criterion instanceof HostIPCriterion) {
			return super.includes(criterion);
		}
		return false;
	}

	public boolean excludes(Criterion criterion) {
		if (criterion instanceof HostIPCriterion) {
			return super.excludes(criterion);
		}
		return false;
	}

	public boolean equals(Object o) {
		if (o instanceof HostIPCriterion) {
			return super.equals(o);
		}
		return false;
	}
}
