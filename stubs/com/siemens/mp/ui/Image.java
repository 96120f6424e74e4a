/*
 * Stand-in for the Siemens phone API (com.siemens.mp.ui.Image), which no registry serves: only the
 * members the game calls. It turns 1-bit bitmaps into MIDP images. A bitmap has ceil(width / 8)
 * bytes a row, rows top to bottom, the leftmost pixel in the highest bit, a set bit black. A mask
 * has the same layout, a set bit opaque.
 */
package com.siemens.mp.ui;

public class Image {

    /** An opaque image from a bitmap. */
    public static javax.microedition.lcdui.Image createImageFromBitmap(byte[] bitmap, int width, int height) {
        return javax.microedition.lcdui.Image.createRGBImage(toRGB(bitmap, 0, null, 0, width, height), width, height, false);
    }

    /** A transparent image from a bitmap whose mask follows it in the same array. */
    public static javax.microedition.lcdui.Image createTransparentImageFromBitmap(byte[] bitmap, int width, int height) {
        int maskOffset = (width + 7) / 8 * height;
        return javax.microedition.lcdui.Image.createRGBImage(toRGB(bitmap, 0, bitmap, maskOffset, width, height), width, height, true);
    }

    /** ARGB pixels of a bitmap; with no mask every pixel is opaque. Sprites use it too. */
    public static int[] toRGB(byte[] bitmap, int offset, byte[] mask, int maskOffset, int width, int height) {
        int rowBytes = (width + 7) / 8;
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int bit = 0x80 >> (x & 7);
                int at = y * rowBytes + (x >> 3);
                boolean opaque = mask == null || (mask[maskOffset + at] & bit) != 0;
                boolean black = (bitmap[offset + at] & bit) != 0;
                rgb[y * width + x] = opaque ? (black ? 0xFF000000 : 0xFFFFFFFF) : 0;
            }
        }
        return rgb;
    }
}
