/*
 * Holds a name, a description and a Criterion, each set one by one after construction. Both match
 * and toString go to the held criterion, so setCriterion must run before match.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.ac.interfaces.AccessCriterion;
import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.http.HttpRequest;

/**
 * A named criterion of an access constraint: matching goes to the wrapped criterion.
 */
public class CriterionWrapper implements AccessCriterion {

	private String name = null;
	private String description = null;
	private Criterion criterion = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCriterion(Criterion criterion) {
		this.criterion = criterion;
	}

	public boolean match(HttpRequest request) throws AuthenticationRequiredException {
		return criterion.match(request);
	}

	/**
	 * Renders as [name: criterion], showing "null" for a part not yet set.
	 */
	public String toString() {
		return "[" + name + ": " + criterion + "]";
	}
}
