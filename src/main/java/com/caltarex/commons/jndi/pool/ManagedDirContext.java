/*
 * Wraps one directory context opened from an environment table and tracks whether it is lent out:
 * lastUse of zero means in use, and close() stamps the release time to mark it free. use() claims
 * a free, valid entry, and destroyIf() closes entries that are invalidated or idle past a cutoff.
 */
package com.caltarex.commons.jndi.pool;

import alcatel.tess.hometop.gateways.logger.Logger;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class ManagedDirContext {
	private DirContext dircontext = null;
	/**
	 * Zero while lent out, including right after construction; otherwise the millisecond time of
	 * the last close().
	 */
	private long lastUse = 0;
	private int poolEntry;
	private Hashtable realInfo;
	private boolean invalide = false;

	/**
	 * @throws NamingException
	 * 
	 */
	public ManagedDirContext(Hashtable info, int poolIndex)
			throws NamingException {
		dircontext = new InitialDirContext(info);
		realInfo = info;
		poolEntry = poolIndex;
		lastUse = 0;
	}

	public DirContext getDirContext() {
		return dircontext;
	}

	public void close() {
		synchronized (this) {
			lastUse = System.currentTimeMillis();
		}
	}

	public String getInfo() {
		return "dircontext " + dircontext.toString();
	}

	public boolean use(Hashtable info) {
		if (lastUse == 0 || invalide)
			return false;
		synchronized (this) {
			// Rechecked under the lock so two callers passing the unlocked test cannot both claim
			// the entry.
			if (lastUse == 0 || invalide)
				return false;
			lastUse = 0;
			return true;
		}
	}

	public void invalidate() {
		invalide = true;
	}

	/**
	 * 
	 * @param cutoff
	 *            timestamp in millis
	 */

	boolean destroyIf(long cutoff) {
		// With lastUse 1000 and cutoff 2000 the entry closes; lastUse 0 keeps it unless
		// invalidated.
		if (invalide || (lastUse != 0) && (lastUse < cutoff)) {
			synchronized (this) {
				if (invalide || (lastUse != 0) && (lastUse < cutoff)) {
					debug("Will close " + dircontext.toString());
					try {
						if (dircontext != null)
							dircontext.close();
					} catch (Throwable e) {
						dircontext = null;
						realInfo = null;
						poolEntry = 0;
						return true;
					}
					dircontext = null;
					realInfo = null;
					poolEntry = 0;
					return true;
				}
			}
		}
		return false;
	}

	protected void debug(String s) {
		Logger.log(this, 3, "Pool Ldap - "
				+ "ManagedDirContext::" + s);
	}

	/**
	 * Error print
	 * 
	 */

	protected void error(String s, Exception e) {
		Logger.log(this, 0, "Pool Ldap- "
				+ "ManagedDirContext::" + s, e);
	}

	/**
	 * Error print
	 * 
	 */

	protected void error(String s) {
		Logger.log(this, 0, "Pool Ldap- "
				+ "ManagedDirContext::" + s);
	}
}
