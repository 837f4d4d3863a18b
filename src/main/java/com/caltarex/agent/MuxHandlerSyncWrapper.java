/*
 * Wraps another MuxHandler and forwards every overridden call to it unchanged. The connection and
 * socket callbacks are synchronized on the wrapper's own monitor, so only one of them runs at a
 * time through this wrapper. Configuration, lifecycle, command, counter and version calls pass
 * straight through without locking. The constructor takes its identity from the wrapped handler,
 * so both report the same application and instance.
 */
package com.caltarex.agent;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHandler;
import com.caltarex.mux.MuxHeader;

import java.util.Hashtable;

/**
 * A wrapper that applies synchronization on each MuxHandler method call.
 */
public class MuxHandlerSyncWrapper extends MuxHandler {
	/**
	 * The delegate for every overridden method; it is assigned only in the constructor.
	 */
	private MuxHandler handler;

	public MuxHandlerSyncWrapper(MuxHandler handler) {
		// Copies the wrapped handler's app id, names and mux context into the superclass so the
		// wrapper presents the same identity; a null handler fails here with a
		// NullPointerException.
		super(handler.getAppId(), handler.getAppName(), handler
		.getInstanceName(), handler.getMuxContext());
		this.handler = handler;
	}

	/**
	 * Returns the wrapped handler itself; calls made on it directly do not take the wrapper's
	 * lock.
	 */
	public MuxHandler getMuxHandler() {
		return handler;
	}

	public Hashtable getMuxConfiguration() {
		return handler.getMuxConfiguration();
	}

	public boolean accept(int stackId, String stackName, String stackHost,
			String stackInstance) {
		return handler.accept(stackId, stackName, stackHost, stackInstance);
	}

	/**
	 * The calls from here through getMinorVersion take no lock, so they can run at the same time
	 * as a callback that holds the wrapper's monitor.
	 */
	public void init(Config config) throws ConfigException {
		handler.init(config);
	}

	public void destroy() {
		handler.destroy();
	}

	public void commandEvent(int command, int[] intParams,
			String[] strParams) {
		handler.commandEvent(command, intParams, strParams);
	}

	public int[] getCounters() {
		return handler.getCounters();
	}

	public int getMajorVersion() {
		return handler.getMajorVersion();
	}

	public int getMinorVersion() {
		return handler.getMinorVersion();
	}

	public void muxOpened(MuxConnection conn) {
		// The lock is this wrapper, not the wrapped handler; all the callbacks below share that
		// one monitor, so muxData cannot overlap muxClosed, for example.
		synchronized (this) {
			this.handler.muxOpened(conn);
		}
	}

	public void muxClosed(MuxConnection conn) {
		synchronized (this) {
			this.handler.muxClosed(conn);
		}
	}

	public void muxData(MuxConnection conn, MuxHeader hdr, byte[] data, int off, int len) {
		synchronized (this) {
			this.handler.muxData(conn, hdr, data, off, len);
		}
	}

	public void tcpSocketListening(MuxConnection conn, int io, int port, int backlog, boolean nat,
			long ref, int numSockets) {
		synchronized (this) {
			this.handler.tcpSocketListening(conn, io, port, backlog, nat, ref, numSockets);
		}
	}

	public void tcpSocketConnected(MuxConnection conn, int io, int dstIp, int dstPort,
			int srcIp, int srcPort, int mss, int winScale, boolean nat,
			boolean ssl, long ref, int numSockets) {
		synchronized (this) {
			this.handler.tcpSocketConnected(conn, io, dstIp, dstPort, srcIp,
					srcPort, mss, winScale, nat, ssl, ref, numSockets);
		}
	}

	public void tcpSocketClosed(MuxConnection conn, int io) {
		synchronized (this) {
			this.handler.tcpSocketClosed(conn, io);
		}
	}

	public void tcpSocketData(MuxConnection conn, int io, long ref, byte[] data,
			int off, int len) {
		synchronized (this) {
			this.handler.tcpSocketData(conn, io, ref, data, off, len);
		}
	}

	public void udpSocketBound(MuxConnection conn, int io, int port, int maxMessageSize, boolean nat, long ref, int numMessages) {
		synchronized (this) {
			this.handler.udpSocketBound(conn, io, port, maxMessageSize, nat, ref, numMessages);
		}
	}

	public void udpSocketClosed(MuxConnection conn, int io) {
		synchronized (this) {
			this.handler.udpSocketClosed(conn, io);
		}
	}

	public void udpSocketData(MuxConnection conn, int io, long ref, int srcIp,
			int srcPort, int dstIp, int dstPort, byte[] data, int off, int len) {
		synchronized (this) {
			this.handler.udpSocketData(conn, io, ref, srcIp, srcPort, dstIp, dstPort, data, off, len);
		}
	}
}
