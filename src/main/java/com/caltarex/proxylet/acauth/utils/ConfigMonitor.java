/*
 * Runs a singleton background thread that listens for FastCache events on table 61 and passes
 * configuration changes to registered listeners. Each event key has the form prefix##name##agent,
 * where prefix "1" selects access-control listeners and "0" selects the single auth listener.
 * Access-control listeners are grouped by config name and then by listener ID, and only those
 * whose agent ID matches the event are called. Registration and dispatch are synchronized on the
 * Monitor thread object, so callbacks run while that lock is held. On any failure the thread drops
 * its connection, sleeps for 2 seconds and listens again.
 */
package com.caltarex.proxylet.acauth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.proxylet.ac.interfaces.AccessConfigListener;
import com.caltarex.proxylet.auth.interfaces.ACAuthConfigListener;
import com.caltarex.proxylet.auth.interfaces.AuthConfigListener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Monitors database change in order to inform listeners when a configuration
 * they are interested in has been changed.
 */
public class ConfigMonitor {

	private static final int UNKNOWN_TYPE = 0;
	private static final int AC_UPDATE = 1;
	private static final int AUTH_UPDATE = 2;

	private static final int AC_AUTH_CONFIG_ID = 61;
	private static final String SHARP_DELIM = "##";
	private static final String AC_CONFIG_PREFIX = "1";
	private static final String AUTH_CONFIG_PREFIX = "0";

	private static ConfigMonitor instance = null;

	private Monitor monitor = null;

