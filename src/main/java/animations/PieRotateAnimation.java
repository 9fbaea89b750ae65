package animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import it.edo.views.ViewPie;

/**
 * Draws a ViewPie's ring from 0 up to the given angle. The segment angles are set on the view by
 * the caller; each frame sets the drawn angle and redraws, since ViewPie's setters do not.
 */
public class PieRotateAnimation extends Animation {

    private final ViewPie view;
    private final float sweep;

    public PieRotateAnimation(ViewPie view, float sweep) {
        this.view = view;
        this.sweep = sweep;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setAngle(sweep * interpolatedTime);
        view.invalidate();
    }
}
