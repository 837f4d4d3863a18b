// Stand-in for the proxylet API's DNS client.
package com.caltarex.proxylet.dns;

public interface DNSClient {

  String[] getHostByAddr(String addr);

  String[] getHostByName(String name);

  /** False when asynchronous look-ups are not offered. */
  boolean getHostByNameAsync(String name, DnsResponseHandler handler);
}
