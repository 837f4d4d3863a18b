package com.caltarex.agent;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mux.MuxContext;
import com.caltarex.mux.PlainMuxHandler;

/** A handler that takes one stack at a time: id 5, name a or b, instance i1 or i2, host h1. */
public class StrictMuxHandler extends PlainMuxHandler {

	public StrictMuxHandler(int appId, String appName, String instanceName, MuxContext context) {
		super(appId, appName, instanceName, context);
	}

	public void init(Config config) {
		super.init(config);
		getMuxConfiguration().put(CONF_STACK_ID, new int[] {5});
		getMuxConfiguration().put(CONF_STACK_NAME, new String[] {"a", "b"});
		getMuxConfiguration().put(CONF_STACK_INSTANCE, new String[] {"i1", "i2"});
		getMuxConfiguration().put(CONF_STACK_HOST, "h1");
		getMuxConfiguration().put(CONF_CONNECTION_NUMBER, Integer.valueOf(1));
	}
}
