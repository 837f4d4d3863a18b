package com.caltarex.agent;

import com.caltarex.mux.util.DNSManager;
import com.caltarex.proxylet.dns.DnsResponseHandler;

/*
 * A dnsClient for proxylets, delegating the requests to the DNSManager.
 */
public class DNSClient implements com.caltarex.proxylet.dns.DNSClient {
	
	/**
	 * Lookups block and go through DNSManager.
	 */
	public String[] getHostByAddr(String addr){
		return DNSManager.getByAddr(addr, null);
	}
	
	public String[] getHostByName(String name){
		return DNSManager.getByName(name, null);		
	}

	/**
	 * Always returns false: asynchronous lookups are not offered.
	 */
	public boolean getHostByNameAsync(String name, DnsResponseHandler handler){
		// Not implemented.
		return false;
	}
}
