// Stand-in for the proxylet API's context: the proxylets of one chain share it.
package com.caltarex.proxylet;

public interface ProxyletContext {
}
