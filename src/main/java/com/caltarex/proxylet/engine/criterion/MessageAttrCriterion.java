package com.caltarex.proxylet.engine.criterion;

import com.caltarex.proxylet.ProxyletData;

/**
 * A message attribute criterion
 */
public class MessageAttrCriterion extends RegexpCriterion {

    /**
     * Never null or empty; both constructors reject that with code 310.
     */
    private String name;

    private MessageAttrCriterion (String attrname, String pattern) throws CriterionException {
	super (pattern);
	if (attrname == null || attrname.length () == 0)
	    throw new CriterionException (310, null);
	name = attrname;
    }

    /**
     * Built without a pattern; toString shows a null regexp as "*".
     */
    private MessageAttrCriterion (String attrname) throws CriterionException {
	super ();
	if (attrname == null || attrname.length () == 0)
	    throw new CriterionException (310, null);
	name = attrname;
    }

  
    /**
     * Fetches the name of this criterion
     * @return The message attribute name corresponding to this criterion
     */
    public String getAttrName () {
	return this.name;
    }

    /**
     * Invokes the matching on the attribute value
     * @param data The full proxylet data
     * @return Whether the attribute value matches or not with this criterion
     */
    public int match (ProxyletData data) {
	// The attribute must be a String or absent; any other type fails the cast.
	String value = (String)data.getAttribute (name);
	return match (value) ? 1 : 0;
    }

    public String toString () {
	String regexp = getRegexp ();
	if (regexp == null)
	    regexp = "*";
	return "[message-attr=" + name + ':' + regexp + "]";
    }

    /**
     * Fetches an instance of the message attribute criterion, corresponding to the parsed name/pattern pair
     * @param attrname The name of the message attribute in the criterion
     * @param pattern The pattern corresponding to the attribute values specified in the criterion
     * @return An instance of the message attribute criterion
     */
    public static Criterion getInstance (String attrname, String pattern) throws CriterionException {
	// A non-null result here is only a signal. It is discarded, and the attribute criterion is
	// built without a pattern.
	Criterion criterion = RegexpCriterion.getInstance (pattern);
	if (criterion != null)
	    return new MessageAttrCriterion (attrname);
	return new MessageAttrCriterion (attrname, pattern);
    }

    @Override
    public boolean includes (Criterion criterion) {
	// Attribute criteria relate only when their names are equal (case-sensitive); otherwise the
	// patterns are never compared.
	if (criterion instanceof MessageAttrCriterion) {
	    return ((MessageAttrCriterion)criterion).getAttrName ().equals (name) && super.includes (criterion);
	}
	return super.includes (criterion);
    }

    @Override
    public boolean excludes (Criterion criterion) {
	if (criterion instanceof MessageAttrCriterion) {
	    return ((MessageAttrCriterion)criterion).getAttrName ().equals (name) && super.excludes (criterion);
	}
	return super.excludes (criterion);
    }

    @Override
    public boolean equals (Object o) {
	// Equal only for the same attribute name together with an equal pattern.
	if (o instanceof MessageAttrCriterion)
	    return ((MessageAttrCriterion)o).getAttrName ().equals (name) && super.equals (o);
	return false;
    }

}
