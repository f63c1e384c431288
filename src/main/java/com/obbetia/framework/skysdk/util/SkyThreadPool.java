/*
 * Wraps one ExecutorService, chosen at construction, that runs SkyThreadHandler tasks until
 * shutdown.
 */
package com.obbetia.framework.skysdk.util;

import com.obbetia.framework.skysdk.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SkyThreadPool {

	private final int DEFAULT_POOL_SIZE = 10;
	private int threadPoolSize = DEFAULT_POOL_SIZE;
	private ExecutorService executorService;

	/**
	 * 用于设置线程池大小
	 * 
	 * @param poolSize
	 *            参数值大于0，则建立一个固定大小的线程池，线程个数为 CPU 核数乘以 poolSize
	 * 
	 *            参数值等于0（小于0时按0处理），则建立一个不固定的线程池，根据需要建立线程，
	 *            空闲的线程可以重复使用
	 */
	public SkyThreadPool(int poolSize) {
		if (poolSize < 0) {
			poolSize = 0;
		}
		threadPoolSize = poolSize;

		if (poolSize == 0) {
			executorService = Executors.newCachedThreadPool();
		} else if (poolSize > 0) {
			// The fixed size scales with cores: poolSize 2 on a 4-core device gives 8 threads.
			executorService = Executors.newFixedThreadPool(Runtime.getRuntime()
					.availableProcessors() * threadPoolSize);
		} else {
			Logger.i("poolSize error");
		}
	}

	public void addHandler(SkyThreadHandler handler) {
		// Throws RejectedExecutionException once shutdown has been called, under the executors'
		// default policy.
		executorService.execute(handler);
	}

	public void shutdown() {
		// Queued handlers still run; only new submissions are refused.
		executorService.shutdown();
	}
}
