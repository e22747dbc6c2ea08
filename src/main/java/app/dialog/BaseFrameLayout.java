/*
 * FrameLayout subclass whose protected constructor passes a null Context to FrameLayout.
 */
package app.dialog;

import android.widget.FrameLayout;

public class BaseFrameLayout extends FrameLayout {
    public static final int DEFAULT_VALUE = 0;

    protected BaseFrameLayout() {
        super(null);
    }
}
