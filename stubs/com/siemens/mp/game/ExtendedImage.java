/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.ExtendedImage), which no registry
 * serves: a mutable image that sprites are painted into and that is put on the emulator's screen
 * at once by blitToScreen, outside of any paint call.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class ExtendedImage {
    private final Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /** Fills the image: color 0 white, any other black. */
    public void clear(byte color) {
        Graphics g = image.getGraphics();
        g.setColor(color == 0 ? 0xFFFFFF : 0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    /** Draws the image on the phone's screen with its top left corner at (x, y). */
    public void blitToScreen(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle paintable = display.getDisplayPaintable();
        Graphics g = display.getDisplayImage().getGraphics();
        g.drawImage(image, paintable.x + x, paintable.y + y, Graphics.TOP | Graphics.LEFT);
        display.repaint(paintable.x + x, paintable.y + y, image.getWidth(), image.getHeight());
    }
}
