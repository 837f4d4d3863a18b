package com.caltarex.proxylet.acauth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.IntHashtable;
import alcatel.tess.hometop.gateways.utils.ObjectPool;

/**
 * Manages a set of ObjectPool objects. In particular, this class is responsible
 * of the creation of new pools and the recovery of already created ObjectPool
 * objects.
 * 
 */
public class CachePoolGetter {

	/* Map of ObjectPool objects based on their database ID */
	private static IntHashtable hPools = new IntHashtable();

	/**
	 * Returns the pool for the given database id, creating it if needed.
	 * 
	 * @param id
	 *            The database id of the POJO connections that belong to the
	 *            pool
	 * @return an ObjectPool object
	 */
	public static ObjectPool getPool(int id) {
		ObjectPool pool = (ObjectPool) hPools.get(id);
		if (pool == null) {
			System.out.println("pool is null");
			pool = createPool(id);
			System.out.println("pool is: "+pool);
		}

		return pool;
	}

	private static synchronized ObjectPool createPool(int id) {
		ObjectPool pool = (ObjectPool) hPools.get(id);
		if (pool == null) {
			try {
				CacheFactory factory = new CacheFactory();
				factory.setApplID(id);
				pool = new ObjectPool(factory);
				hPools.put(id, pool);
			} catch (Exception e) {
				Logger.log(0,
						"createPool: cannot create object pool for id: " + id, e);
			}
		}
		return pool;
	}

}
