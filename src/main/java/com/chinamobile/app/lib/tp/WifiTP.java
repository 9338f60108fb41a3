/*
 * Runs SDK background work on one shared cached pool, which reuses idle threads and creates new
 * ones when all are busy.
 */
package com.chinamobile.app.lib.tp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池
 */
public class WifiTP {

	private static final ExecutorService backPool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "WifiTP");
			// Daemon threads do not keep the process alive, so queued work may never run if the
			// process exits.
			t.setDaemon(true);
			return t;
		}
	});

	public static void add2BackTPool(Runnable task) {
		backPool.execute(task);
	}
}
