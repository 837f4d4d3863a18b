// Stand-in for the proxylet API of mail: a proxylet of mail requests (buffered).
package com.caltarex.proxylet.mail;

import com.caltarex.proxylet.Proxylet;

public interface BufferedMailRequestProxylet extends Proxylet {
}
