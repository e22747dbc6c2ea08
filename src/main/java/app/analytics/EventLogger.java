package app.analytics;

/**
 * The implementation is picked once by EventLoggerHolder: Answers-backed or no-op.
 */
public interface EventLogger {
    /**
     * Log custom event
     */
    void log(AnswersEvent event);
}
