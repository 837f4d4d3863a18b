// Stand-in for the proxylet API's receiver of asynchronous DNS answers.
package com.caltarex.proxylet.dns;

public interface DnsResponseHandler {
}
