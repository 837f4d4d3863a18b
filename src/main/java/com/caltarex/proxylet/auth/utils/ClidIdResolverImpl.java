/*
 * Declares an empty public class with no members of its own, so its instances hold no state.
 */
package com.caltarex.proxylet.auth.utils;

public class ClidIdResolverImpl {
}
