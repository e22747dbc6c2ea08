/*
 * EventLogger that discards every event; EventLoggerHolder uses it when Answers cannot be created.
 */
package app.analytics;

public class NoOpEventLogger implements EventLogger {
    @Override
    public void log(AnswersEvent event) {
        // no-op
    }
}
