/*
 * A FrameLayout that clips its own drawing and its children's to a rounded rectangle inside its
 * padding, with a 28dp corner radius. The path is rebuilt from the measured size after each
 * measure and applied around the whole draw.
 */
package com.solsaza.magic.font.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadiusFrameLayout extends FrameLayout {

    public Path clipPath;
    public int radius = 0;

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    private void setRadius(int radius) {
        this.radius = radius;
        updatePath();
    }

    public final void initPath() {
        clipPath = new Path();
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        // Clears the will-not-draw flag so a ViewGroup still routes drawing through the overridden
        // draw(). Otherwise it could go straight to dispatchDraw and skip the clip.
        setWillNotDraw(false);
        // At density 2.0 this gives 56px.
        this.radius = (int) (28.0f * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Depends on the measured size. Called before the first measure, it builds a rectangle with
     * zero or negative extent.
     */
    public final void updatePath() {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(this.getPaddingLeft(), this.getPaddingTop(), this.getMeasuredWidth() - this.getPaddingRight(), this.getMeasuredHeight() - this.getPaddingBottom()), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath != null) {
            // Restoring to the saved count limits the clip to this view's drawing.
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
        updatePath();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
