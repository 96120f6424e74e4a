/*
 * Base for the game's canvases: the three key callbacks route the key code through mapKey into
 * gameAction and record the event kind in keyState, and subclass run loops poll these two fields.
 * Subclasses supply the loop, a state value and cleanup.
 */
package SyroRia;

import javax.microedition.lcdui.Canvas;

abstract class BaseCanvas extends Canvas implements Runnable
{

    public static final int STATE_PRESSED = 1;
    public static final int STATE_NONE = 0;
    public static final int STATE_REPEATED = 2;

    public abstract void release();
    public abstract void run();
    public int gameAction;
    public int keyState = 0;
    public abstract int getState();

    /**
     * Only the five directional and fire game actions are normalised to the Canvas constants. Any
     * other key, and key 5 even if the device maps it to FIRE, leaves its raw key code in
     * gameAction.
     */
    protected void mapKey(int keyCode) {
        gameAction = keyCode;
        // key 5 keeps its raw key code
        if (gameAction == BaseCanvas.KEY_NUM5) return;
        switch (getGameAction(keyCode)) {
            case UP:
                gameAction = BaseCanvas.UP;
                break;
            case LEFT:
                gameAction = BaseCanvas.LEFT;
                break;
            case RIGHT:
                gameAction = BaseCanvas.RIGHT;
                break;
            case DOWN:
                gameAction = BaseCanvas.DOWN;
                break;
            case FIRE:
                gameAction = BaseCanvas.FIRE;
                break;
        }
    }
    protected void keyPressed(int keyCode) {
        mapKey(keyCode);
        keyState = BaseCanvas.STATE_PRESSED;
    }
    /**
     * gameAction keeps the released key's mapping, so a reader that accepts STATE_NONE still sees
     * that action after release.
     */
    protected void keyReleased(int keyCode) {
        mapKey(keyCode);
        keyState = BaseCanvas.STATE_NONE;
    }
    protected void keyRepeated(int keyCode) {
        mapKey(keyCode);
        keyState = BaseCanvas.STATE_REPEATED;
    }
}
