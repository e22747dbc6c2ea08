/*
 * A text view that paints its text through a linear-gradient shader placed on its own Paint. The
 * gradient uses two default colors unless setColors replaces them. The shader depends on the
 * view's size, so it is built again when the colors change and whenever the size changes to a
 * nonzero width.
 */
package com.solsaza.magic.font.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ThemeTextView extends AppCompatTextView {

    public int[] colors;
    public float[] positions;
    /**
     * True gives a diagonal gradient, from the top-left corner to the bottom-right, that repeats.
     * False gives a vertical gradient that clamps at its ends.
     */
    public boolean repeat = true;

    public Paint paint;
    public LinearGradient gradient;
    public Matrix matrix;

    public ThemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public void initDefaults() {
        // Must be set before setColors, because onSizeChanged rebuilds the shader only when
        // positions is non-null.
        positions = new float[]{0, 1};

        int color0 = 0xff8b32ff;
        int color1 = 0xFFff4bcc;

        setColors(new int[]{color0, color1});
    }

    public final void updateShader() {
        this.paint = this.getPaint();

        if (repeat) {
            // A null positions array spreads the colors evenly, so the positions field does not
            // affect the gradient.
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(), this.colors, null, Shader.TileMode.REPEAT);
        } else {
            gradient = new LinearGradient(0, 0, 0, getHeight(), this.colors, null, Shader.TileMode.CLAMP);
        }

        this.paint.setShader(gradient);

        this.matrix = new Matrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setColors in the constructor runs before layout, at size zero. This rebuild gives the
        // gradient its real endpoints once the width is positive.
        if (w > 0 && this.colors != null && this.positions != null) {
            updateShader();
            postInvalidate();
        }
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        updateShader();
        postInvalidate();
    }
}
