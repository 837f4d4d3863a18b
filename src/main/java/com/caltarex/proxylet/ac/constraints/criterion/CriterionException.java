package com.caltarex.proxylet.ac.constraints.criterion;

/**
 * A criterion that can't be built: the error id and what was refused.
 */
public class CriterionException extends Exception {

	private int errorId;

	public CriterionException(int id, String detail) {
		super("Criterion error " + id + ": " + detail);
		this.errorId = id;
	}

	public int getErrorId() {
		return errorId;
	}
}
