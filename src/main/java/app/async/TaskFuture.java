/*
 * Holds the one-time outcome of asynchronous work: a value, an exception or cancellation. The
 * completion methods check done both before and inside lock, so only the first one takes effect.
 * That call copies the listener lists under lock, wakes threads blocked in get, clears the lists
 * and posts the copies to the main thread. addListener puts listeners in finalListeners, which
 * hear every outcome, and then chains a mapped result into another future.
 */
package app.async;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskFuture<T> implements Future<T> {
    public T value;
    public Exception exception;
    /**
     * Outcome-specific lists: each completion path notifies only its matching list, then
     * finalListeners.
     */
    public List<Listener<T>> successListeners = new ArrayList();
    public List<Listener<T>> failureListeners = new ArrayList();
    public List<Listener<T>> cancelListeners = new ArrayList();
    // Notified on every outcome: success, failure or cancellation.
    public List<Listener<T>> finalListeners = new ArrayList();
    /**
     * Guards the done transition and the listener lists, and is the monitor that get waits on.
     */
    public final Object lock = new Object();
    public boolean done = false;
    public boolean cancelled = false;
    /**
     * Set by the first addListener; zero means the timeout clock has not started.
     */
    public long startTime = 0;
    /**
     * Zero disables the timeout, because scheduleTimeout needs both this and startTime above zero.
     */
    public long timeoutMillis = 0;
    /**
     * Fails the future with a TimeoutException, or does nothing once it is done, since
     * setException then returns early.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            TaskFuture.this.setException(new TimeoutException("Wait timeout"));
        }
    };

    public interface Listener<T> {
        void onComplete(TaskFuture<T> future);
    }

    public interface Mapper<R, T> {
        R apply(T value);
    }

    public final void cancelTimeout() {
        TaskExecutor instance = TaskExecutor.getInstance();
        synchronized (instance) {
            instance.mainHandler.removeCallbacks(timeoutTask);
        }
    }

    public final void clearListeners() {
        successListeners.clear();
        failureListeners.clear();
        cancelListeners.clear();
        finalListeners.clear();
    }

    /**
     * Delivers the whole list in one runnable posted to the main thread, so callbacks run later
     * and not inside the completing call.
     */
    public final void notifyListeners(final List<Listener<T>> listeners) {
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onComplete(TaskFuture.this);
                }
            }
        });
    }

    public final void scheduleTimeout() {
        // Example: with timeoutMillis 5000 and 1200 ms elapsed, timeoutTask is posted with a delay
        // of 3800; at 5000 ms or more it goes to the pool to run at once.
        if (startTime > 0 && timeoutMillis > 0) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < timeoutMillis) {
                TaskExecutor instance = TaskExecutor.getInstance();
                long delay = timeoutMillis - elapsed;
                synchronized (instance) {
                    instance.mainHandler.postDelayed(timeoutTask, delay);
                }
                return;
            }
            TaskExecutor.getInstance().execute(timeoutTask);
        }
    }

    public TaskFuture<T> addListener(Listener<T> listener) {
        // An already completed future posts the listener by itself and leaves the timeout clock
        // alone.
        if (done) {
            notifyListeners(Collections.singletonList(listener));
            return this;
        }
        // The first listener starts the timeout clock, and later listeners keep that start time.
        if (this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
            scheduleTimeout();
        }
        synchronized (lock) {
            // Checked again under lock because completion may have happened since the unlocked
            // check; then the listener is posted below.
            if (!done) {
                finalListeners.add(listener);
                return this;
            }
        }
        notifyListeners(Collections.singletonList(listener));
        return this;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return markCancelled();
    }

    public boolean hasException() {
        return exception != null;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (isSuccessful()) {
            return value;
        }
        synchronized (lock) {
            if (hasException()) {
                throw new ExecutionException(exception);
            } else if (isSuccessful()) {
                return value;
            } else if (!done) {
                // A single wait; setValue, setException and markCancelled each call notifyAll on
                // lock to wake it.
                lock.wait();
            }
        }
        if (hasException()) {
            throw new ExecutionException(exception);
        }
        if (cancelled) {
            throw new CancellationException();
        }
        return value;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (isSuccessful()) {
            return value;
        }
        synchronized (lock) {
            if (hasException()) {
                throw new ExecutionException(exception);
            } else if (isSuccessful()) {
                return value;
            } else if (!done) {
                // Waits once, for at most the converted timeout; if the future is still not done
                // afterwards, a TimeoutException is thrown.
                lock.wait(unit.toMillis(timeout));
            }
        }
        if (!done) {
            throw new TimeoutException("Wait timeout");
        }
        if (hasException()) {
            throw new ExecutionException(exception);
        }
        if (cancelled) {
            throw new CancellationException();
        }
        return value;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    public boolean isSuccessful() {
        return done && !cancelled && !hasException();
    }

    /**
     * Example: a String future with a length mapper fills next with 5 when it resolves to "hello";
     * a failure or cancellation is copied to next.
     */
    public <O> void then(TaskFuture<O> next, Mapper<O, T> nextMapper) {
        addListener(new TransformListener(this, next, nextMapper));
    }

    public boolean markCancelled() {
        if (done) {
            return false;
        }
        cancelTimeout();
        List<Listener<T>> cancelListeners;
        List<Listener<T>> finalListeners;
        // Only the first completer gets past this block; the others return false.
        synchronized (lock) {
            if (done) {
                return false;
            }
            cancelled = true;
            done = true;
            // Copies are taken under lock so the lists can be cleared and the listeners notified
            // outside it.
            cancelListeners = new ArrayList(this.cancelListeners);
            finalListeners = new ArrayList(this.finalListeners);
            lock.notifyAll();
        }
        clearListeners();
        notifyListeners(cancelListeners);
        notifyListeners(finalListeners);
        return true;
    }

    public boolean setException(Exception e) {
        // A null exception is refused and leaves the future pending, since hasException relies on
        // exception being non-null.
        if (done || e == null) {
            return false;
        }
        cancelTimeout();
        List<Listener<T>> failureListeners;
        List<Listener<T>> finalListeners;
        synchronized (lock) {
            if (done) {
                return false;
            }
            exception = e;
            done = true;
            failureListeners = new ArrayList(this.failureListeners);
            finalListeners = new ArrayList(this.finalListeners);
            lock.notifyAll();
        }
        clearListeners();
        notifyListeners(failureListeners);
        notifyListeners(finalListeners);
        return true;
    }

    public boolean setValue(T v) {
        if (done) {
            return false;
        }
        cancelTimeout();
        List<Listener<T>> successListeners;
        List<Listener<T>> finalListeners;
        synchronized (lock) {
            if (done) {
                return false;
            }
            value = v;
            done = true;
            successListeners = new ArrayList(this.successListeners);
            finalListeners = new ArrayList(this.finalListeners);
            lock.notifyAll();
        }
        clearListeners();
        notifyListeners(successListeners);
        notifyListeners(finalListeners);
        return true;
    }
}
