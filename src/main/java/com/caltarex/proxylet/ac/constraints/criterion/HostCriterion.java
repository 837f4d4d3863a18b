/*
 * Matches a regular expression against the host of the request URL after normalising it to a host
 * name. A host starting with a digit is treated as an address and reverse-resolved to a name. A
 * dotless name is resolved to its address and back to get the longer name. If a lookup fails, the
 * host text is matched as it stands.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An HostCriterion is a RegexpCriterion which matches against the hostname
 * needed by the http request (host name or host ip).
 */
public class HostCriterion extends RegexpCriterion {

	private HostCriterion(String host) throws CriterionException {
		super(host);
	}

	public boolean match(HttpRequest httpRequest) {
		String host = httpRequest.getProlog().getURL().getHost();
		boolean r = false;
		if (host != null) {
			// Only the first character is checked to tell an address from a name.
			char c = host.charAt(0);
			if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4'
					|| c == '5' || c == '6' || c == '7' || c == '8' || c == '9') {
				try {
					host = InetAddress.getByName(host).getHostName();
				} catch (UnknownHostException e) {
				}
			} else {
				// host name
				if (host.indexOf(".") < 0) {
					// short name: use DNS/Hosts to get the full name
					try {
						// Forward lookup to an address, then a reverse lookup of that address,
						// which returns the name the resolver reports for it.
						host = InetAddress
								.getByName(InetAddress.getByName(host).getHostAddress())
								.getHostName();
					} catch (UnknownHostException e) {
					}
				}
			}
			r = match(host);
		}
		return r;
	}

	public String toString() {
		return "[host=" + getRegexp() + "]";
	}

	public static Criterion getInstance(String regexp)
			throws CriterionException {
		// A non-null result from RegexpCriterion.getInstance is returned unchanged, so the result
		// is not always a HostCriterion.
		Criterion c = RegexpCriterion.getInstance(regexp);
		if (c != null)
			return c;
		return new HostCriterion(regexp);
	}

	/**
	 * Inclusion is only evaluated against another HostCriterion; any other kind gives false.
	 */
	public boolean includes(Criterion criterion) {
		if (criterion instanceof HostCriterion) {
			return super.includes(criterion);
		}
		return false;
	}

	public boolean excludes(Criterion criterion) {
		if (criterion instanceof HostCriterion) {
			return super.excludes(criterion);
		}
		return false;
	}

	public boolean equals(Object o) {
		if (o instanceof HostCriterion) {
			return super.equals(o);
		}
		return false;
	}
}
