/*
 * Sets up the agent's tracers and picks their output handlers: the default message tracer, a msg
 * and a pxlet tracer for each mux handler, and a mux tracer for each connection. Each tracer
 * writes to its file handler, to the syslog handler or to both, following a policy read from the
 * config. init must run before anything else: it stores the connection manager, reads the config,
 * finds the syslog handler and a message file handler, creates the shared mux file, registers the
 * single listener instance and then calls update. Every field is static and shared, and changes to
 * that state happen under the lock of the instance.
 */
package com.caltarex.agent;

import alcatel.tess.hometop.gateways.tracer.FileHandler;
import alcatel.tess.hometop.gateways.tracer.Handler;
import alcatel.tess.hometop.gateways.tracer.SyslogHandler;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerImpl;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.ConfigListener;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHandler;
import com.caltarex.mux.impl.MuxConnectionImpl;
import com.caltarex.mux.util.MuxConnectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

public class MuxHandlerLogger
		implements
			ConfigListener {

	public static final String PARAM_SYSLOG = "agent.tracer.syslog";
	public static final String PARAM_POLICY = "agent.tracer.policy";
	public static final String PARAM_MERGE = "agent.tracer.merge.mux";

	public static final String PARAM_MSG = "tracer.msg.level";
	public static final String PARAM_MUX = "agent.tracer.level.mux";
	public static final String PARAM_PXLET = "agent.tracer.level.pxlet";

	/**
	 * Level numbers that TracerManager.getLevel converts from the config strings; readConfig
	 * refreshes them on every call.
	 */
	private static int msgLevel, pxletLevel, muxLevel;
	private static boolean mergeMux;
	private static String facility;
	/**
	 * Holds one of the POLICY_ constants once readConfig has run; before that it is 0, so no
	 * switch case in the update methods matches.
	 */
	private static int policy;
	private static MuxConnectionManager connectionManager;
	private static SyslogHandler syslogHandler;
	private static FileHandler muxFileHandler;
	private static FileHandler msgFileHandler;
	/**
	 * makeMuxHandlerTracers appends to msgTracers and pxletTracers and no code here removes
	 * entries, so level and policy changes reach every handler tracer made so far.
	 */
	private static ArrayList msgTracers = new ArrayList();
	private static ArrayList pxletTracers = new ArrayList();
	private static ArrayList muxTracers = new ArrayList();

	/**
	 * The logging policies, as readConfig reads them from PARAM_POLICY.
	 */
	private static final int POLICY_FILE = 1;
	private static final int POLICY_SYSLOG = 2;
	private static final int POLICY_FILE_SYSLOG = 3;
	private static final int POLICY_SYSLOG_FILE = 4;
	private static final int POLICY_ALL = 5;

	/**
	 * The single instance serves as the config listener and as the lock shared by update,
	 * makeMuxHandlerTracers, makeMuxConnectionTracer and muxConnectionClosed.
	 */
	private static final MuxHandlerLogger instance = new MuxHandlerLogger();

	private MuxHandlerLogger() {
	}

	/**
	 * Reads all six parameters on each call, whatever key changed. Fields are assigned in order,
	 * so an invalid policy throws after facility is already updated while merge and the levels
	 * keep their old values.
	 */
	private static void readConfig(Config cfg) throws ConfigException {
		// SYSLOG FACILITY
		facility = cfg.getString(PARAM_SYSLOG);

		// LOGGING POLICY
		String logPol = Utils.removeSpaces(cfg.getString(PARAM_POLICY));
		// Spaces are removed first, so " File | Syslog " becomes "File|Syslog" and maps to
		// POLICY_FILE_SYSLOG. The comparison is case-sensitive.
		if (logPol.equals("File"))
			policy = POLICY_FILE;
		else if (logPol.equals("Syslog"))
			policy = POLICY_SYSLOG;
		else if (logPol.equals("File|Syslog"))
			policy = POLICY_FILE_SYSLOG;
		else if (logPol.equals("Syslog|File"))
			policy = POLICY_SYSLOG_FILE;
		else if (logPol.equals("File&Syslog"))
			policy = POLICY_ALL;
		else
			throw new ConfigException("Invalid logging policy value: " + logPol);

		// MERGE MUX CNX FILE TRACE (standard log | dedicated files)
		mergeMux = cfg.getBoolean(PARAM_MERGE);

		// MSG, MUX & PXLET LOG LEVELS
		msgLevel = TracerManager.getLevel(cfg.getString(PARAM_MSG));
		muxLevel = TracerManager.getLevel(cfg.getString(PARAM_MUX));
		pxletLevel = TracerManager.getLevel(cfg.getString(PARAM_PXLET));
	}

	public static void init(Config cfg, MuxConnectionManager connMgr)
			throws ConfigException {
		// This must be set before update runs, because update locks and walks the connection
		// manager when the policy or the mux level changes.
		connectionManager = connMgr;
		// Read config parameters
		readConfig(cfg);
		// Get the registered syslog handler
		syslogHandler = (SyslogHandler) TracerManager
				.getHandler(SyslogHandler.class);
		// Look for an existing file msg logger
		Tracer defaultTracer = TracerManager.getTracer();
		// The first FileHandler on the default tracer is reused as the message file. If there is
		// none, a handler named "msg" writing msg.log is created.
		Handler[] handlers = defaultTracer.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i] instanceof FileHandler) {
				msgFileHandler = (FileHandler) handlers[i];
				defaultTracer.logDebug("Found default msg logger: File["
						+ msgFileHandler.getRelativePath().getName() + "]");
				break;
			}
		}
		if (msgFileHandler == null) {
			defaultTracer
					.logDebug("Could not Find default msg logger - instanciating msg.log");
			msgFileHandler = new FileHandler("msg", "msg.log");
		}
		// Setup shared mux file handler
		muxFileHandler = new FileHandler("mux",
				"mux" + File.separator + "mux.log");
		// Register listener and update
		cfg.registerListener(instance, "agent.tracer.*");
		// PARAM_MSG is registered on its own because it does not start with "agent.tracer." and
		// the wildcard registration would miss it.
		cfg.registerListener(instance, PARAM_MSG);
		// The first update applies only these three keys. The pxlet and mux levels are still read
		// into the fields, and the make methods apply them to each new tracer. Because
		// PARAM_POLICY is listed, the existing connection tracers are also rebuilt.
		update(cfg, new String[]{PARAM_MSG, PARAM_POLICY, PARAM_SYSLOG});
	}

	/**
	 * Keys are handled in the order given. Unknown keys are ignored. If readConfig throws, nothing
	 * is applied.
	 */
	public static void update(Config cfg, String[] keys) throws ConfigException {
		// Lets both PARAM_POLICY and PARAM_MERGE ask for the connection tracers to be rebuilt, and
		// the rebuild runs once after the loop even if both keys appear.
		boolean updateMuxConnTracers = false;
		synchronized (instance) {
			// read and validate config parameters
			readConfig(cfg);
			// update default tracers
			for (int iter = 0; iter < keys.length; iter++) {
				if (keys[iter].equals(PARAM_SYSLOG)) {
					TracerManager.getTracer().logDebug(
							"Syslog facility set to: " + facility);
					syslogHandler.setFacility(facility);
				} else if (keys[iter].equals(PARAM_MSG)) {
					TracerManager.getTracer().logDebug(
							"Agent log level set to: "
									+ TracerManager.getLevel(msgLevel));
					TracerManager.getTracer().setLevel(msgLevel);
					// Handler msg tracers follow the same level as the default tracer.
					for (int i = 0; i < msgTracers.size(); i++)
						((Tracer) msgTracers.get(i)).setLevel(msgLevel);
				} else if (keys[iter].equals(PARAM_PXLET)) {
					TracerManager.getTracer().logDebug(
							"Proxylet log level set to: "
									+ TracerManager.getLevel(pxletLevel));
					// The pxlet level is applied only to the handler pxlet tracers, never to the
					// default tracer.
					for (int i = 0; i < pxletTracers.size(); i++)
						((Tracer) pxletTracers.get(i)).setLevel(pxletLevel);
				} else if (keys[iter].equals(PARAM_MUX)) {
					TracerManager.getTracer().logDebug(
							"Mux log level set to: "
									+ TracerManager.getLevel(muxLevel));
					// update mux trace level for all connections
					synchronized (connectionManager) {
						Enumeration conns = connectionManager
								.getMuxConnections();
						while (conns.hasMoreElements()) {
							((MuxConnectionImpl) conns.nextElement()).getTracer().setLevel(
									muxLevel);
						}
					}
				} else if (keys[iter].equals(PARAM_POLICY)) {
					// update all message tracer handlers
					updateMuxConnTracers = true;
					// The default tracer and every handler tracer get new handlers here.
					// Connection tracers wait for the walk after the loop.
					updateDefaultTracer();
					for (int i = 0; i < msgTracers.size(); i++) {
						updateMuxHandlerTracer((Tracer) msgTracers.get(i));
					}
					for (int i = 0; i < pxletTracers.size(); i++) {
						updateMuxHandlerTracer((Tracer) pxletTracers.get(i));
					}
				} else if (keys[iter].equals(PARAM_MERGE)) {
					// Changing the merge flag only swaps the file handler of the connection
					// tracers, so no other tracer is touched.
					updateMuxConnTracers = true;
				}
			}
			// update mux file handlers
			if (updateMuxConnTracers) {
				synchronized (connectionManager) {
					Enumeration conns = connectionManager.getMuxConnections();
					while (conns.hasMoreElements()) {
						Tracer t = ((MuxConnectionImpl) conns.nextElement()).getTracer();
						updateMuxConnectionTracer(t);
					}
				}
			}
		}
	}

	/**
	 * POLICY_FILE_SYSLOG and POLICY_SYSLOG_FILE differ only in handler order, and only POLICY_ALL
	 * passes true. readConfig always sets one of the five policies, so one case always matches.
	 */
	public static void updateDefaultTracer() {
		Tracer t = TracerManager.getTracer();
		String appl = TracerManager.getApplInstance();
		// Only the last path element goes into the log text; a handler on "mux/mux.log" shows as
		// "mux.log".
		String filename = msgFileHandler.getRelativePath().getName();
		switch (policy) {
			case POLICY_FILE :
				t.logDebug(appl + " logging policy: File[" + filename + "]");
				t.setHandlers(new Handler[]{msgFileHandler}, false);
				break;
			case POLICY_SYSLOG :
				TracerManager.getTracer().logDebug(
						appl + " logging policy: Syslog");
				t.setHandlers(new Handler[]{syslogHandler}, false);
				break;
			case POLICY_FILE_SYSLOG :
				TracerManager.getTracer().logDebug(
						appl + " logging policy: File[" + filename + "] or Syslog");
				t.setHandlers(new Handler[]{msgFileHandler, syslogHandler},
						false);
				break;
			case POLICY_SYSLOG_FILE :
				TracerManager.getTracer().logDebug(
						appl + " logging policy: Syslog or File[" + filename + "]");
				t.setHandlers(new Handler[]{syslogHandler, msgFileHandler},
						false);
				break;
			case POLICY_ALL :
				TracerManager.getTracer().logDebug(
						appl + " logging policy: File[" + filename
								+ "] and Syslog");
				t.setHandlers(new Handler[]{syslogHandler, msgFileHandler},
						true);
				break;
		}
	}

	/**
	 * Example: the instance name "h1" gives the tracers "h1-msg" and "h1-pxlet", written to
	 * h1/msg.log and h1/pxlet.log. The array returns the msg tracer first, then the pxlet tracer.
	 */
	public static Tracer[] makeMuxHandlerTracers(MuxHandler handler) {
		// Get handler instance name
		String instName = handler.getInstanceName();
		// Get Mux and Proxylet tracers
		Tracer msgTracer = new TracerImpl(instName + "-msg");
		Tracer pxletTracer = new TracerImpl(instName
				+ "-pxlet");
		// The levels, the policy and the tracer lists are those update uses, under its lock.
		synchronized (instance) {
			// set trace level
			msgTracer.setLevel(msgLevel);
			pxletTracer.setLevel(pxletLevel);
			// Create corresponding msg and pxlet FileHandlers
			FileHandler msgFile = new FileHandler(instName
					+ "-msg", instName + File.separator
					+ "msg.log");
			// Each file handler is named exactly like its tracer, which is how
			// updateMuxHandlerTracer finds it with TracerManager.getHandler(tracer name).
			FileHandler pxletFile = new FileHandler(instName
					+ "-pxlet", instName + File.separator
					+ "pxlet.log");
			// Register handlers so they can be managed
			TracerManager.addHandler(msgFile);
			TracerManager.addHandler(pxletFile);
			// Update handlers depending on current policy
			updateMuxHandlerTracer(msgTracer);
			updateMuxHandlerTracer(pxletTracer);
			// Register tracers so they can be managed
			TracerManager.addTracer(msgTracer);
			TracerManager.addTracer(pxletTracer);
			// Adding the tracers to the lists lets later updates change their levels and handlers.
			msgTracers.add(msgTracer);
			pxletTracers.add(pxletTracer);
		}
		return new Tracer[]{msgTracer, pxletTracer};
	}

	/**
	 * Works only for tracers that have a FileHandler registered under their own name, as
	 * makeMuxHandlerTracers ensures. Its cases match updateDefaultTracer, with that handler in
	 * place of the message file.
	 */
	private static void updateMuxHandlerTracer(Tracer tracer) {
		String tname = tracer.getName();
		FileHandler fileHandler = (FileHandler) TracerManager.getHandler(tname);
		String filename = fileHandler.getRelativePath().getName();
		switch (policy) {
			case POLICY_FILE :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: File[" + filename + "]");
				tracer.setHandlers(new Handler[]{fileHandler}, false);
				break;
			case POLICY_SYSLOG :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: Syslog");
				tracer.setHandlers(new Handler[]{syslogHandler}, false);
				break;
			case POLICY_FILE_SYSLOG :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: File[" + filename + "] or Syslog");
				tracer.setHandlers(new Handler[]{fileHandler, syslogHandler},
						false);
				break;
			case POLICY_SYSLOG_FILE :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: Syslog or File[" + filename + "]");
				tracer.setHandlers(new Handler[]{syslogHandler, fileHandler},
						false);
				break;
			case POLICY_ALL :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: File[" + filename
								+ "] and Syslog");
				tracer.setHandlers(new Handler[]{syslogHandler, fileHandler},
						true);
				break;
		}
	}

	/**
	 * The tracer and the handler are reused if one with the same name already exists. Example:
	 * connName "c1" gives tracer "c1-mux" and file mux/c1-mux.log. The level and handlers are
	 * reset each time.
	 */
	public static Tracer makeMuxConnectionTracer(String connName) {
		synchronized (instance) {
			String tname = connName + "-mux";
			Tracer tracer = TracerManager.getTracer(tname);
			if (tracer == null) {
				tracer = new TracerImpl(tname);
				TracerManager.addTracer(tracer);
			}
			tracer.setLevel(muxLevel);
			// The dedicated handler is registered even when merging is on, so turning merging off
			// later finds a file for this connection.
			if (TracerManager.getHandler(tname) == null) {
				TracerManager.addHandler(new FileHandler(tname,
						"mux" + File.separator
								+ connName
								+ "-mux.log"));
			}
			updateMuxConnectionTracer(tracer);
			return tracer;
		}
	}

	/**
	 * Caller must hold the instance lock. The file is chosen by mergeMux, and the policy switch
	 * matches the other update methods.
	 */
	private static void updateMuxConnectionTracer(Tracer tracer) {
		// connection tracer handlers
		FileHandler fileHandler = null;
		// look for the file handler:
		// shared default (all connections share the same log file) or
		// dedicated (one file for each connection)
		if (mergeMux) {
			fileHandler = muxFileHandler;
		} else {
			fileHandler = (FileHandler) TracerManager.getHandler(tracer.getName());
		}
		String filename = fileHandler.getRelativePath().getName();
		// connection name
		String tname = tracer.getName()
				.substring(0, tracer.getName().indexOf('-'));
		// update connection tracer handlers
		switch (policy) {
			case POLICY_FILE :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: File[" + filename + "]");
				tracer.setHandlers(new Handler[]{fileHandler}, false);
				break;
			case POLICY_SYSLOG :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: Syslog");
				tracer.setHandlers(new Handler[]{syslogHandler}, false);
				break;
			case POLICY_FILE_SYSLOG :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: File[" + filename + "] or Syslog");
				tracer.setHandlers(new Handler[]{fileHandler, syslogHandler},
						false);
				break;
			case POLICY_SYSLOG_FILE :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: Syslog or File[" + filename + "]");
				tracer.setHandlers(new Handler[]{syslogHandler, fileHandler},
						false);
				break;
			case POLICY_ALL :
				TracerManager.getTracer().logDebug(
						tname + " logging policy: File[" + filename
								+ "] and Syslog");
				tracer.setHandlers(new Handler[]{syslogHandler, fileHandler},
						true);
				break;
		}
	}

	/**
	 * Closes the handler registered under the connection tracer's name, which is the dedicated
	 * file, even when merging is on. The shared mux file stays open.
	 */
	public static void muxConnectionClosed(MuxConnection conn) {
		synchronized (instance) {
			// close connection tracer file handler
			TracerManager.getHandler(((MuxConnectionImpl) conn).getTracer().getName()).close();
		}
	}

	// config listener method
	public void propertyChanged(Config cfg, String[] keys)
			throws ConfigException {
		// Config change callbacks run the same update path that init uses.
		update(cfg, keys);
	}

}
