package preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import camera.CameraManager;
import utils.NetworkUtils;

/**
 * Viewfinder drawn over the camera preview: a line across the middle shows where to hold the
 * barcode. Nothing is drawn until a camera manager is set.
 */
public class CameraPreviewView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(NetworkUtils.dpToPx(2));
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        float y = getHeight() / 2f;
        canvas.drawLine(getWidth() * 0.1f, y, getWidth() * 0.9f, y, paint);
    }
}
