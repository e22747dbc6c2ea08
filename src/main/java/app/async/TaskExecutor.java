/*
 * Lazily created shared executor holding a thread pool for background work and a main-looper
 * handler for posting results. TaskFuture synchronizes on this instance around its timeout posts.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public static TaskExecutor instance;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ThreadPoolExecutor executor;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) instance = new TaskExecutor();
            }
        }
        return instance;
    }

    public TaskExecutor() {
        // Core 3 and max 7 threads, with idle extra threads stopping after 5 s. The queue refuses
        // offers, so the pool grows to 7 threads and RequeueHandler then queues the rest.
        executor = new ThreadPoolExecutor(3, 7, 5000, TimeUnit.MILLISECONDS, new HandoffQueue(null), new WorkerThreadFactory(null), new RequeueHandler(null));
    }

    public synchronized void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public synchronized <Param, Result> void executeTask(Param param, BackgroundTask<Param, Result> task) {
        task.param = param;
        executor.execute(task);
    }

    public synchronized void execute(Runnable task) {
        executor.execute(task);
    }
}
