package com.welrito.buytime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work off the main thread on a shared cached pool.
 */
public class AppThreadManager {
    private static AppThreadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private AppThreadManager() {
    }

    public static synchronized AppThreadManager getInstance() {
        if (instance == null) {
            instance = new AppThreadManager();
        }
        return instance;
    }

    /**
     * Runs on a cached pool: idle threads are reused, and overlapping tasks each get a new thread
     * with no upper limit.
     */
    public void start(Runnable runnable) {
        executor.execute(runnable);
    }
}
