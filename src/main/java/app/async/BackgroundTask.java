package app.async;

import android.os.Looper;

/**
 * Run twice per task: once on a worker thread to compute, once on the main thread to deliver. It
 * must be submitted to a worker, because called on the main thread it skips doInBackground.
 */
public abstract class BackgroundTask<Param, Result> implements Runnable {
    public Param param;
    public Result result;

    // Runs doInBackground on a worker thread, then re-posts itself to deliver the result on the main thread.
    @Override
    public final void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            result = doInBackground(param);
            TaskExecutor.getInstance().postToMain(this);
            return;
        }
        onPostExecute(result);
    }

    public abstract Result doInBackground(Param param);

    public abstract void onPostExecute(Result result);
}
