/*
 * Draws a 324-degree arc starting at -72 degrees in the color from the captionColor attribute,
 * leaving a 36-degree gap. The min and max setters add 27 degrees, so 27 marks a stored zero and 0
 * means the minimum was never set. When angle lies between min and max, the span from minAngle to
 * angle is left out. Example: min 50 and max 150 give 77 and 177; with angle 120 it draws 0 to 77,
 * then 120 to 324, leaving 77 to 120 empty.
 */
package it.edo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import it.edo.R;

import utils.NetworkUtils;

public class ViewSmile extends View {

    private final int strokeWidth = (int) NetworkUtils.dpToPx(20);
    private final Paint paint;
    private float minAngle = 0;
    private float maxAngle = 0;
    private RectF arcBounds = null;
    private float angle = 0;

    public ViewSmile(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewSmile, 0, 0);
        int color;

        try {
            // An unset attribute gives color 0, which is fully transparent.
            color = a.getColor(R.styleable.ViewSmile_captionColor, 0);
        } finally {
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (arcBounds == null)
            return;

        // An unset minimum draws the whole arc; the later branches can draw over it again.
        if (minAngle == 0)
            canvas.drawArc(arcBounds, -72, 324, false, paint);

        if (minAngle > 27)
            canvas.drawArc(arcBounds, -72, minAngle, false, paint);

        // Below the minimum, these calls together cover the whole arc.
        if (angle < minAngle) {
            if (minAngle == 27) {
                canvas.drawArc(arcBounds, -72, minAngle, false, paint);
            }
            canvas.drawArc(arcBounds, -72 + minAngle, maxAngle - minAngle, false, paint);
            canvas.drawArc(arcBounds, -72 + maxAngle, 324 - maxAngle, false, paint);

        } else if (angle >= minAngle && angle <= maxAngle && minAngle >= 27) {
            canvas.drawArc(arcBounds, -72 + angle, maxAngle - angle, false, paint);
            canvas.drawArc(arcBounds, -72 + maxAngle, 324 - maxAngle, false, paint);

        } else if (angle > maxAngle) {
            // Above the maximum, only the part after maxAngle is drawn, with the part before
            // minAngle drawn above; nothing is added here when maxAngle is 297 or more.
            if (maxAngle < 297)
                canvas.drawArc(arcBounds, -72 + maxAngle, 324 - maxAngle, false, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (arcBounds == null) {
            // Grown by half the stroke on each side, so the outer half of the stroke falls outside
            // the view.
            arcBounds = new RectF(-strokeWidth / 2, -strokeWidth / 2, w + strokeWidth / 2, h + strokeWidth / 2);
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setMaxAngle(float val) {
        // Both setters add the same 27-degree offset, so min and max stay comparable with angle.
        this.maxAngle = val + 27;
    }

    public void setMinAngle(float val) {
        this.minAngle = val + 27;
    }
}
