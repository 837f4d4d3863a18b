/*
 * Holds a mask string field that starts null.
 */
package com.caltarex.proxylet.ac.utils;

public class IPMask {

    String mask = null;

    public IPMask(String aMask) {
    }

}
