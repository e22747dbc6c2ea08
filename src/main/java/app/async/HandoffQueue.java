package app.async;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Refuses offers so the pool starts new threads up to its maximum; rejected tasks are queued via enqueue().
public class HandoffQueue<T> extends LinkedBlockingQueue<T> {

    public HandoffQueue() {
    }

    public HandoffQueue(Marker marker) {
    }

    @Override
    public boolean offer(T obj) {
        return false;
    }

    @Override
    public boolean offer(T obj, long timeout, TimeUnit unit) {
        return false;
    }

    /**
     * Bypasses the refusing offer(). add() still goes through offer() and therefore fails, so
     * queue work only here.
     */
    public boolean enqueue(T obj) {
        return super.offer(obj);
    }
}