	/**
	 * Starts the listening thread right away, so the first getInstance call launches it.
	 */
	private ConfigMonitor() {
		startMonitor();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance, and so only one Monitor
	 * thread.
	 */
	public static synchronized ConfigMonitor getInstance() {
		if (instance == null) {
			instance = new ConfigMonitor();
		}
		return instance;
	}

	/**
	 * Debug method
	 * 
	 * @param message
	 */
	private static void staticDebug(String message) {
		Logger.log(3, "AcConfigMonitor::" + message);
	}

	/*
	 * Initialize the Monitor thread
	 */
	private void startMonitor() {
		if (monitor == null) {
			monitor = new Monitor();
			monitor.start();
		}
	}

	/**
	 * Assign a listener to its monitor
	 * 
	 * @param listener
	 */
	public void addListener(ACAuthConfigListener listener) {
		monitor.addListener(listener);
	}

	/**
	 * Remove a given listener from its monitor
	 * 
	 * @param listener
	 */
	public void removeListener(ACAuthConfigListener listener) {
		monitor.removeListener(listener);
	}
	
	/**
	 * Effectively monitors the AccessControl DB table in order to be aware of
	 * any configuration change.
	 */
	private class Monitor extends Thread {

		/* List of listeners of access control file name changes */
		private HashMap acListeners = new HashMap();
		
		/* listener of auth config update */
		private AuthConfigListener authConfigListener = null;
		
		/**
		 * Adds a new listener for data modification associated to a given
		 * agent
		 * 
		 * @param listener
		 */
		private void addListener(ACAuthConfigListener listener) {
			// Both checks run, so a listener that implements both interfaces is registered for
			// access-control and auth updates alike.
			if (listener instanceof AccessConfigListener)
				addACListener((AccessConfigListener) listener);
			if (listener instanceof AuthConfigListener)
				addAuthListener((AuthConfigListener) listener);
		}

		/**
		 * Removes a listener for data modification associated to a given
		 * agent
		 * 
		 * @param listener
		 */
		private void removeListener(ACAuthConfigListener listener) {
			if (listener instanceof AccessConfigListener)
				removeACListener((AccessConfigListener) listener);
			if (listener instanceof AuthConfigListener)
				removeAuthListener((AuthConfigListener) listener);
		}

		private synchronized void addAuthListener(AuthConfigListener listener) {
			// Replaces any auth listener already held, because only one is kept.
			this.authConfigListener = listener;
			debug("addAuthListener: monitor added for authentication configs.");
		}
		
		private synchronized void removeAuthListener(AuthConfigListener listener) {
			// Clears the field only when it still holds this same listener, so removing a listener
			// that was already replaced does nothing.
			if (authConfigListener == listener)
				authConfigListener = null;
		}
		
		private synchronized void addACListener(AccessConfigListener listener) {

			// fetch the listeners registered for the corresponding config
			HashMap h = (HashMap) acListeners.get(listener.getAcConfigName());

			// The first listener for a config name creates its inner map. A later listener with
			// the same getID replaces the earlier one.
			if (h == null)
				h = new HashMap();
			h.put(listener.getID(), listener);

			acListeners.put(listener.getAcConfigName(), h);
			debug("addListener: new monitor added for config: "
					+ listener.getAcConfigName() + " with id: "
					+ listener.getID());
		}

		private synchronized void removeACListener(
				AccessConfigListener listener) {
			HashMap h = (HashMap) acListeners.get(listener.getAcConfigName());
			if (h == null) {
				warn("removeListener: cannot remove listener, because no listener can be found for config: "
						+ listener.getAcConfigName());
				return;
			}

			// The inner map stays in acListeners even after its last listener is removed.
			h.remove(listener.getID());
		}

		private String getConfigName(String configData, String prefix) {
			if (configData == null)
				return null;

			// Example: for "1##acl.xml##agentA" with prefix "1", beginIndex is 3 and the next "##"
			// is found at 10, which gives "acl.xml".
			if (configData.startsWith(prefix + SHARP_DELIM)) {
				int beginIndex = prefix.length() + SHARP_DELIM.length();
				if (beginIndex + 1 > configData.length())
					return null;
				// Starting the search at beginIndex + 1 means the name must have at least one
				// character. A key like "1##accessControl.xml", as written by main, has no second
				// "##" and gives null.
				int endIndex = configData.indexOf(SHARP_DELIM, beginIndex + 1);
				if (endIndex < 0)
					return null;
				return configData.substring(beginIndex, endIndex);
			}
			return null;
		}

		private String getAgentID(String configData) {
			if (configData == null)
				return null;

			// The agent ID is everything after the second "##" counted from the start, so for
			// "1##acl.xml##agentA" the substring begins at 12 and gives "agentA".
			int beginIndex = configData.indexOf(SHARP_DELIM);
			if (beginIndex < 0)
				return null;

			int endIndex = configData.indexOf(SHARP_DELIM, beginIndex + 1);
			if (endIndex < 0)
				return null;

			return configData.substring(endIndex + SHARP_DELIM.length());
		}

		private int getConfigType(String configData) {
			if (configData == null)
				return UNKNOWN_TYPE;

			int indexOfDelim = configData.indexOf(SHARP_DELIM);
			if (indexOfDelim < 0)
				return UNKNOWN_TYPE;
			// The prefix is the text before the first "##". Any value other than "1" or "0" makes
			// the event be ignored in run.
			String prefix = configData.substring(0, indexOfDelim);
			if (AC_CONFIG_PREFIX.equals(prefix))
				return AC_UPDATE;
			else if (AUTH_CONFIG_PREFIX.equals(prefix))
				return AUTH_UPDATE;

			return UNKNOWN_TYPE;

		}

		/**
		 * A null agentID matches no listener, so no access-control callback fires for a key
		 * without an agent part.
		 */
		private synchronized void updateACConfig(String configName, String agentID) {
			if (configName == null)
				return;// nothing to do
			debug("Updating listeners for access control configuration: "
					+ configName + " for agent: " + agentID);

			HashMap listenersForConfig = (HashMap) acListeners.get(configName);
			if (listenersForConfig != null) {
				for (Iterator it = listenersForConfig.keySet().iterator(); it
						.hasNext();) {
					String id = (String) it.next();
					AccessConfigListener al = (AccessConfigListener) listenersForConfig
							.get(id);
					// filter on the agentID
					if (agentID != null && agentID.equals(al.getAgentID()))
						al.acConfigChanged(agentID);
				}
			}
		}

		private synchronized void updateAuthConfig(String configName, String agentID) {
			// Does nothing when no auth listener is registered or when the key lacked a name or an
			// agent ID.
			if (agentID == null || configName == null || authConfigListener == null)
				return;// nothing to do
			debug("Updating listeners for authentication configuration: "
			+ configName + " - agent: " + agentID);
			authConfigListener.authConfigChanged(configName,agentID);
		}
		
		public void run() {
			FastCache connection = null;

			// The outer loop never ends, so after any exception listening starts again, with a new
			// connection.
			while (true) {
				try {
					if (connection == null)
						connection = new FastCache();

					// The listen criteria and activation are applied on every pass, so a
					// connection rebuilt after a failure is subscribed again.
					connection.setListenCriteria(AC_AUTH_CONFIG_ID, 2, null);
					connection.activateListener();

					while (true) {
						FastCache.Entry e = connection.getEvent();
						// Events whose code is not 2 are skipped without parsing.
						if (e.getEvent() != 2)
							continue;

						// The key bytes are decoded with the default charset, which must match the
						// charset used by whoever wrote the key.
						String configData = new String(e.getKey());
						int configType = getConfigType(configData);
						String agentID = getAgentID(configData);
						
						if (AC_UPDATE == configType) {
							updateACConfig(getConfigName(configData,
									AC_CONFIG_PREFIX), agentID);
						}
						else if (AUTH_UPDATE == configType) {
							updateAuthConfig(getConfigName(configData,
									AUTH_CONFIG_PREFIX), agentID);
						}
					}

				} catch (Exception e) {
					// An exception occured, retry to connect in a few seconds
					warn("listening to the configurations failed, connecting again: " + e);
					// Clearing the connection makes the next pass create a new FastCache rather
					// than reuse the one that failed.
					connection = null;
					try {
						// Waits 2000 ms before reconnecting, so a connection that keeps failing is
						// retried only every 2 seconds.
						Thread.sleep(2000);
					} catch (Exception e1) {
					}
				}
			}
		}

		private void debug(String message) {
			Logger.log(this, 3, "Auth - "
					+ "AcConfigMonitor::" + message);
		}

		private void warn(String message) {
			Logger.log(this, 1, "Auth - "
					+ "AcConfigMonitor::" + message);
		}

	}
	
	/**
	 * Demo that writes accessControl.xml under key "1##accessControl.xml" with put and a lifetime
	 * of 5000, then rewrites it with update.
	 */
	public static void main(String[] args) throws Exception{
		int lifetime = 5000;
		
		String fileName = "accessControl.xml";
		String dir = "com/caltarex/proxylet/ac/config/";
		FastCache c = null;
		
		// connect
		try{
			c = new FastCache();
		}catch(Exception e){
			System.out.println("An exception occured while trying to connect to db");
			e.printStackTrace();
			return;
		}
		
		// put the file content in database (example)
		try{
			c.put(AC_AUTH_CONFIG_ID, ("1##"+fileName).getBytes(), Utils.getFileContentAsBytes(dir, fileName), lifetime);
			System.out.println("Put successfull");
		}catch(Exception e){
			System.out.println("An exception occured while trying to put data in the db");
			e.printStackTrace();
		}
		
		// update 
		try{
			c.update(AC_AUTH_CONFIG_ID, ("1##"+fileName).getBytes(), Utils.getFileContentAsBytes(dir, fileName),0,true);
			System.out.println("Update successfull");
		}catch(Exception e){
			System.out.println("An exception occured while trying to update data in the db");
			e.printStackTrace();
		}
	}
}
