package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.IdentityPrincipal;

/**
*
* An abstract representation of a user Identity (Principal). This principal uses the IP of the user's computer.
*
*/
public class IPPrincipal implements IdentityPrincipal {

/**
* The IP type.
*
* @see IdentityPrincipal#getType()
*/
public static final String TYPE = "IP";

private String ip = null;

/**
* Constructor for building this type of principal.
*
* @param ip
*            the IP address.
*/
public IPPrincipal(String ip) {
    this.ip = ip;
}

/**
* Tests if a Principal is equal to this one.
*
* @param obj
*            another Principal instance
* @return true if they are equal, false otherwise.
*/
public boolean equals(Object obj) {
    // Another IP principal of the same address, as hashCode and the other principals have it.
    if (!(obj instanceof IPPrincipal))
        return false;
    return ip.equals(((IPPrincipal) obj).getName());
}

/**
* Returns the type of this Principal.
*
* @return TYPE.
*/
public String getType() {
    return TYPE;
}

/**
* Returns the name of this Principal.
*
* @return the IP address.
*/
public String getName() {
    return this.ip;
}

/**
* Returns a textual representation of this Principal (like "<b><i>IP</i> : <i>Identification_String</i></b>" )
*
* @return a string representation of this Principal
*/
public String toString() {
    return (TYPE + " : " + ip);
}

/**
* Returns a hash code value for this object.
*
* @return a hash code value for this object.
*/
public int hashCode() {
    // The hash is taken from the "IP : <ip>" text, so it covers the type prefix as well as the
    // address.
    return toString().hashCode();
}

}
