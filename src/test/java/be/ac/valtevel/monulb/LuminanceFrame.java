/*
 * Renders a QR code of the given text, or a blank image for null, into one byte-per-pixel
 * luminance buffer and serves it through the ImageProxy interface as a square YUV_420_888 frame.
 * The constructor fills the whole buffer once. The accessors then report its size, its row stride
 * and a pixel stride of 1, so a reader must step rows by getRowStride rather than by getWidth to
 * skip the padding.
 */
package be.ac.valtevel.monulb;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;

/**
 * A camera frame for the host, which has no camera: the luminance plane of an image holding a QR
 * code of the given text (or none for null), with padded rows as camera buffers have them.
 */
final class LuminanceFrame implements ImageProxy {
    private final int size;
    private final int rowStride;
    private final byte[] luminance;

    LuminanceFrame(String text, int size, int padding) throws WriterException {
        this.size = size;
        // Each row is size visible pixels followed by padding bytes; for size 200 and padding 8,
        // row y starts at byte 208·y and the buffer holds 208·200 bytes.
        this.rowStride = size + padding;
        this.luminance = new byte[rowStride * size];
        // A null text gives an empty size-by-size matrix, so every pixel comes out white.
        BitMatrix code = text == null ? new BitMatrix(size) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < rowStride; x++) {
                // Set modules become 0 (black) and all else 255 (white); padding bytes, with x at
                // or past size, are white and are never looked up in the matrix because of the
                // short-circuit.
                luminance[y * rowStride + x] = (byte) (x < size && code.get(x, y) ? 0 : 255);
            }
        }
    }

    @Override
    public PlaneProxy[] getPlanes() {
        // Only the luminance plane is returned, so a consumer may read plane 0 alone.
        return new PlaneProxy[] {
            new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // A fresh wrapper on each call starts at position 0, so readers that advance
                    // the buffer do not disturb each other, while all of them share the same
                    // bytes.
                    return ByteBuffer.wrap(luminance);
                }
            },
        };
    }

    @Override
    public int getWidth() {
        return size;
    }

    @Override
    public int getHeight() {
        return size;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public void close() {}

    @Override
    public Rect getCropRect() {
        // The crop always covers the whole frame, and setCropRect below ignores its argument.
        return new Rect(0, 0, size, size);
    }

    @Override
    public void setCropRect(Rect rect) {}

    @Override
    public ImageInfo getImageInfo() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
