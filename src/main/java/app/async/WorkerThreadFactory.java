/*
 * Creates threads that run the given runnable, each named "TaskExecutor"; the constructor keeps
 * nothing from its Marker.
 */
package app.async;

import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory {
    public WorkerThreadFactory(Marker marker) {
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "TaskExecutor");
    }
}
