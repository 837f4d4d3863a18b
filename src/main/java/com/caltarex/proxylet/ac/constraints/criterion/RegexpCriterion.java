package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

/**
 * A criterion on a text of the request: an exact value, or a value with a leading and/or
 * trailing '*' wildcard.
 */
public abstract class RegexpCriterion extends Criterion {

	/**
	 * Values add up: START (1) + END (2) = MIDDLE (3).
	 */
	protected static final int NONE = 0;
	protected static final int START = 1;
	protected static final int END = 2;
	protected static final int MIDDLE = 3;

	protected int type = NONE;
	protected String regexp = null;

	protected RegexpCriterion() {
	}

	/**
	 * A leading '*' adds START and a trailing '*' adds END; any other '*' is refused (100).
	 */
	protected RegexpCriterion(String regexp) throws CriterionException {
		if (regexp == null || regexp.length() == 0)
			throw new CriterionException(100, regexp);
		if (regexp.charAt(0) == '*')
			type += START;
		if (regexp.length() > 1 && regexp.charAt(regexp.length() - 1) == '*')
			type += END;
		String p = regexp.substring(type == START || type == MIDDLE ? 1 : 0,
				type >= END ? regexp.length() - 1 : regexp.length());
		if (p.indexOf('*') != -1)
			throw new CriterionException(100, regexp);
		this.regexp = p;
	}

	/**
	 * The pattern with its wildcards; "*" when there is none.
	 */
	protected String getRegexp() {
		switch (type) {
		case START:
			return "*" + regexp;
		case END:
			return regexp + "*";
		case MIDDLE:
			return "*" + regexp + "*";
		default:
			return regexp != null ? regexp : "*";
		}
	}

	protected int getType() {
		return type;
	}

	/**
	 * "*x" needs a text ending in x, "x*" one starting with x, "*x*" one containing x. Without a
	 * pattern, any non-null text matches.
	 */
	protected boolean match(String value) {
		if (value == null)
			return false;
		switch (type) {
		case START:
			return value.endsWith(regexp);
		case END:
			return value.startsWith(regexp);
		case MIDDLE:
			return value.indexOf(regexp) != -1;
		default:
			return regexp != null ? value.equals(regexp) : true;
		}
	}

	/**
	 * TrueCriterion for a bare "*"; null tells the subclass to build its own criterion.
	 */
	public static Criterion getInstance(String regexp) throws CriterionException {
		if ("*".equals(regexp) || "**".equals(regexp))
			return TrueCriterion.getInstance();
		return null;
	}

	/**
	 * A criterion of the same class is included when it matches this pattern text: "a.com"
	 * includes "*.com".
	 */
	protected boolean includes(Criterion c) {
		Logger.log(3, "\t" + this + " includes ? " + c);
		if (this.getClass().getName().equals(c.getClass().getName()))
			return ((RegexpCriterion) c).match(getRegexp());
		return super.includes(c);
	}

	/**
	 * Two criteria of the same class and wildcard position, but MIDDLE, exclude each other when
	 * neither includes the other.
	 */
	protected boolean excludes(Criterion c) {
		Logger.log(3, "\t" + this + " excludes ? " + c);
		if (this.getClass().getName().equals(c.getClass().getName())) {
			if (type != ((RegexpCriterion) c).getType() || type == MIDDLE)
				return false;
			return !this.includes(c) && !c.includes(this);
		}
		return super.excludes(c);
	}

	public boolean equals(Object o) {
		if (o instanceof RegexpCriterion)
			return this.getRegexp().equals(((RegexpCriterion) o).getRegexp());
		return false;
	}

	public int hashCode() {
		return getRegexp().hashCode();
	}
}
