/*
 * Rejection handler that puts a refused task straight into the pool's HandoffQueue, going round
 * that queue's refusing offer methods.
 */
package app.async;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class RequeueHandler implements RejectedExecutionHandler {
    public RequeueHandler(String name) {
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        ((HandoffQueue) executor.getQueue()).enqueue(r);
    }
}
