package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

/**
 * Regular eXpression Criterion Facade Class
 * This class is a facade in order to facilitate the construction of the implementation criteria using regular expression
 */
public abstract class RegexpCriterion extends Criterion {

  /**
   * Values add up: START (1) + END (2) = MIDDLE (3). The constructor relies on this by adding
   * START and END to build the type.
   */
  protected static final int NONE = 0;
  protected static final int START = 1;
  protected static final int END = 2;
  protected static final int MIDDLE = 3;

  protected int type = NONE;
  protected String regexp;
  
  /**
   * <code>RegexpCriterion</code> constructor
   */
  protected RegexpCriterion() {
    type = NONE;
    regexp = null;
  }

  /**
   * <code>RegexpCriterion</code> constructor
   * @param regexp the regular expression to use
   */
  protected RegexpCriterion(String regexp) throws CriterionException {
    if (regexp == null)
      throw new CriterionException(100, regexp);
    if (regexp.length() == 0)
      throw new CriterionException(100, regexp);
    // A leading '*' adds START and a trailing '*' adds END, so "*abc*" gives 3 (MIDDLE) and the
    // stored pattern is "abc".
    if (regexp.charAt(0) == '*')
      type += START;
    if (regexp.charAt(regexp.length() - 1) == '*')
      type += END;
    String p = null;
    switch (type) {
      case NONE :
        p = regexp;
        break;
      case START :
        p = regexp.substring(1);
        break;
      case END :
        p = regexp.substring(0, regexp.length() - 1);
        break;
      case MIDDLE :
        p = regexp.substring(1, regexp.length() - 1);
    }
    // After the outer wildcards are stripped, any '*' left is rejected, so "a*b" fails with code
    // 100. Only leading or trailing wildcards are supported.
    if (p.indexOf('*') != -1) {
      throw new CriterionException(100, regexp);
    }
    this.regexp = p;
  }
  
  /**
   * Rebuilds the pattern text with its wildcards. When no pattern was given (no-arg constructor),
   * it returns "*".
   */
  protected String getRegexp() {
    switch (type) {
      case START :
        return "*" + regexp;
      case END :
        return regexp + "*";
      case MIDDLE :
        return "*" + regexp + "*";
      default :
        return regexp != null ? regexp : "*";
    }
  }
  
  protected int getType() {
    return type;
  }
  
  /**
   * Indicates whether the "criterion" parameter matches the actual regular expression.
   * @return true or false depending on the match.
   */
  protected boolean match(String criterion) {
    if (criterion == null)
      return false;
    // "*x" (START) needs a text ending in x, "x*" (END) one starting with x, and "*x*" one
    // containing x. With no pattern, any non-null text matches.
    switch (type) {
      case START :
        return criterion.endsWith(regexp);
      case END :
        return criterion.startsWith(regexp);
      case MIDDLE :
        return criterion.indexOf(regexp) != -1;
      default :
        return regexp != null ? criterion.equals(regexp) : true;
    }
  }

  /**
   * Returns an instance of the appropriate subclass associated to the "criterion" parameter.
    * @return an instance of the appropriate criterion class.
    * @throws CriterionException 
   */
  public static Criterion getInstance(String criterionString) throws CriterionException {
    // Only a bare "*" or "**" maps to TrueCriterion. Any other string gives null, and the caller
    // must try another subclass.
    if ("*".equals(criterionString) || "**".equals(criterionString))
      return TrueCriterion.getInstance();
    return null;
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#includes(com.caltarex.proxylet.engine.criterion.Criterion)
   */
  public boolean includes(Criterion c) {
    TracerManager.getThreadTracer().logDebug("\t" + this + " includes ? " + c); 

    // Only criteria of the exact same class are compared by pattern. This includes c when c
    // matches this pattern text. For example, this "a.com" and c "*.com" gives true.
    if (this.getClass().getName().equals(c.getClass().getName())) {
      return ((RegexpCriterion)c).match(getRegexp());
    }
    return super.includes(c);
  }

  public boolean excludes(Criterion c) {
    TracerManager.getThreadTracer().logDebug("\t" + this + " excludes ? " + c);
    
    if (this.getClass().getName().equals(c.getClass().getName())) {
        int matchType = ((RegexpCriterion)c).getType();
        boolean excludes;
        // Criteria with different wildcard positions, or two MIDDLE ones, are never exclusive.
        // Otherwise they exclude each other when neither includes the other.
        if (type != matchType) {
          excludes = false;
        } else {
          if (type == MIDDLE) {
            excludes = false;
          }
          else {
            excludes = !this.includes(c) && ! c.includes(this);
          }
        }
        return excludes;
    }
    return super.excludes(c);
  }
  
  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#equals(java.lang.Object)
   */
  public boolean equals(Object o) {
    // Compares the rebuilt pattern text, so equal patterns from different subclasses are equal.
    if (o instanceof RegexpCriterion)
      return this.getRegexp().equals(((RegexpCriterion)o).getRegexp());
    else 
      return false;
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#getDepth()
   */
  public int getDepth() {
    return 1;
  }
  
}
