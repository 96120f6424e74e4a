/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.GraphicObject), which no registry
 * serves: an object that a GraphicObjectManager paints, shown or hidden.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;

public abstract class GraphicObject {
    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    /** Draws the object, moved by (x, y). */
    abstract void paint(Graphics g, int x, int y);
}
