/*
 * Splash canvas. For the first 4 seconds it shows a phone image, then the title with a logo that
 * falls and bounces. Once showText is set, it draws a boxed line of text instead and ends the
 * loop. A short melody is composed and started at construction. run repaints every 50 ms until
 * FIRE is seen, the text has been drawn, or 9 seconds have passed, then stops the melody.
 * nextScreen becomes 1 only on the FIRE exit.
 */
package SyroRia;

import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class SplashScreen extends BaseCanvas {
    private static long splashEndTime;
    private static long timeoutTime;
    public boolean running;
    public boolean showText;
    private boolean ready = false;
    /**
     * Static, so a later splash in the same run skips straight to the title.
     */
    private static boolean logoShown = false;
    private Image titleImage;
    private Image logoImage;
    private Image mobilesImage;
    private GraphicObjectManager objectManager;
    private int frameCount;
    public byte[] buffer;
    private MIDlet midlet;
    int nextScreen;
    Font font;
    private Melody melody;
    private MelodyComposer composer;
    /**
     * logoY, logoSpeed and logoAccel are 8-bit fixed point: -50 << 8 starts the logo 50 pixels
     * above the top, and an acceleration of 128 is half a pixel per frame.
     */
    static int logoY;
    static int logoSpeed;
    static int logoAccel;
    static int logoFrames;
    public SplashScreen(MIDlet midlet, ResourceLoader loader) {
        super();
        logoY = -50 << 8;
        logoSpeed = 0;
        logoAccel = 128;
        logoFrames = 0;
        this.midlet = midlet;
        try {
        	// If loading fails, titleImage stays null. paint then draws nothing and never checks
        	// the timeout, so only FIRE ends the loop.
        	titleImage = com.siemens.mp.ui.Image.createImageFromBitmap(loader.getData("title.bin"), 104, 64);
        	logoImage = com.siemens.mp.ui.Image.createTransparentImageFromBitmap(loader.getData("logo.bin"), 104, 43);
        	mobilesImage = com.siemens.mp.ui.Image.createImageFromBitmap(loader.getData("mobiles.bin"), 80, 64);
        } catch (Exception e) {}
        System.gc();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        ready = true;
        showText = false;
        try {
            composer = new MelodyComposer();
            composer.setBPM(120);
            composer.appendNote(43, 4);
            composer.appendNote(46, 4);
            composer.appendNote(48, 3);
            composer.appendNote(42, 4);
            composer.appendNote(43, 4);
            composer.appendNote(46, 3);
            composer.appendNote(36, 4);
            composer.appendNote(39, 4);
            composer.appendNote(42, 3);
            composer.appendNote(41, 4);
            composer.appendNote(42, 4);
            composer.appendNote(41, 4);
            composer.appendNote(39, 4);
            composer.appendNote(36, 3);
            // The melody is played only when SaveData.soundOff is 0. run stops it through the
            // static Melody.stop.
            Melody melody = composer.getMelody();
            if (SaveData.soundOff == 0)
                melody.play();
        }
        catch (Exception e1) {}
        splashEndTime = System.currentTimeMillis() + 4000L;
        timeoutTime = System.currentTimeMillis() + 9000L;
    }

    public void release() {
        melody = null;
        composer = null;
        objectManager = null;
        titleImage = null;
        logoImage = null;
        mobilesImage = null;
        font = null;
    }

    public void paint(Graphics g) {
        if (titleImage != null)
         if (ready) {
            if (logoShown || System.currentTimeMillis() >= splashEndTime) {
                logoShown = true;
                if (!showText) {
                    g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(logoImage, 3, logoY >> 8, Graphics.TOP | Graphics.LEFT);
                    // logo drops in and bounces on its resting line
                    if (logoFrames < 72) {
                        logoFrames++;
                        logoSpeed += logoAccel;
                        logoY += logoSpeed;
                        if (logoY > 21 << 8) {
                            logoY = 21 << 8;
                            logoSpeed >>= 2;
                            logoSpeed *= -3;
                        }
                    }
                }
                else {
                    int stringWidth;
                    g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(logoImage, 0, 20, Graphics.TOP | Graphics.LEFT);
                    g.setFont(font);
                    stringWidth = font.stringWidth(TextResources.splashText);
                    // The subtraction binds before the shift, so this is (101 - width) >> 1: a
                    // 41-pixel string starts at x = 30. The white box and border extend a few
                    // pixels around it.
                    int textX = 101 - stringWidth >> 1;
                    g.setColor(0xFFFFFF);
                    g.fillRect(textX - 3, 29, stringWidth + 7, 13);
                    g.setColor(0);
                    g.drawRect(textX - 4, 28, stringWidth + 8, 14);
                    g.drawString(TextResources.splashText, textX, 32, Graphics.TOP | Graphics.LEFT);
                    // The text is drawn once. Clearing ready makes every later paint draw nothing.
                    running = false;
                    ready = false;
                }
            } else {
                g.drawImage(mobilesImage, 10, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (System.currentTimeMillis() > timeoutTime)
                running = false;
        }
        System.gc();
    }

    public int getState() {
        return 0;
    }

    public void run() {
        running = true;
        frameCount = 0;
        while (running) {
            repaint();
            try { Thread.sleep(50L); } catch (Exception e) {}
            frameCount++;
            // Released FIRE counts as well as pressed FIRE, because keyReleased leaves gameAction
            // set. Repeats are ignored.
            if ((keyState == BaseCanvas.STATE_PRESSED || keyState == BaseCanvas.STATE_NONE)) {
                if (gameAction == BaseCanvas.FIRE) {
                    running = false;
                    nextScreen = 1;
                }
            }
        }

        Melody.stop();
    }
}
