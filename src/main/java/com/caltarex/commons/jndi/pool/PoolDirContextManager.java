package com.caltarex.commons.jndi.pool;

import alcatel.tess.hometop.gateways.logger.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * Static pool of ManagedDirContext entries plus the daemon thread that destroys idle ones.
 */
public class PoolDirContextManager implements Runnable {

	static int NO_LIMIT = 0;
	
	private static int POOLCLEANER_MILLIS = 30000; // 30 s
	private static int TIMEOUT_MILLIS = 300000; // 5 minutes
	private static int WAIT_MILLIS = 60000; // wait 60 s when limit is reached

	/**
	 * With NO_LIMIT no semaphore exists; any other size caps live contexts, and getContext waits
	 * up to WAIT_MILLIS for one.
	 */
	private static int POOL_SIZE = NO_LIMIT;
	private static boolean MONITOR = false;

	protected static ResourceSemaphore semaphore = null;
	private static ArrayList poolRessources;
	private static Thread poolCleanerThread;
	
	static {
		if (POOL_SIZE == NO_LIMIT)
			poolRessources = new ArrayList();
		else {
			poolRessources = new ArrayList(POOL_SIZE);
			semaphore = new ResourceSemaphore(POOL_SIZE, WAIT_MILLIS);
		}
		// Start the pool cleaner
		poolCleanerThread = new Thread(new PoolDirContextManager(), "poolcleaner");
		poolCleanerThread.setPriority(Thread.MIN_PRIORITY);
		// Daemon, so the cleaner never keeps the JVM alive.
		poolCleanerThread.setDaemon(true);
		poolCleanerThread.start();
	}

	private PoolDirContextManager() {
	}

	/**
	 * Return a free dircontext from the pool, or a newly created one if none
	 * is available
	 * 
	 * TODO:A reviser
	 * 
	 * @return ManagedDirContext ready to be used
	 * @throws NamingException
	 */

	public static ManagedDirContext getContext(Hashtable env)
	throws NamingException {
		if (POOL_SIZE != NO_LIMIT) {
			// A permit is taken before scanning and is given back only when the cleaner destroys a
			// context.
			if (!semaphore.require())
				throw new NamingException("POOL - getContext () - Timeout exceeded.");
		}
		synchronized (poolRessources) {
			int i = 0;
			int maxSize = poolRessources.size();
			for (; i < maxSize; i++) {
				ManagedDirContext ctx = (ManagedDirContext) (poolRessources.get(i));
				if (ctx.use(env))
					return ctx;
			}
			// No free entry: i now equals the pool size, so the new entry's index is its list
			// position.
			ManagedDirContext mdc = new ManagedDirContext(env, i);
			poolRessources.add(mdc);
			return mdc;
		}
	}

	/**
	 * Cleaner
	 * 
	 */

	@Override
	public void finalize() {
		if (poolRessources != null) {
			for (int i = poolRessources.size() - 1; i >= 0; i--) {
				try {
					((ManagedDirContext) poolRessources.get(i))
					.getDirContext().close();
				} catch (Throwable e) {
				}
			}
		}
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	// ---------------------Pool Cleaner thread ------------------------

	/**
	 * Implementation of the thread that clean up every time.
	 * 
	 */
	public void run() {
		for (;;) {
			// Entries released before now minus 300000 ms (5 minutes) are destroyed.
			long cutoff = System.currentTimeMillis() - TIMEOUT_MILLIS;
			int count = 0;
			synchronized (poolRessources) {
				// Walking backwards keeps remove(i) from shifting entries not yet visited.
				for (int i = poolRessources.size() - 1; i >= 0; i--) {
					ManagedDirContext ctx = (ManagedDirContext) (poolRessources
							.get(i));
					if (ctx.destroyIf(cutoff)) {
						if (POOL_SIZE != NO_LIMIT)
							semaphore.provide();

						count++;
						poolRessources.remove(i);
					}
				}
			}
			if (count > 0)
				debug("Destroyed Dir Context" + count + " current pool size="
						+ poolRessources.size());
			// THINKME: Allow to warn admin when 50% opf the pool is used ?
			// IMPORTANT : Never set a priority higher than NORM_PRIORITY ....
			try {
				// Interruption is ignored; the loop never ends.
				Thread.sleep(POOLCLEANER_MILLIS);
			} catch (InterruptedException e) {
			}
		}
	}

	// --------------------- Loggers ------------------------
	protected void debug(String s) {
		Logger.log(this, 3, "Pool Ldap- PoolDirContextManager::"
				+ s);
	}

	protected void error(String s, Exception e) {
		Logger.log(this, 0, "Pool Ldap- PoolDirContextManager::"
				+ s, e);
	}

	protected void error(String s) {
		Logger.log(this, 0, "Pool Ldap- PoolDirContextManager::"
				+ s);
	}
}
