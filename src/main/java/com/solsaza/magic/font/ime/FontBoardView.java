package com.solsaza.magic.font.ime;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class FontBoardView extends KeyboardView {

    public FontBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        w -= getPaddingLeft() + getPaddingRight();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
