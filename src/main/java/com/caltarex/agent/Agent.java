/*
 * Starts the proxy agent, loads the configured MuxHandlers and binds stack connections to them.
 * The constructor starts a Reporter and then blocks in run(), so reporter callbacks drive all
 * further work. The first propertiesUpdated call builds the config and runs init(), which sets up
 * tracing, the thread pool, monitoring and the scheduler, then creates each handler by reflection
 * and wraps it in a MuxHandlerEnv. After ready is set, addressingInformationReceived binds each
 * announced SS7 stack to the first handler that matches and accepts it, and cleanMuxConnection
 * releases that binding. The ready flag is guarded by this; envsByStack, connectionsNumber and the
 * stack counts are guarded by envsByStack.
 */
package com.caltarex.agent;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.concurrent.ThreadPool;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.ConfigListener;
import alcatel.tess.hometop.gateways.utils.Hashtable;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.mgmt.bos.UserMessage;
import com.caltarex.mgmt.reporter.ProxyConfig;
import com.caltarex.mgmt.reporter.Reporter;
import com.caltarex.mgmt.reporter.ReporterInterface;
import com.caltarex.mux.MuxContext;
import com.caltarex.mux.MuxHandler;
import com.caltarex.mux.event.MuxMonitor;
import com.caltarex.mux.impl.MuxConnectionImpl;
import com.caltarex.mux.impl.MuxConnectionImplHandler;
import com.caltarex.mux.util.DNSManager;
import com.caltarex.mux.util.MuxConnectionManager;
import com.caltarex.proxylet.event.AsynchronousEventScheduler;
import com.caltarex.proxylet.mgmt.ContextMonitor;

import java.lang.reflect.Constructor;
import java.util.Set;
import java.util.StringTokenizer;

/*
 * This class is called when the proxy application starts.
 * It gets communication information from the admin server,
 * then instantiates the Mux connections and contexts.
 */
