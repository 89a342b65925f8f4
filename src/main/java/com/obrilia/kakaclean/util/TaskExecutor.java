/*
 * Keeps one shared executor backed by a ThreadPoolExecutor with a SynchronousQueue, so each task
 * goes straight to a thread. It takes an idle thread or a new one up to the maximum, and otherwise
 * DiscardPolicy drops the task without error. Threads are named with a prefix and a running
 * counter.
 */
package com.obrilia.kakaclean.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor implements Executor {

    /**
     * Four cores give 14 core threads and a maximum of 16. Only the two threads above the core
     * count time out, after the 5-second keep-alive.
     */
    private static final int defaultPoolSize = Runtime.getRuntime()
            .availableProcessors() * 3 + 2;

    private static final int corePoolSize = defaultPoolSize;
    private static final int maxPoolSize = defaultPoolSize + 2;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private boolean shutdownFlag = false;
    private static TaskExecutor instance;
    private final SynchronousQueue<Runnable> workQueue;
    private final NamedThreadFactory threadFactory;

    private final ExecutorService executorService;

    private TaskExecutor() {
        workQueue = new SynchronousQueue<Runnable>();
        threadFactory = new NamedThreadFactory();
        executorService = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                5, keepAliveUnit, workQueue, threadFactory,
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    @Override
    public synchronized void execute(final Runnable task) {
        if (task == null) {
            throw new IllegalArgumentException("task must be can't be null");
        }
        if (!executorService.isShutdown()) {
            executorService.execute(task);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private static String namePrefix = "iapp_";
        private int threadCount = 0;

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, namePrefix + threadCount++);
        }
    }

}
