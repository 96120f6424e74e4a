/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Sprite), which no registry serves: only
 * the members the game calls.
 *
 * Bitmap layout: each frame is a 1-bit bitmap of ceil(width / 8) bytes a row, rows top to bottom,
 * the leftmost pixel in the highest bit of its byte, a set bit black. Frames are stacked one after
 * another, frame n starting at offset + n * ceil(width / 8) * height. The mask has the same layout
 * at its own offset, a set bit opaque; with no mask every pixel is drawn.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;

public class Sprite extends GraphicObject {
    private final byte[] pixels;
    private final int pixelOffset;
    private final byte[] mask;
    private final int maskOffset;
    private final int width;
    private final int height;
    private final int[][] frames;
    private int frame;
    private int posX;
    private int posY;
    private int collisionX;
    private int collisionY;
    private int collisionWidth;
    private int collisionHeight;

    public Sprite(byte[] pixels, int pixelOffset, int width, int height, byte[] mask, int maskOffset, int numFrames) {
        this.pixels = pixels;
        this.pixelOffset = pixelOffset;
        this.mask = mask;
        this.maskOffset = maskOffset;
        this.width = width;
        this.height = height;
        this.frames = new int[numFrames][];
        setCollisionRectangle(0, 0, width, height);
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /** The rectangle, relative to the sprite's position, that isCollidingWith compares. */
    public void setCollisionRectangle(int x, int y, int width, int height) {
        collisionX = x;
        collisionY = y;
        collisionWidth = width;
        collisionHeight = height;
    }

    public boolean isCollidingWith(Sprite other) {
        int left = posX + collisionX;
        int top = posY + collisionY;
        int otherLeft = other.posX + other.collisionX;
        int otherTop = other.posY + other.collisionY;
        return left < otherLeft + other.collisionWidth && otherLeft < left + collisionWidth
                && top < otherTop + other.collisionHeight && otherTop < top + collisionHeight;
    }

    void paint(Graphics g, int x, int y) {
        if (frames[frame] == null) {
            int frameBytes = (width + 7) / 8 * height;
            frames[frame] = com.siemens.mp.ui.Image.toRGB(pixels, pixelOffset + frame * frameBytes,
                    mask, maskOffset + frame * frameBytes, width, height);
        }
        // drawRGB of the emulator does not clip: draw only the part inside the clip
        int left = Math.max(posX + x, g.getClipX());
        int top = Math.max(posY + y, g.getClipY());
        int right = Math.min(posX + x + width, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(posY + y + height, g.getClipY() + g.getClipHeight());
        if (left < right && top < bottom) {
            g.drawRGB(frames[frame], (top - posY - y) * width + left - posX - x, width, left, top, right - left, bottom - top, true);
        }
    }
}
