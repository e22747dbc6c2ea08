package app.analytics;

import android.util.Log;

/**
 * Singleton event logger holder
 */
public class EventLoggerHolder {
    public static final EventLogger logger;

    static {
        // Resolved once at class load; every failure falls back to NoOpEventLogger, so logger is
        // never null.
        EventLogger created = null;
        try {
            created = AnswersEventLogger.create();
        } catch (NoClassDefFoundError | IllegalStateException error) {
            // Expected when the Answers library is missing or not initialized
        } catch (Throwable t) {
            Log.w("AnswersOptionalLogger", "Unexpected error creating AnswersKitEventLogger", t);
        }

        if (created == null) {
            created = new NoOpEventLogger();
        }
        logger = created;
    }
}
