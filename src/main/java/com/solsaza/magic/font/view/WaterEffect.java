/*
 * A view that draws a filled, translucent circle whose radius grows from minRadius to about width
 * / 1.9 every two seconds and then restarts, repeating without end. The circle is centered on
 * centerPoint, which defaults to the view's center. The animator is created on each size change,
 * cancelled on detach and started again on attach. Each frame is handed to WaterAnimatorListener,
 * which receives this view.
 */
package com.solsaza.magic.font.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.dialog.WaterAnimatorListener;

public class WaterEffect extends View {

    public int minRadius = 1;
    public int radius;

    public PointF centerPoint;

    public RectF oval;
    public Paint paint;
    public ValueAnimator animator;

    public WaterEffect(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // An ARGB value whose low alpha byte makes the circle mostly transparent.
        int bgColor = 0x22b23ae9;
        paint.setColor(bgColor);

        oval = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are square around the center, so the oval is a circle of the current radius.
        oval.set(centerPoint.x - radius, centerPoint.y - radius,
                centerPoint.x + radius, centerPoint.y + radius);

        canvas.drawOval(oval, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only filled in when no center is set yet, so a point passed to setCenterPoint before the
        // first size change is kept.
        if (centerPoint == null) {
            centerPoint = new PointF();
            centerPoint.x = getWidth() / 2.0f;
            centerPoint.y = getHeight() / 2.0f;
        }

        if (animator != null) {
            // The old animator is cancelled before it is replaced, so only one runs at a time.
            animator.cancel();
        }
        // For a 380px-wide view the radius runs from 1 to 200.
        animator = ValueAnimator.ofInt(minRadius, (int) (getWidth() / 1.9f));

        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addUpdateListener(new WaterAnimatorListener(this));
        animator.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            // Restarts the animator built on the last size change, if there is one.
            animator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
    }
}
