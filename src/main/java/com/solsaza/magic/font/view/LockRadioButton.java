/*
 * A radio button that draws a lock icon over its top-right corner until it is marked unlocked. The
 * icon is loaded on the first locked draw.
 */
package com.solsaza.magic.font.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.solsaza.magic.font.R;

@SuppressLint("AppCompatCustomView")
public class LockRadioButton extends RadioButton {


    public Drawable lockIcon;
    public boolean unlocked;
    public LockRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!unlocked) {
            if (lockIcon == null) {

                // The bounds are set once, from the width at that first draw, and kept on later
                // draws. At density 2 the icon is 20px, so a 100px-wide button gives bounds (80,
                // 0, 100, 20).
                lockIcon = getResources().getDrawable(R.mipmap.button_board_lock);
                float sizeDp = 10;
                float density = Resources.getSystem().getDisplayMetrics().density;
                int size = (int) (sizeDp * density);
                lockIcon.setBounds(getWidth() - size, 0, getWidth(), size);
            }
            lockIcon.draw(canvas);
        }
    }

    /**
     * Only stores the flag. The icon appears or disappears at the next draw.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
