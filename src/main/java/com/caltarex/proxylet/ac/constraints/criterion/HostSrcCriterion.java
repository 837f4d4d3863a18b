package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An HostSrcCriterion is a RegexpCriterion which matches against the remote host name
 * or IP address of the request.
 * 
 */
public class HostSrcCriterion extends RegexpCriterion {

	private HostSrcCriterion(String host) throws CriterionException {
		super(host);
	}

	public boolean match(HttpRequest httpRequest) {
		// Uses the remote client host of the request, not the target host of the URL.
		String host = httpRequest.getRemoteHost();
		boolean r = false;
		if (host != null) {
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
						// As in HostCriterion, a dotless name is resolved forward and then back.
						// If lookup fails, the original string is kept.
						host = InetAddress
								.getByName(InetAddress.getByName(host).getHostAddress())
								.getHostName();
					} catch (UnknownHostException e) {
					}
				}
			}
			// we eventually remove the first part of host name:
			int i = host.indexOf(".");
			// Drops the first label so only the domain is matched: "a.b.c" becomes "b.c". A name
			// without a dot, or with only a trailing dot, and an address that did not resolve to a
			// name, are kept whole.
			if (i > 0 && i + 1 < host.length() && !host.matches("[0-9.]+"))
				host = host.substring(i + 1);
			// we now match the rest of host name (sub-domain):
			r = match(host);
		}
		return r;
	}

	public String toString() {
		return "[hostSrc=" + getRegexp() + "]";
	}

	public static Criterion getInstance(String regexp)
			throws CriterionException {
		// The base factory's result is returned when non-null, so the result is not always a
		// HostSrcCriterion.
		Criterion c = RegexpCriterion.getInstance(regexp);
		if (c != null)
			return c;
		return new HostSrcCriterion(regexp);
	}

	public boolean includes(Criterion criterion) {
		if (criterion instanceof HostSrcCriterion) {
			return super.includes(criterion);
		}
		return false;
	}

	public boolean excludes(Criterion criterion) {
		if (criterion instanceof HostSrcCriterion) {
			return super.excludes(criterion);
		}
		return false;
	}

	public boolean equals(Object o) {
		if (o instanceof HostSrcCriterion) {
			return super.equals(o);
		}
		return false;
	}
}
