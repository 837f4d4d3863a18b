// Stand-in for the admin server's reporter. An application's reporter delivers its properties
// (the modules it listens to, read from the management settings file management.properties,
// keys "<module>/<name>") through propertiesUpdated when it starts reporting. The reporter that
// asks for addressing information reads admin commands on standard input, one a line:
//   stack <host> <stackName> <stackId> <stackInstance> <address> <port>   announce a stack
//   command <code> [instance]   send an application command (default: that reporter)
//   set <name> <value>          change one of its properties
//   stats                       print the statistics of every reporter that reports them
// Each reporter prints the commands and alarms it is sent; the sub-reporters are those of the
// monitored handlers and proxylets.
package com.caltarex.mgmt.reporter;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mgmt.bos.PropValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Reporter {

  public static final String SETTINGS = "management.properties";
  private static final List<Reporter> reporters = new CopyOnWriteArrayList<Reporter>();

  private final ReporterInterface application;
  private final String appName;
  private final String instance;
  private final int appId;
  private final String host;
  private final List<String> modules = new ArrayList<String>();
  private boolean statistics, commands, addressing;

  /** args: application name, instance, application id, host (the ones missing take defaults). */
  public Reporter(ReporterInterface application, int major, int minor, String[] args, int flags)
      throws ReporterException {
    this.application = application;
    this.appName = arg(args, 0, "CalloutAgent");
    this.instance = arg(args, 1, "agent");
    try {
      this.appId = Integer.parseInt(arg(args, 2, "267"));
    } catch (NumberFormatException e) {
      throw new ReporterException("Invalid application id: " + args[2]);
    }
    String h = arg(args, 3, null);
    if (h == null) {
      try {
        h = InetAddress.getLocalHost().getHostName();
      } catch (IOException e) {
        h = "localhost";
      }
    }
    this.host = h;
  }

  private static String arg(String[] args, int i, String def) {
    return args != null && args.length > i && args[i] != null ? args[i] : def;
  }

  public void doStatisticsReporting() {
    statistics = true;
  }

  public void acceptApplicationCommands() {
    commands = true;
  }

  public void getAddressingInformation() {
    addressing = true;
  }

  public void setDefaultPropertyListener() {
    modules.add(appName);
  }

  public void addPropertyListener(String module) {
    modules.add(module);
  }

  /** The admin server shows a sub-reporter under its parent; this stand-in has no such view. */
  public void setParentInstance(String parent) {
  }

  /** The admin server logs its exchanges through it; this stand-in prints them instead. */
  public void setTracer(Tracer tracer) {
  }

  public void startReporting() throws ReporterException {
    reporters.add(this);
    if (!modules.isEmpty()) {
      application.propertiesUpdated(readProperties());
    }
    if (addressing) {
      Thread reader = new Thread(new Runnable() {
        public void run() {
          readCommands();
        }
      }, "Reporter-stdin");
      reader.setDaemon(true);
      reader.start();
    }
  }

  private Set readProperties() throws ReporterException {
    Properties p = new Properties();
    try (InputStream in = Config.getResourceAsStream(SETTINGS)) {
      p.load(in);
    } catch (IOException e) {
      throw new ReporterException("Cannot read " + SETTINGS + ": " + e);
    }
    Set props = new HashSet();
    for (String key : p.stringPropertyNames()) {
      int slash = key.indexOf('/');
      if (slash > 0 && modules.contains(key.substring(0, slash))) {
        props.add(new PropValue(key.getBytes(), p.getProperty(key).trim().getBytes()));
      }
    }
    return props;
  }

  private void readCommands() {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        execute(line);
      }
    } catch (IOException e) {
      // standard input closed
    }
  }

  /** Runs one admin command line, as typed on standard input. */
  public void execute(String line) {
    String[] w = line.trim().split("\\s+");
    try {
      if (w[0].equals("stack") && w.length == 7) {
        application.addressingInformationReceived(w[1], w[2], Integer.parseInt(w[3]), w[4],
            new String[] { w[5] }, new int[] { Integer.parseInt(w[6]) }, true);
      } else if (w[0].equals("command") && (w.length == 2 || w.length == 3)) {
        Reporter target = w.length == 3 ? find(w[2]) : this;
        if (target == null || !target.commands) {
          System.out.println("no reporter takes commands for: " + w[2]);
        } else {
          System.out.println("command " + w[1] + " sent to " + target.instance);
          target.application.applicationCommandReceived(Integer.parseInt(w[1]), null, null);
        }
      } else if (w[0].equals("set") && w.length >= 3) {
        String[] kv = line.trim().split("\\s+", 3);
        Set props = new HashSet();
        props.add(new PropValue((appName + "/" + kv[1]).getBytes(), kv[2].getBytes()));
        application.propertiesUpdated(props);
      } else if (w[0].equals("stats")) {
        for (Reporter r : reporters) {
          if (r.statistics) {
            System.out.println("statistics " + r.instance + ": " + Arrays.toString(r.application.getStatistics()));
          }
        }
      } else if (w[0].length() > 0) {
        System.out.println("unknown admin command: " + line);
      }
    } catch (NumberFormatException e) {
      System.out.println("not a number in: " + line);
    }
    System.out.flush();
  }

  private static Reporter find(String instance) {
    for (Reporter r : reporters) {
      if (r.instance.equals(instance)) {
        return r;
      }
    }
    return null;
  }

  public void sendAlarm(int alarmId, int level, String message) throws ReporterException {
    if (!reporters.contains(this)) {
      throw new ReporterException("Reporter not started: " + instance);
    }
    System.out.println("alarm " + instance + " id=" + alarmId + " level=" + level + ": " + message);
    System.out.flush();
  }

  public int getApplicationId() {
    return appId;
  }

  public String getApplicationName() {
    return appName;
  }

  public String getInstanceName() {
    return instance;
  }

  public String getHostName() {
    return host;
  }

  /** This process's id. */
  public int getPid() {
    return (int) ProcessHandle.current().pid();
  }
}
