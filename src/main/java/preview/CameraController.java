package preview;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import app.fragments.ScanFragment;
import camera.CameraManager;

/**
 * Drives scanning: starts the preview, takes one preview frame at a time and decodes it with
 * ZXing (EAN-13, EAN-8, UPC-A, UPC-E). The first code found goes to the fragment's
 * onBarcodeScanned, and no further frame is taken until restartPreview.
 * Frames arrive on the thread that opened the camera (the main thread) and are decoded there, one
 * at a time, so the result reaches the fragment on the main thread.
 */
public class CameraController implements Camera.PreviewCallback {

    private final ScanFragment fragment;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean scanning;

    public CameraController(ScanFragment fragment, CameraManager cameraManager) {
        this.fragment = fragment;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        reader.setHints(hints);

        restartPreview();
    }

    /**
     * Starts the preview if it is stopped and scans again.
     */
    public void restartPreview() {
        scanning = true;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(this);
    }

    public void stop() {
        scanning = false;
        cameraManager.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result == null) {
            // Frames come in the sensor's landscape orientation, so a barcode held level on an
            // upright screen lies across the frame: the frame is tried once more turned a quarter.
            result = decode(rotate(data, size.width, size.height), size.height, size.width);
        }
        if (result != null) {
            scanning = false;
            fragment.onBarcodeScanned(result);
        } else {
            cameraManager.requestPreviewFrame(this);
        }
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 frame; null when no barcode is found.
     */
    private Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Turns the luminance plane a quarter clockwise; the result is height wide and width high.
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        return rotated;
    }
}
