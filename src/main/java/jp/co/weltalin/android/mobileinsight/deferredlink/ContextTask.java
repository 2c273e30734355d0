package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;

/** A task given with the context it works on; running it runs the runnable. */
public class ContextTask implements Runnable {

    private final Runnable runnable;

    public ContextTask(Context context, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }

}
