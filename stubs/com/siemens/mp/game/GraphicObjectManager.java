/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.GraphicObjectManager), which no registry
 * serves: paints its objects into an ExtendedImage in the order they were added.
 */
package com.siemens.mp.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GraphicObjectManager {
    private final Vector objects = new Vector();

    public void addObject(GraphicObject object) {
        objects.addElement(object);
    }

    /** Draws the visible objects, moved by (x, y). */
    public void paint(ExtendedImage image, int x, int y) {
        Graphics g = image.getImage().getGraphics();
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject object = (GraphicObject) objects.elementAt(i);
            if (object.getVisible()) {
                object.paint(g, x, y);
            }
        }
    }
}
