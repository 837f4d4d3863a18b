/*
 * Wraps one MuxHandler with its tracers, a monitor, a count of free connection slots and its
 * flags. The constructor stores two tracers in the handler's mux configuration and fails with
 * ConfigException if the monitor cannot be initialized. init must run before the stack count and
 * connection handler are set. Agent reads and changes the count only under its envsByStack lock.
 */
package com.caltarex.agent;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.IntHashtable;

import com.caltarex.mux.MuxHandler;

/*
 * Each MuxHandler is wrapped in a MuxHandlerEnv, which takes care the MuxHandler
 * is driven as expected.
 */
public class MuxHandlerEnv {
	private MuxHandler muxHandler;
	private MuxHandler muxConnectionHandler;
	private MuxHandlerMonitor monitor;
	/**
	 * Free connection slots: set from CONF_CONNECTION_NUMBER in init, lowered when a stack is
	 * bound and raised when it is released. This class does no locking of its own.
	 */
	private int count;
	private IntHashtable flags;

	public MuxHandlerEnv(MuxHandler muxHandler, IntHashtable flags) throws ConfigException {
		this.muxHandler=muxHandler;
		this.flags=flags;
		
		// tracers[0] becomes tracer.msg and tracers[1] becomes tracer.pxlet, and both are stored
		// before the monitor is initialized.
		Tracer[] tracers=MuxHandlerLogger.makeMuxHandlerTracers(muxHandler);
		muxHandler.getMuxConfiguration().put("tracer.msg", tracers[0]);
		muxHandler.getMuxConfiguration().put("tracer.pxlet", tracers[1]);
		
		monitor = new MuxHandlerMonitor(muxHandler);
		if (!monitor.init()) throw new ConfigException("Exception while initializing MuxHandler: "+muxHandler.getAppName());
	}
	
	/**
	 * The pxlet.0.application.* entries exist only while this handler initializes, so the shared
	 * config carries its identity. The handler's tracer is active during init, then the default
	 * tracer is restored, also when init fails.
	 */
	public void init(Config config) throws ConfigException {
		TracerManager.setThreadTracer(muxHandler.getTracer());
		config.setProperty("pxlet.0.application.name", muxHandler.getAppName());
		config.setProperty("pxlet.0.application.id", String.valueOf(muxHandler.getAppId()));
		config.setProperty("pxlet.0.application.instance", muxHandler.getInstanceName());

		try {
			this.muxHandler.init(config);
		} finally {
			TracerManager.setThreadTracer(TracerManager.getTracer());
			config.removeProperty("pxlet.0.application.name");
			config.removeProperty("pxlet.0.application.id");
			config.removeProperty("pxlet.0.application.instance");
		}
		// Read after the handler's init, so it sees the values the handler put into its
		// configuration. When CONF_THREAD_SAFE is true, connections get a MuxHandlerSyncWrapper;
		// otherwise they get the handler itself.
		this.count = ((Integer)this.muxHandler.getMuxConfiguration().get(MuxHandler.CONF_CONNECTION_NUMBER)).intValue();
		this.muxConnectionHandler = ((Boolean)this.muxHandler.getMuxConfiguration().get(MuxHandler.CONF_THREAD_SAFE)).booleanValue() ? new MuxHandlerSyncWrapper(this.muxHandler) : this.muxHandler;
	}
	
	/**
	 * Agent reads the handler's exit delay after this call returns.
	 */
	public void destroy(){
		TracerManager.getTracer().logDebug("Stopping MuxHandler: "+muxHandler.getAppName());
		muxHandler.destroy();
	}
	
	public int getStackCount(){
		return count;
	}
	
	public void addStackCount(int val){
		count+=val;
	}
	
	public MuxHandler getMuxHandler(){
		return muxHandler;
	}
	
	public MuxHandler getMuxConnectionHandler(){
		return muxConnectionHandler;
	}
	
	public MuxHandlerMonitor getMuxHandlerMonitor(){
		return monitor;
	}
	
	public IntHashtable getFlags(){
		return flags;
	}

}
