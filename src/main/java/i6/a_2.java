package i6;

import d6.f_2;
import d6.g_2;
import d6.s_2;

import g6.b_2;

import j6.e_2;
import j6.i_2;
import j6.j_2;
import j6.k_2;
import j6.l_2;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a 2D bit matrix.
 */
public final class a_2 implements s_2 {

    /**
     * @param contents The contents to encode in the barcode.
     * @param format The barcode format to generate.
     * @param width The width in pixels to render the encoded contents into.
     * @param height The height in pixels to render the encoded contents into.
     * @param hints Additional parameters to supply to the encoder.
     * @return the encoded symbol as a bit matrix.
     */
    @Override
    public b_2 a(String contents, d6.a_2 format, int width, int height,
                                Map<g_2, ?> hints) {

        // Empty contents are rejected up front; null contents fail here too, on the isEmpty call.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != d6.a_2.DATA_MATRIX) {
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
        l_2 symbolShape = l_2.FORCE_NONE;
        f_2 minSize = null;
        f_2 maxSize = null;
        if (hints != null) {
            l_2 requestedShape =
                (l_2) hints.get(g_2.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                symbolShape = requestedShape;
            }
            f_2 requestedMinSize =
                (f_2) hints.get(g_2.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            f_2 requestedMaxSize =
                (f_2) hints.get(g_2.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = j_2.b(contents, symbolShape, minSize, maxSize);

        // The symbol is chosen from the encoded length with the same shape and size limits given
        // to the encoder, so both calls must receive the same values.
        k_2 symbolInfo = k_2.l(encoded.length(),
                                                                  symbolShape,
                                                                  minSize,
                                                                  maxSize,
                                                                  true);

        //2. step: ECC generation
        String codewords = i_2.c(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        e_2 placement =
            new e_2(codewords,
                                                       symbolInfo.h(),
                                                       symbolInfo.g());
        // Placement must run here, before c() reads modules back from it.
        placement.h();

        //4. step: low-level encoding
        return c(placement, symbolInfo, width, height);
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
    private static b_2 c(e_2 placement, k_2 symbolInfo, int width, int height) {

        int symbolWidth = symbolInfo.h();
        int symbolHeight = symbolInfo.g();

        // Each group of d placement columns gets a solid column before it and an alternating one
        // after it. Each group of e rows gets an alternating row above it and a solid row below
        // it. For the writes to stay in range, j() must be symbolWidth plus 2 per group, and i()
        // must be symbolHeight plus 2 per group; e.g. width 8 with d 8 gives 10 columns.
        p6.b_2 matrix = new p6.b_2(symbolInfo.j(), symbolInfo.i());

        int matrixY = 0;

        for (int y = 0; y < symbolHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            int matrixX;
            // The top row of each group is set at column 0 and then alternates across the full
            // matrix width.
            if ((y % symbolInfo.e) == 0) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    matrix.g(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                // Fill the left edge with full 1
                if ((x % symbolInfo.d) == 0) {
                    matrix.g(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.g(matrixX, matrixY, placement.e(x, y));
                matrixX++;
                // Fill the right edge with alternate 0 / 1
                if ((x % symbolInfo.d) == symbolInfo.d - 1) {
                    // This alternates by placement row y, not matrixY, so it is set on even y.
                    matrix.g(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Fill the bottom edge with full 1
            if ((y % symbolInfo.e) == symbolInfo.e - 1) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    matrix.g(matrixX, matrixY, true);
                    matrixX++;
                }
                matrixY++;
            }
        }
        return b(matrix, width, height);
    }

    private static b_2 b(p6.b_2 input, int width, int height) {

        int inputWidth = input.e();
        int inputHeight = input.d();
        // This is the largest whole scale that fits both ways, with the leftover split to centre
        // the matrix. E.g. a 12x12 matrix into 100x50 gives min(8, 4) = 4, leftPadding (100-48)/2
        // = 26 and topPadding (50-48)/2 = 1.
        int multiplier = Math.min(width / inputWidth, height / inputHeight);

        int leftPadding = (width - inputWidth * multiplier) / 2;
        int topPadding = (height - inputHeight * multiplier) / 2;

        b_2 output;

        // remove padding if requested width or height is too small
        if (height < inputHeight || width < inputWidth) {
            // In this case the output is larger than requested in at least one dimension.
            multiplier = 1;
            leftPadding = 0;
            topPadding = 0;
            output = new b_2(inputWidth, inputHeight);
        } else {
            output = new b_2(width, height);
        }

        output.c();
        // Module (inputX, inputY) starts at (leftPadding + inputX*multiplier, topPadding +
        // inputY*multiplier). Only modules equal to 1 are written.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiplier) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiplier) {
                if (input.b(inputX, inputY) == 1) {
                    output.m(outputX, outputY, multiplier, multiplier);
                }
            }
        }
        return output;
    }

}
