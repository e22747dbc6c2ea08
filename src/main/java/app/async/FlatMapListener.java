/*
 * Chains a future whose mapper returns another future. A failure or cancellation of the completed
 * future goes to target. On success, the future the mapper returns has its outcome copied
 * unchanged into next through an identity mapper.
 */
package app.async;

public class FlatMapListener implements TaskFuture.Listener {
    public final TaskFuture target;
    public final TaskFuture.Mapper mapper;
    public final TaskFuture next;

    public FlatMapListener(TaskFuture currentFuture, TaskFuture target, TaskFuture.Mapper mapper, TaskFuture next) {
        this.target = target;
        this.mapper = mapper;
        this.next = next;
    }

    @Override
    public void onComplete(TaskFuture future) {
        if (future.hasException()) {
            target.setException(future.exception);
        } else if (future.cancelled) {
            target.markCancelled();
        } else {
            // If the mapper throws, or returns a non-TaskFuture so the cast fails, target fails
            // with that exception.
            try {
                ((TaskFuture) mapper.apply(future.value)).then(next, new TaskFuture.Mapper() {
                    @Override
                    public Object apply(Object value) {
                        return value;
                    }
                });
            } catch (Exception e) {
                target.setException(e);
            }
        }
    }
}
