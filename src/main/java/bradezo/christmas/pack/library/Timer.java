package bradezo.christmas.pack.library;

import n3.LoopTimer;

/**
 * gen-1 name of n3.LoopTimer: runs its task every interval ms on the main thread.
 */
public class Timer extends LoopTimer {
	public Timer(int interval, Runnable task) {
		super(interval, task);
	}

	public void setInterval(int interval) {
		setDelay(interval);
	}
}
