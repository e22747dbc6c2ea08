/*
 * A FrameLayout that clips all of its drawing, its children included, to a rounded rectangle set
 * inside its padding. The corner radius is 12dp. The clip path is rebuilt on every measure pass
 * and applied in draw. Size changes are also passed on to an optional listener.
 */
package com.solsaza.magic.font.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipItemFrameLayout extends FrameLayout {
    public Path clipPath;
    public int radius = 0;
    public ClipItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    public final void initPath() {
        clipPath = new Path();
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        // Without this, a ViewGroup may skip draw() and call only dispatchDraw, so the overridden
        // draw() and its clip would never run.
        setWillNotDraw(false);
        // Converts to pixels with the system density, so at density 3.0 the radius is 36px.
        this.radius = (int) (12.0f * Resources.getSystem().getDisplayMetrics().density);

    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath != null) {
            // Saving first and restoring to that count keeps the clip from leaking into whatever
            // the parent draws next.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clipPath.reset();
        // Uses the measured size minus padding. For example, 300x200 with 10px padding on every
        // side gives the rectangle (10, 10, 290, 190).
        clipPath.addRoundRect(new RectF(this.getPaddingLeft(), this.getPaddingTop(), getMeasuredWidth() - this.getPaddingRight(), getMeasuredHeight() - this.getPaddingBottom()), radius, radius, Path.Direction.CW);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is optional and is called after the framework has handled the change.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public SizeChangedListener sizeChangedListener;

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
