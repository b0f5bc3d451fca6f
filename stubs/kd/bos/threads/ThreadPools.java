/* Stand-in for the platform's thread pools: a plain fixed pool of this process with named daemon threads. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String poolName, int poolSize) {
        AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(poolSize, runnable -> {
            Thread thread = new Thread(runnable, poolName + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }
}
