package com.caltarex.proxylet.acauth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ObjectPoolFactory;
import alcatel.tess.hometop.gateways.utils.Recyclable;

/**
 * Factory class used to create a Cache server connection POJO that will be
 * wrapped inside an ObjectPool
 */
public class CacheFactory implements ObjectPoolFactory {

	protected int applID = -1;

	public Recyclable newInstance() {
		if (applID == -1)
			return null;
		try {
			return new Cache(applID);
		} catch (Exception e) {
			Logger.log(1, "CacheFactory: cannot open the cache " + applID + ": " + e, e);
			return null;
		}

	}

	public void setApplID(int appliD) {
		this.applID = appliD;
	}

	public int getApplID() {
		return applID;
	}

}
