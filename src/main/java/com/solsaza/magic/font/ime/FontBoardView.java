package com.solsaza.magic.font.ime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.solsaza.magic.font.R;

public class FontBoardView extends KeyboardView {

    public FontBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        w -= getPaddingLeft() + getPaddingRight();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // A key that shows an icon alone (shift, enter, search) gets its word under the icon.
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getKeyboard() == null) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF222222);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.label != null || key.icon == null) continue;
            int word = key.codes[0] == Keyboard.KEYCODE_SHIFT ? R.string.key_shift
                    : ((FontMethodService) getOnKeyboardActionListener()).isMultiLineInput()
                    ? R.string.key_enter : R.string.key_search;
            canvas.drawText(getResources().getString(word), getPaddingLeft() + key.x + key.width / 2f,
                    getPaddingTop() + key.y + (key.height + key.icon.getIntrinsicHeight()) / 2f + paint.getTextSize(), paint);
        }
    }
}
