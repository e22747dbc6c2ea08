/*
 * EventLogger backed by the Answers singleton. create fails fast when no instance exists, and log
 * converts each event and sends it, turning any failure into a warning in the log.
 */
package app.analytics;

import android.util.Log;

import com.crashlytics.android.answers.Answers;

public class AnswersEventLogger implements EventLogger {
    public final Answers answers;

    public AnswersEventLogger(Answers answers) {
        this.answers = answers;
    }

    /**
     * @return answers logger
     * @throws IllegalStateException if Answers is not initialized
     */
    public static AnswersEventLogger create() {
        Answers answers = Answers.getInstance();
        // A null instance means Answers was not initialized. EventLoggerHolder catches this
        // exception and falls back to a no-op logger.
        if (answers == null) {
            throw new IllegalStateException("Answers must be initialized before logging kit events");
        }
        return new AnswersEventLogger(answers);
    }

    @Override
    public void log(AnswersEvent event) {
        // Catching Throwable keeps analytics failures from reaching callers.
        try {
            answers.logCustom(event.toCustomEvent());
        } catch (Throwable t) {
            Log.w("AnswersKitEventLogger", "Unexpected error sending Answers event", t);
        }
    }
}
