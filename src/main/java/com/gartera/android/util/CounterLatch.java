package com.gartera.android.util;

import java.util.concurrent.TimeUnit;

/**
 * A latch whose count can go up as well as down: awaiting threads are released when it reaches zero.
 */
public class CounterLatch {

	private int count;

	public CounterLatch () {
		this(0);
	}

	public CounterLatch (int count) {
		this.count = count;
	}

	public synchronized void increment () {
		++count;
	}

	public synchronized void decrement () {
		// Never goes below zero; only the step down to zero wakes waiters.
		if (count > 0 && --count == 0)
			notifyAll();
	}

	public synchronized int getCount () {
		return count;
	}

	public synchronized void await () throws InterruptedException {
		// The loop covers spurious wakeups and a count raised again before the waiter runs.
		while (count > 0)
			wait();
	}

	/** Waits until the count is zero or the time is up; true when it is zero. */
	public synchronized boolean tryAwait (long timeout, TimeUnit unit) throws InterruptedException {
		// A fixed deadline makes each wait use only the time left.
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (count > 0) {
			long left = deadline - System.nanoTime();
			if (left <= 0)
				return false;
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return true;
	}
}
