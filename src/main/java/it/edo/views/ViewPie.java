/*
 * Draws a ring clockwise from twelve o'clock up to the current angle, yellow up to carbosAngle,
 * purple up to proteinsAngle and blue beyond, so proteinsAngle is a cumulative end angle, not a
 * sweep. The setters only store values, so a redraw needs a separate invalidate. Example with
 * carbos 120, proteins 200, angle 300: yellow covers 0 to 120 degrees, purple 120 to 200, blue 200
 * to 300.
 */
package it.edo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.edo.R;

import utils.NetworkUtils;

public class ViewPie extends View {

    /**
     * 15 dp converted to pixels, shared by all three paints.
     */
    private final int strokeWidth = (int)NetworkUtils.dpToPx(15);
    private final Paint yellowPaint;
    private final Paint purplePaint;
    private final Paint bluePaint;
    /**
     * Set on the first size change; until then onDraw draws nothing.
     */
    private RectF arcBounds = null;
    private float angle = 0;
    private float carbosAngle = 0;
    private float proteinsAngle = 0;

    public ViewPie(Context context, AttributeSet attrs) {
        super(context, attrs);

        // yellow paint
        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setStrokeWidth(strokeWidth);
        yellowPaint.setColor(ContextCompat.getColor(context, R.color.yellow));

        // purple paint
        purplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        purplePaint.setStyle(Paint.Style.STROKE);
        purplePaint.setStrokeWidth(strokeWidth);
        purplePaint.setColor(ContextCompat.getColor(context, R.color.purple));

        // Blue paint
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(strokeWidth);
        bluePaint.setColor(ContextCompat.getColor(context, R.color.blue_light));
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (arcBounds == null)
            return;

        float currentAngle = 0;
        float sweep = 0;

        // Angles are degrees from the top, since a start of -90 is twelve o'clock in canvas
        // coordinates.
        if (this.angle <= carbosAngle) {
            canvas.drawArc(arcBounds, -90, this.angle, false, yellowPaint);
        } else if (this.angle > carbosAngle && this.angle <= proteinsAngle) {
            canvas.drawArc(arcBounds, -90, carbosAngle, false, yellowPaint);
            currentAngle += carbosAngle;

            sweep = this.angle - currentAngle;
            canvas.drawArc(arcBounds, -90 + currentAngle, sweep, false, purplePaint);
        } else if (this.angle > proteinsAngle) {
            canvas.drawArc(arcBounds, -90, carbosAngle, false, yellowPaint);
            currentAngle += carbosAngle;

            sweep = proteinsAngle - currentAngle;
            // The purple segment is skipped when proteinsAngle does not exceed carbosAngle.
            if (sweep > 0) {
                canvas.drawArc(arcBounds, -90 + currentAngle, sweep, false, purplePaint);
            }

            currentAngle += sweep;
            sweep = this.angle - currentAngle;
            canvas.drawArc(arcBounds, -90 + currentAngle, sweep, false, bluePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (arcBounds == null) {
            // Inset by half the stroke so the full stroke width fits inside the view; bounds are
            // built only once, so later resizes keep the first size.
            arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setCarbosAngle(float carbosAngle) {
        this.carbosAngle = carbosAngle;
    }

    public void setProteinsAngle(float proteinsAngle) {
        this.proteinsAngle = proteinsAngle;
    }
}
