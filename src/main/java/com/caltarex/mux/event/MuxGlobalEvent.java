package com.caltarex.mux.event;

import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.event.ProxyletContextEvent;

/**
# Event carrying a MUX global message: an integer identifier, a string identifier and a copy of the data bytes.
#
# Field descriptions:
#  -> source        : This parameter is the Object that triggered the event,
#  -> context       : the ProxyletContext for this event,
#  -> identifierI   : the integer identifier,
#  -> identifierS   : the string identifier,
#  -> data          : a copy of the given data bytes,
*/
public class MuxGlobalEvent extends ProxyletContextEvent {
  private int     identifierI;
  private String  identifierS;
  private byte[]  data;
  
  public MuxGlobalEvent(Object src, ProxyletContext ctx, int identifierI, String identifierS, byte[] data, int offset, int length) {
    super(src, ctx);
    this.identifierI = identifierI;
    this.identifierS = identifierS;
    // Copies only the given range, so later changes to the caller's buffer do not show here; a
    // null array or an out-of-range offset or length throws.
    this.data = new byte[length];
    System.arraycopy(data, offset, this.data, 0, length);
  }

  public int     getIntegerIdentifier()  { return identifierI; }
  public String  getStringIdentifier()   { return identifierS; }
  /**
   * Returns the stored copy itself, not a fresh one per call.
   */
  public byte[]  getData()               { return data;        }

}
