package animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import it.edo.views.ViewSmile;

/**
 * Sweeps the grade arc of a ViewSmile from 0 to its full track. The category range is handed to
 * the view once, at construction; each frame then sets the swept angle and redraws the view, since
 * ViewSmile's setters do not redraw it themselves.
 */
public class GradeArcAnimation extends Animation {

    private final ViewSmile view;
    private final float sweep;

    public GradeArcAnimation(ViewSmile view, float sweep, float minAngle, float maxAngle) {
        this.view = view;
        this.sweep = sweep;
        view.setMinAngle(minAngle);
        view.setMaxAngle(maxAngle);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setAngle(sweep * interpolatedTime);
        view.invalidate();
    }
}
