// Stand-in for what the admin server's reporter calls back in an application.
package com.caltarex.mgmt.reporter;

import com.caltarex.mgmt.bos.UserMessage;

import java.util.Set;

public interface ReporterInterface {

  /** The changed properties, as a Set of PropValue. */
  void propertiesUpdated(Set changed);

  int[] getStatistics();

  void addressingInformationReceived(String hostName, String stackName, int stackId, String stackInstance,
      String[] addrs, int[] ports, boolean hasSS7);

  void applicationCommandReceived(int code, String replyTo, UserMessage message);
}