public class Agent implements ReporterInterface, ConfigListener,
		MuxContext, MuxConnectionImplHandler {
	private final static int VERSION = 131073;

	/**
	 * Parameter types that the constructor of each loaded MuxHandler class must declare: app id,
	 * app name, instance name and this agent as context. init passes its arguments in the same
	 * order.
	 */
	private final static Class[] classes = {int.class, String.class, String.class, MuxContext.class};
	
	public static final String MUX_HANDLERS="agent.muxhandlers";
	
	/**
	 * Holds one env per token of agent.muxhandlers, in token order. It stays null until init
	 * reaches handler loading, and stop checks for that.
	 */
	private MuxHandlerEnv[] muxHandlerEnvs;
	/**
	 * Keyed by descriptor app name. A repeated name replaces the earlier map entry, but both envs
	 * stay in muxHandlerEnvs.
	 */
	private Hashtable/*<String, MuxHandler>*/ handlersByAppName=new Hashtable();
	/**
	 * Maps a stack instance name to the env that serves it. It also acts as the lock for
	 * connectionsNumber and for the stack counts.
	 */
	private Hashtable/*<String, MuxHandlerEnv>*/ envsByStack=new Hashtable();
	private MuxConnectionManager connectionManager=new MuxConnectionManager();
	/**
	 * getStatistics refills and returns this same array: memory in KB, connections, pool workers,
	 * pool jobs and scheduler queue size.
	 */
	private int[] counters=new int[5];
	private int connectionsNumber=0;
	private ThreadPool threadPool;
	private boolean ready;
	private Reporter reporter;
	/**
	 * Null until the first propertiesUpdated call; propertiesUpdated uses that null to tell the
	 * first call (init) from later reloads.
	 */
	private ProxyConfig config;
	private MuxMonitorImpl muxMonitor;
	
	// Main.
	public static void main(String[] args) {
		new Agent(args);
	}

	// Entry point.
	public Agent(String[] args) {
		// Any failure during reporter startup prints the trace and exits with status 1. run() then
		// blocks this thread, so main does not return while the agent is working.
		try {
			// Starts reporter.
			reporter = new Reporter(this, getMajorVersion(), getMinorVersion(), args, 0);
			reporter.doStatisticsReporting();
			reporter.getAddressingInformation();
			reporter.setDefaultPropertyListener();
			reporter.addPropertyListener("System Configuration");
			reporter.addPropertyListener("Proxylet Configuration");
			reporter.acceptApplicationCommands();
			reporter.startReporting();
			run();
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	// Init phase.
	public void init() throws ConfigException {
		// Called when config is initialized.
		GWUtils.loadSystemProperties(config);
		config.setProperty("system.httpClientFactory",
				"alcatel.tess.hometop.gateways.proxylet.service.client.multiplex.MuxClientFactory");
		// Init HttpClient.
		GWUtils.initHttpClient(config);
		// Init MuxConnection.
		MuxConnectionImpl.init(GWUtils.getSoftTcpKlvIntvlMs());
		// Init tracers.
		TracerManager.init(config, getInstanceName());
		MuxHandlerLogger.init(config, connectionManager);
		// Init threadpool.
		threadPool = new ThreadPool(config);
		// Init monitoring.
		MuxHandlerMonitor.init(getHostName(), getInstanceName(), getPid(),
				"localhost", 0);
		ContextMonitor.init(getHostName(), getInstanceName(), getPid(),
				"localhost", 0);
		// Init event scheduler and dns client.
		config.setProperty("pxlet.0.application.pid", String.valueOf(getPid()));
		config.setProperty("pxlet.0.application.host", getHostName());
		config.setProperty("pxlet.0.db.host",
				GWUtils.getDbaseAddress());
		config.setProperty("pxlet.0.db.port",
				String.valueOf(GWUtils.getDbasePort()));
		AsynchronousEventScheduler.init(config);
		DNSManager.setMuxConnectionManager(connectionManager);
		System.setProperty("com.caltarex.proxylet.DNSClient.class",
				"com.caltarex.agent.DNSClient");
		
		//
		// Inits and starts the MuxHandlers.
		//
		try {
			// Each loading error is fatal. The tracer is flushed before System.exit(1) so the
			// logged error is written out. The same pattern covers an empty list, an unknown
			// protocol and a class that cannot be loaded.
			MuxHandlerManager.init();
		}
		catch (Exception e) {
			TracerManager.getTracer().logErr("Exception while loading the MuxHandlers list", e);
			TracerManager.flush();
			System.exit(1);
		}
		//
		// Gets the MuxHandlers list.
		//
		String muxHandlers=config.getString(MUX_HANDLERS, null);
		if ((muxHandlers==null) || (muxHandlers.length()==0)){
			TracerManager.getTracer().logErr("No MuxHandler deployed");
			TracerManager.flush();
			System.exit(1);
		}
		// Tokens are split on whitespace, so a value such as "a b" creates two envs, loaded in
		// that order.
		StringTokenizer st=new StringTokenizer(muxHandlers);
		muxHandlerEnvs=new MuxHandlerEnv[st.countTokens()];
		for (int i=0; i<muxHandlerEnvs.length; i++){
			String appName=st.nextToken();
			MuxHandlerManager.MuxHandlerDesc muxHandlerDesc=MuxHandlerManager.getMuxHandlerDesc(appName);
			if (muxHandlerDesc==null){
				TracerManager.getTracer().logErr("No MuxHandler for protocol: "+appName);
				TracerManager.flush();
				System.exit(1);
			}
			String muxHandlerClass=muxHandlerDesc.getClassName();
			String instance=Utils.removeSpaces(getInstanceName()+"-"+muxHandlerDesc.getAppName());
			TracerManager.getTracer().logInfo("Loading new MuxHandler: "+muxHandlerClass);
			try {
				//
				// Loads the MuxHandler.
				//
				Constructor constructor=Class.forName(muxHandlerClass).getConstructor(classes);
				// Same order as classes; the app id is boxed to fill the int parameter.
				Object[] initArgs={new Integer(muxHandlerDesc.getAppId()), muxHandlerDesc.getAppName(), instance, this};
				MuxHandler muxHandler=(MuxHandler)constructor.newInstance(initArgs);
				muxHandlerEnvs[i]=new MuxHandlerEnv(muxHandler, muxHandlerDesc.getFlags());
			}
			catch (Exception e){
				TracerManager.getTracer().logErr("Unable to load class: "+muxHandlerClass, e);
				TracerManager.flush();
				System.exit(1);
			}
			//
			// Registers the handler in handlersByAppName.
			//
			handlersByAppName.put(muxHandlerDesc.getAppName(), muxHandlerEnvs[i].getMuxHandler());
		}
		
		muxMonitor=new MuxMonitorImpl(handlersByAppName);
		
		// Envs are initialized only after every handler is built and registered. An exception from
		// an env's init leaves init with ready still false, and propertiesUpdated then calls stop.
		for (int i=0; i<muxHandlerEnvs.length; i++)
			muxHandlerEnvs[i].init(config);
		
		// ready is set last, under the same lock that addressingInformationReceived reads it with.
		// No stack is bound before every env has finished init.
		synchronized (this){
			ready=true;
		}		
		TracerManager.getTracer().logNotice("CalloutAgent ready");
	}

	// Config update.
	@Override
	public void propertiesUpdated(Set changedKeys) {
		// The first call builds the config and runs init, and any failure stops the agent. Later
		// calls only update properties; a failure there is logged and the agent keeps running.
		if (config == null) {
			try {
				config = new ProxyConfig(getAppName(), changedKeys);
				init();
			} catch (Throwable t) {
				TracerManager.getTracer().logErr("Exception at initialization", t);
				stop();
			}
		} else {
			try {
				config.updateProperties(changedKeys);
			} catch (Throwable t) {
				TracerManager.getTracer().logErr("Exception while reloading configuration", t);
			}
		}
	}

	/**
	 * Empty: configuration changes arrive through propertiesUpdated instead.
	 */
	@Override
	public void propertyChanged(Config config, String[] keys)
			throws ConfigException {
	}

	@Override
	public int[] getStatistics() {
		try {
			// If an exception occurs, it is logged and the remaining slots keep their previous
			// values. connectionsNumber is read under envsByStack because that is where it is
			// changed.
			counters[0] = (int)(Runtime.getRuntime().totalMemory() / 1024);
			synchronized (envsByStack) {
				counters[1]=connectionsNumber;
			}
			counters[2] = threadPool.getCurrentWorkers();
			counters[3] = threadPool.getJobsCount();
			counters[4] = AsynchronousEventScheduler.getQueueSize();			
		} catch (Exception e) {
			TracerManager.getTracer().logErr("Exception while getStatistics ",e);			
		}
		return counters;
	}

	/*
	 * This is called when the Admin has just provided the Multiplex connection
	 * parameter.
	 */
	@Override
	public void addressingInformationReceived(String hostName,
											  String stackName,
											  int stackId,
											  String stackInstance,
											  String[] addrs,
											  int[] ports,
											  boolean hasSS7) {
		// Only SS7 stacks are considered, and announcements that arrive before init completes are
		// dropped.
		if (hasSS7==false)
			return;
		
		synchronized (this){
			if (ready==false)
				return;
		}
			
		// Selection runs entirely under envsByStack, so two announcements cannot both take a
		// handler's last slot or bind the same instance twice.
		synchronized (envsByStack) {
		//
		// If a MuxConnection already exists with this instance name, returns.
		//
		if (envsByStack.get(stackInstance)!=null)
			return;

		// Handlers are tried in agent.muxhandlers order. The first one that matches all four
		// criteria, still has a slot and accepts gets the stack.
		for (int i=0; i<muxHandlerEnvs.length; i++){
			//
			// First checks the stackId.
			//
			MuxHandler muxHandler=muxHandlerEnvs[i].getMuxHandler();
			int[] stackIds=(int[])muxHandler.getMuxConfiguration().get(MuxHandler.CONF_STACK_ID);
			// An empty id list matches any stack. For example, ids {3,5} with stackId 5 match at
			// j=1.
			boolean match=(stackIds.length==0);
			for (int j=0; (j<stackIds.length) && (!match); j++)
				match=(stackIds[j]==stackId);
			if (!match)
				continue;
			//
			// Next checks the stackName.
			//
			Object o=muxHandler.getMuxConfiguration().get(MuxHandler.CONF_STACK_NAME);
			match=false;
			if (o instanceof String)
				match=stackName.equalsIgnoreCase((String)o);
			else {
				String[] stackNames=(String[])o;
				match=(stackNames.length==0);
				for (int j=0; (j<stackNames.length) && (!match); j++)
					match=stackNames[j].equalsIgnoreCase(stackName);
			}
			if (!match)
				continue;
			//
			// Next checks the stackInstance.
			//
			o=muxHandler.getMuxConfiguration().get(MuxHandler.CONF_STACK_INSTANCE);
			match=false;
			if (o instanceof String)
				match=stackInstance.equalsIgnoreCase((String)o);
			else {
				String[] instanceNames=(String[])o;
				match=(instanceNames.length==0);
				for (int j=0; (j<instanceNames.length) && (!match); j++)
					match=instanceNames[j].equalsIgnoreCase(stackInstance);
			}
			if (!match)
				continue;
			//
			// Next checks the host.
			//
			o=muxHandler.getMuxConfiguration().get(MuxHandler.CONF_STACK_HOST);
			match=false;
			if (o instanceof String)
				match=hostName.equalsIgnoreCase((String)o);
			else {
				String[] hostNames=(String[])o;
				match=(hostNames.length==0);
				for (int j=0; (j<hostNames.length) && (!match); j++)
					match=hostNames[j].equalsIgnoreCase(hostName);
			}
			if (!match)
				continue;
			//
			// Then, a stack matches the MuxHandler: skips it if no more stacks are allowed.
			//
			if (muxHandlerEnvs[i].getStackCount()==0)
				continue;
			TracerManager.setThreadTracer(muxHandler.getTracer());

			//
			// Calls MuxHandler.accept() to check the stack is accepted.
			//
			if (muxHandler.accept(stackId, stackName, hostName, stackInstance)){				
				// The slot is taken before the connection is built. The last address and the last
				// port of the given arrays are used.
				muxHandlerEnvs[i].addStackCount(-1);
				MuxConnectionImpl mc = new MuxConnectionImpl(this,
						stackId,
						stackName,
						hostName,
						stackInstance,
						addrs[addrs.length-1],
						ports[ports.length-1],
						muxHandlerEnvs[i].getMuxConnectionHandler(),
						muxHandlerEnvs[i].getFlags(), 
						MuxHandlerLogger.makeMuxConnectionTracer(stackInstance));
				//
				// Registers the MuxConnection in envsByStack.
				//
				envsByStack.put(stackInstance, muxHandlerEnvs[i]);
				connectionsNumber++;
				TracerManager.getTracer().logInfo("Binding "+mc+" to MuxHandler: "+muxHandler.getAppName());
				// The connection runs on its own thread. Returning here binds the stack to at most
				// one handler.
				new Thread(mc).start();
				return;
			}

		}
		} // synchronized (envsByStack)
	}

	@Override
	public void applicationCommandReceived(int code, String infos,
			UserMessage message) {
		// Commands are handled only when no user message is attached: -3 stops the agent, 0 clears
		// logs, 1 flushes logs and 10 dumps state.
		if (message == null) {
			switch (code) {
			case -3: // stop
				stop();
				break;
			case 0: // clear logs
				TracerManager.getTracer().logNotice("Agent: Clearing logs");
				TracerManager.clear();
				System.gc();
				break;
			case 1: // flush logs
				TracerManager.getTracer().logNotice("Agent: Flushing logs to disk");
				TracerManager.flush();
				System.gc();
				break;
			case 10: // dump state
				TracerManager.getTracer().logErr("Agent: Dumping state");
				try {
					// SIGQUIT sent to the agent's own pid makes the JVM print a thread dump
					// without stopping.
					Runtime.getRuntime().exec("kill -QUIT " + getPid());
				} catch (Throwable t) {
					TracerManager.getTracer().logErr("Agent: Exception while dumping state",t);
				}
				break;
			default:
				TracerManager.getTracer().logNotice("Agent received unknown Command (id:" + code + ") - ignored");
			}
		} else {
			TracerManager.getTracer().logNotice("Agent received unknown message: "+message.getClass().getName());
		}
	}

	public void run(){
		try {
			synchronized (this){
				wait();
			}
		}
		catch (InterruptedException ie){
			// Being interrupted while waiting stops the agent.
			stop();
		}
	}

	public void stop() {
		TracerManager.getTracer().logNotice("Stopping Agent");
		
		// Ends as the largest CONF_EXIT_DELAY among the handlers, in ms; delays of 200 and 500
		// give 500. Each handler is destroyed even if an earlier one throws.
		long exitDelay=0;
		synchronized (this) {
			// Clearing ready first makes addressing information ignored during shutdown.
			ready=false;
		}
		// The handlers may not exist yet if the initialization failed early.
		if (muxHandlerEnvs != null) {
			for (int i=0; i<muxHandlerEnvs.length; i++){
				try {
					muxHandlerEnvs[i].destroy();
					Long delay=(Long)muxHandlerEnvs[i].getMuxHandler().getMuxConfiguration().get(MuxHandler.CONF_EXIT_DELAY);
					if ((delay!=null) && (delay>exitDelay))
						exitDelay=delay.longValue();
				}
				catch (Throwable th){
					TracerManager.getTracer().logErr("Exception while detroying MuxHandler #"+i, th);
				}
			}
		}

		TracerManager.getTracer().logInfo("Applying Exit delay: "+exitDelay+" ms");

		// With a positive delay, the exit runs on a separate thread after sleeping, so stop
		// returns at once. An interrupted sleep still leads to exit.
		if (exitDelay>0){
			final long exitDelay1=exitDelay;
			new Thread(new Runnable(){
				public void run(){
				try {
					Thread.sleep(exitDelay1);
				}
				catch (Throwable th){
					;
				}
				exit();
				}
			}).start();			
		}
		else
			exit();
	}

	/**
	 * The scheduler is stopped and the tracer flushed before the JVM exits with status 0.
	 */
	private void exit(){
		TracerManager.getTracer().logWarn("Agent Stopped");
		AsynchronousEventScheduler.stop();
		TracerManager.flush();
		System.exit(0);		
	}

	public int getMajorVersion() {
		return 2;
	}

	public int getMinorVersion() {
		return 1;
	}

	public int getAppId() {
		return reporter.getApplicationId();
	}

	public String getAppName() {
		return reporter.getApplicationName();
	}

	public String getInstanceName() {
		return reporter.getInstanceName();
	}

	public String getHostName() {
		return reporter.getHostName();
	}

	public int getPid() {
		return reporter.getPid();
	}

	public ThreadPool getThreadPool() {
		return threadPool;
	}

	public MuxMonitor getMuxMonitor() {
		return muxMonitor;
	}

	public void muxConnectionOpened(MuxConnectionImpl muxConnection) {
		connectionManager.addMuxConnection(muxConnection);
	}

	public void muxConnectionFailed(MuxConnectionImpl muxConnection) {
		cleanMuxConnection(muxConnection);
		TracerManager.getTracer().logInfo("Failed to connect: "+muxConnection);
	}

	public void muxConnectionClosed(MuxConnectionImpl muxConnection) {
		connectionManager.removeMuxConnection(muxConnection);
		cleanMuxConnection(muxConnection);
		TracerManager.getTracer().logInfo("Lost connection: "+muxConnection);
	}
	
	/**
	 * Runs on both failure and close. A known instance frees its env slot and lowers
	 * connectionsNumber; an unknown one is only logged. Failed connections skip connectionManager
	 * removal because only muxConnectionOpened adds to it.
	 */
	public void cleanMuxConnection(MuxConnectionImpl muxConnection){
		synchronized (envsByStack){
			MuxHandlerEnv env=(MuxHandlerEnv)envsByStack.remove(muxConnection.getStackInstance());
			if (env==null){
				TracerManager.getTracer().logErr("Lost MuxConnection with no matching MuxHandler: "+muxConnection);
			}
			else {
				connectionsNumber--;
				//
				// Allows another MuxConnection to be established.
				//
				env.addStackCount(1);
			}
		} // synchronized (envsByStack)

		MuxHandlerLogger.muxConnectionClosed(muxConnection);
	}
}
