package com.telvozo.qrcode;

import java.awt.image.BufferedImage;

/**
 * Reads an image as pixels and cuts it into the 24-dot columns of ESC * 33.
 */
public class QImage {

    /**
     * A weighted luminance below 127 counts as dark.
     */
    private static final int THRESHOLD = 127;

    /**
     * Returns the image's RGB values as pixels[y][x].
     */
    public int[][] getPixelsSlow(BufferedImage image) {
        // Indexed row first, so pixels.length is the height.
        int[][] pixels = new int[image.getHeight()][image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                pixels[y][x] = image.getRGB(x, y);
            }
        }
        return pixels;
    }

    /**
     * Returns the 3 bytes of column x for the 24 rows from y down, most significant bit on top; a
     * bit is set for a dark pixel, and rows past the image are unset.
     */
    public byte[] recollectSlice(int y, int x, int[][] pixels) {
        byte[] slices = new byte[3];
        for (int k = 0; k < 3; k++) {
            for (int b = 0; b < 8; b++) {
                // For example, y 24, k 1 and b 2 give row 34.
                int row = y + k * 8 + b;
                // Rows past the image stay blank, so a height that is not a multiple of 24 still
                // fills its last band.
                if (row < pixels.length && isDark(pixels[row][x])) {
                    slices[k] |= 1 << (7 - b);
                }
            }
        }
        return slices;
    }

    // Same rule as Ticket2.getBitsImageData: weighted luminance below the threshold.
    private boolean isDark(int color) {
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        // Red 0xFF0000 gives 76 and is dark. Grey 0xC8C8C8 gives 200 and is not.
        return (int) (red * 0.3 + green * 0.59 + blue * 0.11) < THRESHOLD;
    }
}
