/*
 * Finds a live thread by its id. It climbs to the root thread group from the calling thread,
 * enumerates every thread under that group, and searches the result linearly.
 */
package com.weldevel.ycb.util;

import java.util.Arrays;

/**
 * 线程查找
 */
public class ThreadHelper{

	private final int GestNumber = 100;
	/**
	 * 緩存根
	 */
	private ThreadGroup rootThreadGroup = null;

	/**
	 * 從所有線程中查找
	 */
	public Thread getThread(long idThread) {

		Thread[] allThread = this.getAllThreads();
		
		int length = allThread.length;
		
		for (int index = 0; index < length; index++) {

			Thread t = allThread[index];

			if (t.getId() == idThread) {

				return t;

			}

		}

		// Returned when no live thread has the id.
		return null;

	}

	/**
	 * 得到所有線程
	 */
	Thread[] getAllThreads() {

		ThreadGroup root = this.getRootThreadGroup();

		int nAlloc = GestNumber;
		int rCount = nAlloc;
		Thread[] threads = null;
		do {
			// The first pass allocates 200 slots; a full array may mean threads were left out, so
			// the size keeps doubling until enumerate returns fewer than the array length.
			nAlloc = nAlloc * 2;
			threads = new Thread[nAlloc];
			rCount = root.enumerate(threads, true);
		} while (rCount == nAlloc);

		// Trims the array to the number of threads actually enumerated.
		return Arrays.copyOf(threads, rCount);

	}

	/**
	 * 根據當前線程
	 */
	ThreadGroup getRootThreadGroup() {

		if (this.rootThreadGroup != null) {
			return this.rootThreadGroup;
		}

		ThreadGroup parent = Thread.currentThread().getThreadGroup();
		while (true) {
			// getParent returns null only at the top group, which ends the climb.
			ThreadGroup tmpParent = parent.getParent();
			if (tmpParent == null) {
				break;
			}

			parent = tmpParent;
		}

		return parent;

	}
}
