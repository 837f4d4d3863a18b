// Stand-in for the gateway utilities' thread pool, sized by the setting threadpool.size.
package alcatel.tess.hometop.gateways.concurrent;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool extends ThreadPoolExecutor {

  public ThreadPool(Config config) throws ConfigException {
    super(config.getInt("threadpool.size", 10), config.getInt("threadpool.size", 10), 60, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>());
  }

  public int getCurrentWorkers() {
    return getActiveCount();
  }

  public int getJobsCount() {
    return getQueue().size();
  }
}
