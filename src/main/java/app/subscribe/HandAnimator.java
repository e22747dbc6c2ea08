/*
 * Moves a view diagonally by the animated value, f pixels right and f pixels up, giving
 * RedeemPopup's hand its back-and-forth motion. The popup argument is not kept.
 */
package app.subscribe;

import android.animation.ValueAnimator;
import android.view.View;

public class HandAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final View handView;

    public HandAnimator(RedeemPopup redeemPopup, View handView) {
        this.handView = handView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (float) animation.getAnimatedValue();
        handView.setTranslationX(f);
        handView.setTranslationY(-f);
    }
}
