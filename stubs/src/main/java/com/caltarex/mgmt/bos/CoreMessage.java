// Stand-in for the admin server's command message with int and string parameters.
package com.caltarex.mgmt.bos;

public class CoreMessage implements UserMessage {

  private final int[] intParams;
  private final String[] strParams;

  public CoreMessage(int[] intParams, String[] strParams) {
    this.intParams = intParams;
    this.strParams = strParams;
  }

  public int[] getIntParams() {
    return intParams;
  }

  public String[] getStrParams() {
    return strParams;
  }
}
