package com.caltarex.proxylet.engine.criterion;

/**
 * A criterion that can't be built: the error code and the value refused.
 */
public class CriterionException extends Exception {

    private int errorId;

    public CriterionException (int errorId, String value) {
	super ("Criterion error " + errorId + ": " + value);
	this.errorId = errorId;
    }

    public int getErrorId () {
	return errorId;
    }
}
