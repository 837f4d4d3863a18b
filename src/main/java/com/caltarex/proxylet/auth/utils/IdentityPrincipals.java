package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.IdentityPrincipal;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

/**
*
* This class represents a set of {@link IdentityPrincipal}
*
*/
public class IdentityPrincipals implements Principal, Serializable {

static final private String NAME = "IdentityPrincipals";

/**
 * Duplicates are dropped according to each principal's own equals and hashCode.
 */
Set ids = new HashSet();

String userid = null;

/**
* adds a new {@link IdentityPrincipal} inside the set.
*
* @param id
*            a specific {@link IdentityPrincipal}
*/
public void addIdentity(IdentityPrincipal id) {
    ids.add(id);
    // Only a UserIdPrincipal sets the user id. A later one replaces it, while the earlier one
    // stays in the set.
    if (id instanceof UserIdPrincipal) {
        userid = id.getName();
    }
}

/**
* Returns the set of all the Identities.
*
* @return a Set of {@link IdentityPrincipal}
*/
public Set getIds() {
    // Returns the live set, not a copy. Principals added through it do not update the user id.
    return ids;
}

/**
* Returns a String representing the user's id.
*
*/
public String getUserId() {
    return userid;
}

/**
* Returns the type of the set of the Identities.
*
* @return IdentityPrincipals
*/
public String getType() {
    return NAME;
}

/**
* Returns the name of the set of the Identities.
*
* @return the name of the set of the Identities
*/
public String getName() {
    return NAME;
}

/**
* Returns a textual representation of this Principal (like "<b><i>IdentityPrincipals</i>: <i>[Principal_1 : Identification_String_1, Principal_1 : Identification_String_2, ...]</i></b>" ). The textual representation of each Principal is given by its own toString() method.
*
* @return the set of Principals
*/
public String toString() {
    return NAME + ": " + ids;
}

}
