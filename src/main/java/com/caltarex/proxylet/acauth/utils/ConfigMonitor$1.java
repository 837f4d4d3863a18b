/*
 * Declares an empty package-private class with no members.
 */
package com.caltarex.proxylet.acauth.utils;

class ConfigMonitor$1 {
}
