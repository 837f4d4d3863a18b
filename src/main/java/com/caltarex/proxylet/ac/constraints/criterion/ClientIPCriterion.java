/*
 * Matches the client's remote address, taken from request.getRemoteAddr(), against a regular
 * expression handled by RegexpCriterion. Instances come from getInstance, which first lets the
 * base factory supply a criterion. includes, excludes and equals defer to the base class only when
 * the other criterion is also a ClientIPCriterion. A nested Test class checks one address against
 * one pattern from the command line.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * This class handles the client IP criterion: it is a regexp critertion
 */
public class ClientIPCriterion extends RegexpCriterion {

	/**
	 * constructor
	 * @param regexp
	 * @throws CriterionException
	 */
	private ClientIPCriterion(String regexp) throws CriterionException {
		// The base constructor processes the pattern and may throw CriterionException. The
		// constructor is private, so outside code must go through getInstance.
		super(regexp);
	}

	/*
	 * This criterion returns true if the client address matches the regexp.
	 */
	public boolean match(HttpRequest request) {
		// The address string is matched exactly as the request reports it.
		return match(request.getRemoteAddr());
	}

	/**
	 * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#toString()
	 */
	public String toString() {
		return "[ip=" + getRegexp() + "]";
	}

	/**
	 * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#getInstance(String)
	 */
	public static Criterion getInstance(String expression) throws CriterionException {
		// A non-null criterion from the base factory is returned as is, and no ClientIPCriterion
		// is built for that expression.
		Criterion crit = RegexpCriterion.getInstance(expression);
		if (crit != null) {
			return crit;
		}

		return new ClientIPCriterion(expression);
	}

	/**
	 * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#includes(Criterion)
	 */
	public boolean includes(Criterion criterion) {
		// A criterion of any other class is never included, even if it uses the same regexp.
		if (criterion instanceof ClientIPCriterion) {
			return super.includes(criterion);
		}
		else {
			return false;
		}
	}

	/**
	 * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#excludes(Criterion)
	 */
	public boolean excludes(Criterion criterion) {
		if (criterion instanceof ClientIPCriterion) {
			return super.excludes(criterion);
		}
		else {
			return false;
		}
	}

	/**
	 * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#equals(Object)
	 */
	public boolean equals(Object obj) {
		// Equality requires the same subclass as well as whatever the base class compares.
		if (obj instanceof ClientIPCriterion) {
			return super.equals(obj);
		}
		else {
			return false;
		}
	}

	/**
	 * Command-line test of an IP address against an ip criterion.
	 */
	protected static class Test {
		public static void main(String args[]) {
			// Expects exactly two arguments: the pattern first, then the address to test.
			if ((args != null) && (args.length == 2)) {
				System.out.println("Creating ip criterion : " + args[0]);
				ClientIPCriterion criterion = null;
				try {
					// Calls the constructor directly rather than getInstance, so this test always
					// builds a ClientIPCriterion.
					criterion = new ClientIPCriterion(args[0]);
				}
				catch (CriterionException e) {
					System.out.println("Exception occured while trying to instanciate criterion : " + e.getMessage());
					e.printStackTrace();
					return;
				}
				if (criterion.match(args[1])) {
					System.out.println(args[1] + " matches ip criterion : " + args[0]);
				}
				else {
					System.out.println(args[1] + " does not match ip criterion : " + args[0]);
				}
			}
			else {
				System.out.println("syntax : java class IPCriterion IPToTest");
			}
		}
	}
}
