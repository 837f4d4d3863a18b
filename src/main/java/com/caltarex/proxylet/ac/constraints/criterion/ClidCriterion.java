package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * This class handles the clid criterion: it extends the regex criterion to
 * make sure, from the request, the "clid" is extracted in order to perform evaluation
 * of the request against the clid criterion.
 */
public class ClidCriterion extends RegexpCriterion {

  /**
   * Private: instances come from getInstance().
   */
  private ClidCriterion(String regexp) throws CriterionException {
    super(regexp);
  }

  /*
   * This criterion returns true if the remote id of the session matches the regexp.
   */
  public boolean match(HttpRequest request) {
    // The session's remote id is the value matched against the regexp.
    return match(request.getSession().getRemoteId());
  }

  /**
   * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#toString()
   */
  @Override
  public String toString() {
    return "[clid=" + getRegexp() + "]";
  }
	  
  /**
   * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#getInstance(String)
   */
  public static Criterion getInstance(String expression) throws CriterionException {
    // The generic regexp factory is tried first. A ClidCriterion is built only when that factory
    // returns null, so the result may be of another type.
    Criterion crit = RegexpCriterion.getInstance(expression);
    if (crit != null) 
      return crit;
    return new ClidCriterion(expression);
  }
	
  /**
   * @see com.caltarex.proxylet.ac.constraints.criterion.RegexpCriterion#includes(Criterion)
   */
  public boolean includes(Criterion criterion) {
    // Only compared with other clid criteria. Any other type is never included, even when it has
    // the same regexp.
    if (criterion instanceof ClidCriterion) {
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
    if (criterion instanceof ClidCriterion) {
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
    // Equality holds only between clid criteria, whatever the regexp.
    if (obj instanceof ClidCriterion) {
      return super.equals(obj);
    }
    else {
      return false;
    }
  }

	/**
	 * Command-line test of a clid against a clid criterion.
	 */
	protected static class Test {		
		public static void main(String args[]) {
			// Expects two arguments: the regexp, then the clid to test.
			if ((args != null) && (args.length == 2)) {
				System.out.println("Creating clid criterion : " + args[0]);
				ClidCriterion criterion = null;
				try {
					criterion = new ClidCriterion(args[0]);
				}
				catch (CriterionException e) {
					System.out.println("Exception occured while trying to instanciate criterion : " + e.getMessage());
					e.printStackTrace();
					return;
				}
				// Uses the inherited string match directly, with no request or session.
				if (criterion.match(args[1])) {
					System.out.println(args[1] + " matches clid criterion : " + args[0]);
				}
				else {
					System.out.println(args[1] + " does not match clid criterion : " + args[0]);
				}
			}
			else {
				System.out.println("syntax : java class ClidCriterion ClidToTest");
			}
		}
	}
}
