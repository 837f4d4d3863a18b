package com.caltarex.proxylet.auth.interfaces;

/**
 * Marker interface for authentication configuration listeners.
 */
public interface ACAuthConfigListener {

}
