/*
 * Mutable holder for one test user's password, user id and role names, filled while the
 * authenticators parse a users file.
 */
package com.caltarex.proxylet.auth.test.utils;

import java.util.HashSet;
import java.util.Set;

public class UserData {

    private String password = null;

    private Set roles = new HashSet();

    private String userid = null;

    public void addPassword(String pass) {
	password = pass;
    }

    public void addRoleName(String roles) {
	this.roles.add(roles);
    }

    public String getPassword() {
	return password;
    }

    /**
     * Returns the internal set, not a copy.
     */
    public Set getRoleNames() {
	return roles;
    }

    public void setUserId(String uid) {
	userid = uid;
    }

    public String getUserId() {
	return userid;
    }

}
