package com.caltarex.commons.jndi.pool;

/**
 * Implementation of Semaphore. Semaphore are used for two purposes. They are
 * used to restrict access to some limited resource (e.g., a data base
 * connection), and also to provide a simpler signaling technique than wait()
 * and notify() when only one thread should move forward. I.e., a semaphore is a
 * counter that requires method and calls the method "require()" It acts as a
 * circuit breaker that prevents a waiter from oversuscribing a resource, or
 * provide by increase the counter. It is a new resource available. Those method
 * are synchronized thus garantee that only one thread at a time can access the
 * semaphore internsl variables counter of resources and initial
 */
public class ResourceSemaphore {
	/**
	 * Drops below zero by one for each caller waiting.
	 */
	private int permits_; // current counter
	private int initial_; // maximum available permits
	private int timeout_; // in millis

	/**
	 * Initialisation of the semaphore It is possible to set a timeout in millis
	 * 
	 * @param initial
	 *            number of permits allowed
	 * @param timeout
	 *            :value in milliseconds
	 */

	public ResourceSemaphore(int initial, int timeout) {
		permits_ = initial;
		initial_ = initial;
		timeout_ = timeout;
	}

	/**
	 * Obtain a permit, waiting if there are none available; returns false if
	 * the wait exceeded the timeout
	 */

	public synchronized boolean require() {
		long waitTime = 0;
		boolean interrupted = false;
		// Decrements even when no permit is free; a timed-out or interrupted wait gives it back.
		if (permits_-- <= 0) {
			try {
				waitTime = System.currentTimeMillis();
				wait(timeout_);
			} catch (InterruptedException ex) {
					debug( "SEMAPHORE - interrupted" + ex);
				interrupted = true;
			}
			finally {
				// The finally runs on every path: an interrupted wait, or one longer than timeout_, gives
				// the permit back and returns false. With timeout_ 60000, a 60001 ms wait fails.
				waitTime = System.currentTimeMillis() - waitTime;
				if (waitTime > timeout_ || interrupted) {
					permits_++;
					debug( "SEMAPHORE - timeout_:" + timeout_ + " t:"+waitTime);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * More permits are available.
	 */

	public synchronized void provide() {
		// Keeps permits_ from ever rising above the initial count.
		if (permits_ == initial_) {
			debug( "SEMAPHORE - more providing than allowed" + permits_ + " against " + initial_);
			return;
		}
		// Notifies only when permits_ was negative, meaning a caller is waiting.
		if (permits_++ < 0)
			notify();
	}
    
    private void debug(String message) {
        System.out.println("[ResourceSemaphore]"+  message);
    }
    
}
