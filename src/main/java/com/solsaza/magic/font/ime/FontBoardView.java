/*
 * Keyboard view that lets the stock KeyboardView draw the keys, then adds a small caption under
 * each icon-only key. The constructor takes the caption colour from the layout's keyTextColor
 * attribute and sets a 10sp size. onDraw casts the view's action listener to FontMethodService and
 * asks it whether the field is multi-line to choose between the enter and search captions, so the
 * view needs that service as its listener.
 */
package com.solsaza.magic.font.ime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.solsaza.magic.font.R;

public class FontBoardView extends KeyboardView {
    public final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FontBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only keyTextColor is read, with black as the fallback, and the TypedArray is recycled
        // right away.
        TypedArray keyText = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.keyTextColor});
        wordPaint.setColor(keyText.getColor(0, Color.BLACK));
        keyText.recycle();
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding is taken off the width before the base class sizes the keyboard, so keys fit
        // between the paddings; onDraw adds getPaddingLeft back.
        w -= getPaddingLeft() + getPaddingRight();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // A key that shows an icon alone (shift, enter, search) gets its word under the icon.
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getKeyboard() == null) return;
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // Keys with a text label, and keys with no icon, get no caption.
            if (key.label != null || key.icon == null) continue;
            // Any icon key other than shift gets the enter or search word, chosen by the same
            // multi-line test that gives the done key its enter icon.
            int word = key.codes[0] == Keyboard.KEYCODE_SHIFT ? R.string.key_shift
                    : ((FontMethodService) getOnKeyboardActionListener()).isMultiLineInput()
                    ? R.string.key_enter : R.string.key_search;
            // Centred on the key; baseline one text size below y + (height + iconHeight)/2, where
            // a centred icon ends. Example: height 120, icon 48, text 30 gives 84 + 30 = 114.
            canvas.drawText(getResources().getString(word), getPaddingLeft() + key.x + key.width / 2f,
                    getPaddingTop() + key.y + (key.height + key.icon.getIntrinsicHeight()) / 2f + wordPaint.getTextSize(), wordPaint);
        }
    }
}
