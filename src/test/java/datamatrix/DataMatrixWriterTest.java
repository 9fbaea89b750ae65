/*
 * Encodes a 13-digit string as a 120 by 120 Data Matrix with the project's DataMatrixWriter,
 * renders the matrix to ARGB pixels and decodes them with ZXing's reader, checking that the same
 * text comes back.
 */
package datamatrix;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;

import java.util.Collections;

import org.junit.Test;

public class DataMatrixWriterTest {

    @Test
    public void encodedTextDecodesBack() throws Exception {
        BitMatrix matrix = new DataMatrixWriter().encode("8001234567890", BarcodeFormat.DATA_MATRIX, 120, 120);

        // Pixels are stored row by row (index y * width + x), opaque black for set modules and
        // opaque white for unset ones.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));

        // PURE_BARCODE fits here because the image holds only the generated symbol, with no
        // rotation or noise.
        String text = new DataMatrixReader()
                .decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE))
                .getText();
        assertEquals("8001234567890", text);
    }
}
