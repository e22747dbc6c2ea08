/*
 * Copies each animated value into the WaterEffect's radius and invalidates the view so it redraws.
 */
package app.dialog;

import android.animation.ValueAnimator;

import com.solsaza.magic.font.view.WaterEffect;

public class WaterAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final WaterEffect effect;

    public WaterAnimatorListener(WaterEffect effect) {
        this.effect = effect;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as from ofInt; any other type makes this cast
        // throw.
        effect.radius = ((Integer) animation.getAnimatedValue()).intValue();
        effect.invalidate();
    }
}
