package com.caltarex.agent;

import alcatel.tess.hometop.gateways.utils.Hashtable;

import com.caltarex.mgmt.bos.UserMessage;
import com.caltarex.mux.MuxHandler;
import com.caltarex.mux.event.MuxMonitor;

/**
 * Delivers the global events a MuxHandler sends to the handler of another application in this
 * agent.
 */
public class MuxMonitorImpl implements MuxMonitor {

	private Hashtable/*<String, MuxHandler>*/ handlersByAppName;

	public MuxMonitorImpl(Hashtable handlersByAppName) {
		this.handlersByAppName = handlersByAppName;
	}

	public boolean sendMuxGlobalEvent(String appName, int identifierI, String identifierS, byte[] data, int off, int len) {
		MuxHandler handler = (MuxHandler) handlersByAppName.get(appName);
		if (handler == null)
			return false;
		handler.muxGlobalEvent(identifierI, identifierS, data, off, len);
		return true;
	}

	/**
	 * The bytes of a global event, when it comes as an admin message (see MuxHandlerMonitor).
	 */
	public static class ByteArrayWrapper implements UserMessage {
		private byte[] array;

		public ByteArrayWrapper(byte[] array) {
			this.array = array;
		}

		public byte[] getByteArray() {
			return array;
		}
	}
}
