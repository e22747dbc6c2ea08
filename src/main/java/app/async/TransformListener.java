/*
 * Copies one future's outcome into a target future. Failures and cancellation pass straight
 * through, while a success value goes through the mapper before the target stores it.
 */
package app.async;

public class TransformListener implements TaskFuture.Listener {
    public final TaskFuture target;
    public final TaskFuture.Mapper mapper;

    public TransformListener(TaskFuture currentFuture, TaskFuture target, TaskFuture.Mapper mapper) {
        this.target = target;
        this.mapper = mapper;
    }

    @Override
    public void onComplete(TaskFuture future) {
        if (future.hasException()) {
            target.setException(future.exception);
        } else if (future.cancelled) {
            target.markCancelled();
        } else {
            try {
                // A mapper that throws fails the target with that exception.
                target.setValue(mapper.apply(future.value));
            } catch (Exception e) {
                target.setException(e);
            }
        }
    }
}
