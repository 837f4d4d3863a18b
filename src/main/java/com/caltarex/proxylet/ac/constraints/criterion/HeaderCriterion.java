package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * An HeaderCriterion is a regular expression criterion which is concerned with
 * a value of an HttpHeader name.
 * 
 */
public class HeaderCriterion extends RegexpCriterion {

	private String name;

	private HeaderCriterion(String name, String regexp)
			throws CriterionException {
		super(regexp);
		// The name is checked after super(regexp), so an invalid regexp is reported before an
		// empty name.
		if (name == null || name.length() == 0)
			throw new CriterionException(150, null);
		this.name = name;
	}

	private HeaderCriterion(String name) throws CriterionException {
		if (name == null || name.length() == 0)
			throw new CriterionException(150, null);
		this.name = name;
	}

	public String getHeaderName() {
		return name;
	}

	/**
	 * Tries to match the header regular expression against the HttpRequest
	 * header value associated with the specified header name.
	 * 
	 * @param httpRequest -
	 *            the http request context
	 * @return true of this criterion match the http request context
	 */
	public boolean match(HttpRequest httpRequest) {
		return match(httpRequest.getHeaders().getHeader(name));
	}

	/** Returns the string representation of the criterion. */
	public String toString() {
		String regexp = getRegexp();
		if (regexp == null)
			regexp = "*";
		return "[header=" + name + ':' + regexp + "]";
	}

	/**
	 * Returns an instance of HeaderCriterion
	 * 
	 * @param headerName -
	 *            the header name
	 * @param regexp -
	 *            the regular expression in string form
	 */
	public static Criterion getInstance(String headerName, String regexp)
			throws CriterionException {
		// When the base factory yields a criterion for this regexp, that criterion is discarded
		// and a HeaderCriterion without a regexp is built instead. Its toString shows "*".
		if (RegexpCriterion.getInstance(regexp) != null)
			return new HeaderCriterion(headerName);
		else
			return new HeaderCriterion(headerName, regexp);
	}

	/** Return true if the criterion concerns the same header name and is included */
	public boolean includes(Criterion criterion) {
		// Inclusion, exclusion and equality are only decided between criteria on the same header
		// name. Any other name gives false.
		if (criterion instanceof HeaderCriterion) {
			return (((HeaderCriterion) criterion).getHeaderName()
					.equals(name) && super.includes(criterion));
		}
		return false;
	}

	/** Return true if the criterion concerns the same header name and is excluded */
	public boolean excludes(Criterion criterion) {
		if (criterion instanceof HeaderCriterion) {
			return (((HeaderCriterion) criterion).getHeaderName().equals(name) && super
					.excludes(criterion));
		}
		return false;
	}

	/**
	 * Two HeaderCriterion are equals if the have the same name
	 * and a equivalent regular expression
	 */
	public boolean equals(Object o) {
		if (o instanceof HeaderCriterion) {
			return (((HeaderCriterion) o).getHeaderName().equals(name) && super
					.equals(o));
		}
		return false;
	}
}
