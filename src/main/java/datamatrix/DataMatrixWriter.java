package datamatrix;

import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a 2D bit matrix.
 */
public final class DataMatrixWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, com.google.zxing.BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    /**
     * @param contents The contents to encode in the barcode.
     * @param format The barcode format to generate.
     * @param width The width in pixels to render the encoded contents into.
     * @param height The height in pixels to render the encoded contents into.
     * @param hints Additional parameters to supply to the encoder.
     * @return the encoded symbol as a bit matrix.
     */
    @Override
    public BitMatrix encode(String contents, com.google.zxing.BarcodeFormat format, int width, int height,
                                Map<EncodeHintType, ?> hints) {

        // Empty contents are rejected up front; null contents fail here too, on the isEmpty call.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != com.google.zxing.BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero is allowed: a zero or too small size later falls back to one pixel per module at
        // the matrix's own size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                "Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Defaults when no hints are given are the FORCE_NONE shape and no size limits. A hint key
        // that maps to null also keeps the default.
        SymbolShapeHint symbolShape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            SymbolShapeHint requestedShape =
                (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                symbolShape = requestedShape;
            }
            Dimension requestedMinSize =
                (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize =
                (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, symbolShape, minSize, maxSize);

        // The symbol is chosen from the encoded length with the same shape and size limits given
        // to the encoder, so both calls must receive the same values.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(),
                                                                  symbolShape,
                                                                  minSize,
                                                                  maxSize,
                                                                  true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement =
            new DefaultPlacement(codewords,
                                                       symbolInfo.getSymbolDataWidth(),
                                                       symbolInfo.getSymbolDataHeight());
        // Placement must run here, before encodeLowLevel() reads modules back from it.
        placement.place();

        //4. step: low-level encoding
        return encodeLowLevel(placement, symbolInfo, width, height);
    }

    /**
     * Encode the given symbol info to a bit matrix.
     *
     * @param placement  The DataMatrix placement.
     * @param symbolInfo The symbol info to encode.
     * @param width The width in pixels to render the encoded contents into.
     * @param height The height in pixels to render the encoded contents into.
     * @return The bit matrix generated.
     */
    private static BitMatrix encodeLowLevel(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {

        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();

        // Each group of matrixWidth placement columns gets a solid column before it and an alternating one
        // after it. Each group of matrixHeight rows gets an alternating row above it and a solid row below
        // it. For the writes to stay in range, getSymbolWidth() must be symbolWidth plus 2 per group, and getSymbolHeight()
        // must be symbolHeight plus 2 per group; e.g. width 8 with matrixWidth 8 gives 10 columns.
        com.google.zxing.qrcode.encoder.ByteMatrix matrix = new com.google.zxing.qrcode.encoder.ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int matrixY = 0;

        for (int y = 0; y < symbolHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            int matrixX;
            // The top row of each group is set at column 0 and then alternates across the full
            // matrix width.
            if ((y % symbolInfo.matrixHeight) == 0) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                // Fill the left edge with full 1
                if ((x % symbolInfo.matrixWidth) == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                // Fill the right edge with alternate 0 / 1
                if ((x % symbolInfo.matrixWidth) == symbolInfo.matrixWidth - 1) {
                    // This alternates by placement row y, not matrixY, so it is set on even y.
                    matrix.set(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Fill the bottom edge with full 1
            if ((y % symbolInfo.matrixHeight) == symbolInfo.matrixHeight - 1) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrixY++;
            }
        }
        return convertByteMatrix(matrix, width, height);
    }

    private static BitMatrix convertByteMatrix(com.google.zxing.qrcode.encoder.ByteMatrix input, int width, int height) {

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // This is the largest whole scale that fits both ways, with the leftover split to centre
        // the matrix. E.g. a 12x12 matrix into 100x50 gives min(8, 4) = 4, leftPadding (100-48)/2
        // = 26 and topPadding (50-48)/2 = 1.
        int multiplier = Math.min(width / inputWidth, height / inputHeight);

        int leftPadding = (width - inputWidth * multiplier) / 2;
        int topPadding = (height - inputHeight * multiplier) / 2;

        BitMatrix output;

        // remove padding if requested width or height is too small
        if (height < inputHeight || width < inputWidth) {
            // In this case the output is larger than requested in at least one dimension.
            multiplier = 1;
            leftPadding = 0;
            topPadding = 0;
            output = new BitMatrix(inputWidth, inputHeight);
        } else {
            output = new BitMatrix(width, height);
        }

        output.clear();
        // Module (inputX, inputY) starts at (leftPadding + inputX*multiplier, topPadding +
        // inputY*multiplier). Only modules equal to 1 are written.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiplier) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiplier) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiplier, multiplier);
                }
            }
        }
        return output;
    }

}
