/*
 * Holds an event name and untyped attributes, and converts them into a Crashlytics Answers
 * CustomEvent.
 */
package app.analytics;

import com.crashlytics.android.answers.CustomEvent;

import java.util.HashMap;
import java.util.Map;

public class AnswersEvent {
    public final String name;
    public final Map<String, Object> customAttributes = new HashMap<>();

    public AnswersEvent(String name) {
        this.name = name;
    }

    public CustomEvent toCustomEvent() {
        CustomEvent event = new CustomEvent(name);
        for (String key : customAttributes.keySet()) {
            Object value = customAttributes.get(key);
            // Only String and Number values are copied. Any other type, null included, is silently
            // dropped; for example, a Boolean attribute never reaches the event.
            if (value instanceof String) {
                event.putCustomAttribute(key, (String) value);
            } else if (value instanceof Number) {
                event.putCustomAttribute(key, (Number) value);
            }
        }
        return event;
    }
}
