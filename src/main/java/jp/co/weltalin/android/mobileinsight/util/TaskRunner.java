package jp.co.weltalin.android.mobileinsight.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks one after another on one background thread, never on the main thread. */
public class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MobileInsight");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** Queues the runnable behind the tasks already given, on the same background thread. */
    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

}
