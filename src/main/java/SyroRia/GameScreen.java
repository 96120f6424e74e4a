/*
 * Runs one falling-crate puzzle game on a 104 by 64 pixel back buffer: the constructor builds the
 * cranes, sprites, board and player, run() drives a 50 ms tick loop until the game ends, and
 * release() drops everything afterwards. Each tick reads input into a numeric action for the
 * player, moves the cranes so they drop crates into the top row, lets falling crates land, looks
 * for runs of three alike, scores them with a rising, blinking popup, and redraws the whole
 * picture before blitting it. Much of the state (score, gameOver, hasHat, hasBomb, jumps, the
 * blast fields) is public static, so other classes can read and set it between ticks. A press of
 * key 0 locks input to pause, and a second press shifts the tick clock by the time spent paused.
 */
package SyroRia;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Sprite;
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class GameScreen extends BaseCanvas {

    /**
     * Builds a fresh twelve-note melody at 120 BPM and plays it at once; run() calls it only on
     * the game-over tick where gameOverDelay reads 19 and sound is on, and any error from the
     * melody API is swallowed so the game loop goes on silently.
     */
    private void playGameOverMelody() {
        try {
            melodyComposer = new MelodyComposer();
            melodyComposer.setBPM(120);
            melodyComposer.appendNote(40, 3);
            melodyComposer.appendNote(41, 4);
            melodyComposer.appendNote(40, 4);
            melodyComposer.appendNote(38, 3);
            melodyComposer.appendNote(36, 3);
            melodyComposer.appendNote(35, 3);
            melodyComposer.appendNote(36, 4);
            melodyComposer.appendNote(35, 4);
            melodyComposer.appendNote(33, 3);
            melodyComposer.appendNote(32, 3);
            melodyComposer.appendNote(33, 3);
            melodyComposer.appendNote(60, 4);
            melodyComposer.getMelody().play();
        } catch (Exception exc) {
        }
    }

    /**
     * Cleared by hideNotify and set by showNotify; while it is false each loop pass jumps straight
     * back to the running check, with no sleep, update or drawing.
     */
    private static boolean visible;
    private static boolean paused;
    /**
     * Running count of crates removed in runs of three or more during this game; once it passes
     * (difficulty + 1) * 25 and no gem has dropped yet, gemDue is raised.
     */
    private static int comboTotal;
    /**
     * Length of the cranes array, fixed by mode in the constructor (8, 5 or 3); activeCranes
     * starts lower and addCrane raises it one at a time up to this value.
     */
    private static int craneCount;
    private static Melody gameOverMelody;
    private static MelodyComposer melodyComposer;
    /**
     * Absolute time in milliseconds at which the next tick may start; each unlocked tick sleeps
     * until it and then adds 50, so a late tick does not sleep and the loop catches up. Example:
     * if it is 120 ms behind, the next three ticks run back to back.
     */
    private static long nextTickTime;
    /**
     * Time at which key 0 paused the game; on resume the pause length is added to nextTickTime so
     * the loop does not rush through the missed ticks.
     */
    private static long pauseStartTime;
    /**
     * Size of the off-screen image that every frame is drawn into before being blitted.
     */
    public static final int SCREEN_WIDTH = 104;
    public static final int SCREEN_HEIGHT = 64;

    public static int score;
    private static ResourceLoader resourceLoader;
    /**
     * Starts at -1; once gameOver is true run() lowers it by one per tick down to 0, plays the
     * melody when it reads 19, and accepts a key to leave only once it has reached 0.
     */
    public static int gameOverDelay;
    /**
     * Counted down by one per tick in updateCranes while it is above zero; it is not reset by the
     * constructor.
     */
    public static int craneDelay = 0;
    /**
     * Raised by checkMatches once enough crates have been matched and no gem crate has been
     * dropped yet; gemDropped is raised when dropCrate places a crate of kind 9.
     */
    public static boolean gemDue;
    public static boolean gemDropped;
    /**
     * When levelUp is set, run() saves the settings once and marks levelUpSaved so the save does
     * not repeat each tick.
     */
    public static boolean levelUp;
    public static boolean levelUpSaved;
    public static boolean explosiveOut;
    /**
     * Absorbs one crush in slideDown instead of a lost life; shown by hatSprite.
     */
    public static boolean hasHat;
    /**
     * Spent by the star key to set up a blast around the player; shown by bombSprite.
     */
    public static boolean hasBomb;
    /**
     * Number of jumps held; key 5 needs at least one, and the HUD shows frame jumps - 1 of the
     * five-frame jumpsSprite.
     */
    public static int jumps;
    public static boolean gameOver;
    /**
     * Keeps the do-while in run() going; cleared when gameAction reads -12 during play, or by a
     * key press after the game-over countdown.
     */
    public static boolean running;
    /**
     * While true, run() neither sleeps nor calls handleInput, so only the pause block is checked
     * each pass until key 0 is pressed again.
     */
    private static boolean inputLocked;
    private static boolean pauseActive;
    /**
     * paint() blits only when this is true and screenImage exists.
     */
    private boolean ready = false;
    private static MIDlet midlet;
    private static Display display;
    /**
     * Set from outside to ask for a 100-point popup at the player's position; showPendingPopup
     * consumes it on the next tick.
     */
    public static boolean popupRequested = false;
    /**
     * Tells blinkScore whether the popup shows three digits or two, which changes where the digit
     * sprites are placed.
     */
    private boolean popupHundreds = false;
    private boolean flashing = false;
    private int popupX;
    private int popupY;
    /**
     * Ticks left for the current popup; set to 25 and lowered by blinkScore, which also lifts
     * popupY by one pixel per tick.
     */
    private int popupTimer;
    /**
     * Mutable image wrapped by screenImage; each tick clears it, draws into it and blits it to the
     * display.
     */
    private Image backBuffer;
    private ExtendedImage screenImage = null;
    /**
     * Holds the floor and back sprites and is handed to Board, which adds its tiles to it; it is
     * painted first, so it sits under the player, the board and boardManager.
     */
    private GraphicObjectManager spriteManager;
    /**
     * Holds the wall, popup digits, HUD sprites and the active cranes; it is painted last, so
     * these appear on top.
     */
    private GraphicObjectManager boardManager;
    public Board board;
    public Player player;
    /**
     * All cranes for this mode; only the first activeCranes are added to boardManager and so
     * drawn.
     */
    private Enemy[] cranes;
    private int activeCranes;
    /**
     * One flag per board column; dropCrate clears the flag of the column it drops into.
     */
    public static boolean[] columnBlocked;
    private static SaveData gameSettings;
    private Sprite floorSprite;
    private Sprite backSprite;
    private Sprite wallSprite;
    /**
     * Column and row the star key records for the bomb; updateBoard explodes the neighbours of
     * this cell at the end of the tick and then clears blastPending.
     */
    public static int blastColumn;
    public static int blastRow;
    public static boolean blastPending;
    private Sprite popupDigit1;
    private Sprite popupDigit2;
    private Sprite popupDigit3;
    private Sprite jumpsSprite;
    private Sprite livesSprite;
    private Sprite hatSprite;
    private Sprite bombSprite;

    /**
     * Floor and back sprites are placed four pixels in, so the eight-pixel wall drawn at x 0 in
     * boardManager can overlap the left edge; any failure while creating them is swallowed.
     */
    private void addBackgroundSprites() {
        try {
            floorSprite = new Sprite(SpriteData.floorBin, 0, 104, 4, null, 0, 1);
            floorSprite.setPosition(4, 59);
            floorSprite.setVisible(true);
            floorSprite.setFrame(0);
            spriteManager.addObject(floorSprite);
            backSprite = new Sprite(SpriteData.backBin, 0, 104, 29, null, 0, 1);
            backSprite.setPosition(4, 0);
            backSprite.setVisible(true);
            backSprite.setFrame(0);
            spriteManager.addObject(backSprite);
        } catch (Exception exc) {
        }
    }

    private void createBoardSprites() {
        try {
            // The wall is 8 by 64, the full screen height, with a mask so the board shows through
            // it.
            wallSprite = new Sprite(SpriteData.wallBin, 0, 8, 64, SpriteData.wallMask, 0, 1);
            wallSprite.setPosition(0, 0);
            wallSprite.setVisible(true);
            wallSprite.setFrame(0);
            boardManager.addObject(wallSprite);
            // The three popup digits share a ten-frame font strip, so the frame number is the
            // digit shown; they start hidden until showScorePopup turns them on.
            popupDigit1 = new Sprite(SpriteData.fontBin, 0, 8, 9, SpriteData.fontMask, 0, 10);
            popupDigit1.setPosition(20, 20);
            popupDigit1.setVisible(false);
            popupDigit1.setFrame(1);
            boardManager.addObject(popupDigit1);
            popupDigit2 = new Sprite(SpriteData.fontBin, 0, 8, 9, SpriteData.fontMask, 0, 10);
            popupDigit2.setPosition(28, 20);
            popupDigit2.setVisible(false);
            popupDigit2.setFrame(1);
            boardManager.addObject(popupDigit2);
            popupDigit3 = new Sprite(SpriteData.fontBin, 0, 8, 9, SpriteData.fontMask, 0, 10);
            popupDigit3.setPosition(36, 20);
            popupDigit3.setVisible(false);
            popupDigit3.setFrame(1);
            boardManager.addObject(popupDigit3);
            // Nine-frame lives strip; run() shows frame lives + 1, capped at 8.
            livesSprite = new Sprite(SpriteData.livesBin, 0, 16, 6, SpriteData.livesMask, 0, 9);
            livesSprite.setPosition(10, 58);
            livesSprite.setVisible(true);
            livesSprite.setFrame(2);
            boardManager.addObject(livesSprite);
            jumpsSprite = new Sprite(SpriteData.jumpsBin, 0, 16, 6, SpriteData.jumpsMask, 0, 5);
            jumpsSprite.setPosition(36, 58);
            jumpsSprite.setVisible(false);
            jumpsSprite.setFrame(1);
            boardManager.addObject(jumpsSprite);
            hatSprite = new Sprite(SpriteData.hatBin, 0, 8, 6, SpriteData.hatMask, 0, 1);
            hatSprite.setPosition(64, 58);
            hatSprite.setVisible(false);
            hatSprite.setFrame(0);
            boardManager.addObject(hatSprite);
            bombSprite = new Sprite(SpriteData.bombBin, 0, 8, 6, SpriteData.bombMask, 0, 1);
            bombSprite.setPosition(84, 58);
            bombSprite.setVisible(false);
            bombSprite.setFrame(0);
            boardManager.addObject(bombSprite);
        } catch (Exception exc) {
        }
    }

    /**
     * Vibrates when vibration is switched on and the game is not
     * over.
     */
    public static void vibrate(int duration) {
        if ((SaveData.vibrationOff == 0) & (!gameOver)) {
            Vibrator.triggerVibrator(duration);
        }
    }

    /**
     * Plays a tone when sound is switched on and the game is not
     * over.
     */
    public static void playTone(int frequency, int duration) {
        if ((SaveData.soundOff == 0) & (!gameOver)) {
            Sound.playTone(frequency, duration);
        }
    }

    /**
     * The game loop waits while the screen is hidden.
     */
    public void hideNotify() {
        visible = false;
    }

    /**
     * The game loop goes on when the screen shows again.
     */
    public void showNotify() {
        visible = true;
    }

    /**
     * A new game: the cranes of the picked mode, the sprites, the board and the player.
     */
    public GameScreen(SaveData saveData, ResourceLoader loader, MIDlet app, Display screen) {
        visible = true;
        display = screen;
        midlet = app;
        resourceLoader = loader;
        gameSettings = saveData;
        comboTotal = 0;
        score = 0;
        gameOver = false;
        inputLocked = false;
        paused = false;
        pauseActive = false;
        gameOverDelay = -1;
        activeCranes = SaveData.mode + 1;
        columnBlocked = new boolean[Board.COLUMNS];
        hasHat = false;
        hasBomb = false;
        gemDue = false;
        levelUp = false;
        levelUpSaved = false;
        gemDropped = false;
        jumps = 0;
        explosiveOut = false;
        
        if (SaveData.mode == 2) {
            craneCount = 8;
        } else if (SaveData.mode == 1) {
            craneCount = 5;
        } else {
            craneCount = 3;
        }
        System.gc();
        SpriteData.loadSprites(loader);
        System.gc();
        try {
            spriteManager = new GraphicObjectManager();
            boardManager = new GraphicObjectManager();
            System.gc();
            createCranes();
            System.gc();
            addBackgroundSprites();
            createBoardSprites();
            System.gc();
            board = new Board(spriteManager);
            player = new Player();
            System.gc();
            backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
            screenImage = new ExtendedImage(backBuffer);
            screenImage.clear((byte) 0);
            System.gc();
        } catch (Exception exc) {
        }
        System.gc();
        nextTickTime = System.currentTimeMillis() + 1000L;
    }

    /**
     * Drops everything the game holds.
     */
    public void release() {
        Melody.stop();
        gameOverMelody = null;
        melodyComposer = null;
        backBuffer = null;
        screenImage = null;
        floorSprite = null;
        backSprite = null;
        wallSprite = null;
        popupDigit1 = null;
        popupDigit2 = null;
        popupDigit3 = null;
        jumpsSprite = null;
        livesSprite = null;
        hatSprite = null;
        bombSprite = null;
        board.release();
        board = null;
        player.dispose();
        player = null;
        cranes = null;
        spriteManager = null;
        boardManager = null;
        SpriteData.releaseSprites();
        System.gc();
    }

    /**
     * Puts the game's image on the screen.
     */
    public void paint(Graphics graphics) {
        if ((screenImage != null) && ready) {
            screenImage.blitToScreen(0, 0);
        }
    }

    /**
     * Always 0.
     */
    public int getState() {
        return 0;
    }

    /**
     * The game loop, one tick every 50 ms.
     */
    public void run() {
        int ticksLeft = 40;
        running = true;
        fillBoard();
        spawnPlayer();

        for(int i =0; i < activeCranes; i++)
        {
            cranes[i].respawn();
            boardManager.addObject(cranes[i]);
        }
        // A continue inside this do-while jumps to the running check, not to the top, so a hidden
        // screen or a finished tick always re-tests running.
        do {
            if (!visible) {
                continue;
            }
            try {
                Thread.yield();
                if (!inputLocked) {
                    Thread.sleep(Math.max(0L, nextTickTime - System.currentTimeMillis()));
                    nextTickTime += 50L;
                }
            } catch (Exception exc) {
            }
            // handleInput always returns 0, so the tick body runs whenever input is not locked and
            // the pause block below is reached only while paused.
            if (!inputLocked && (handleInput() == 0)) {
                if (levelUp && !levelUpSaved) {
                    levelUpSaved = true;
                    gameSettings.save();
                }
                player.update();
                updateCranes();
                showPendingPopup();
                blinkScore();
                updateBoard();
                updateFallingCrates();
                // A cleared bottom row pays 10 points per active crane and brings in another
                // crane, so with 3 active cranes it gives 30 points and a fourth crane if the mode
                // has one.
                if (board.tryClearRow0()) {
                    addScore(10 * activeCranes);
                    addCrane();
                    playTone(240, 50);
                    vibrate(500);
                }
                if (jumps > 0) {
                    jumpsSprite.setVisible(true);
                    jumpsSprite.setFrame(jumps - 1);
                } else {
                    jumpsSprite.setVisible(false);
                }
                hatSprite.setVisible(hasHat);
                bombSprite.setVisible(hasBomb);
                // Example: 2 lives shows frame 3, and any count above 7 shows frame 8, the last of
                // the nine frames.
                livesSprite.setFrame(player.lives > 7 ? 8 : player.lives + 1);
                try {
                    screenImage.clear((byte) 0);
                    spriteManager.paint(screenImage, 0, 0);
                    // The player is drawn only when cooldown is even, so an odd-even countdown
                    // makes it blink.
                    if ((player.cooldown & 1) == 0) {
                        player.paint(screenImage);
                    }
                    board.paint(screenImage);
                    boardManager.paint(screenImage, 0, 0);
                    if (gameOver) {
                        drawGameOver();
                    } else if (pauseActive) {
                        drawPause();
                    }
                    screenImage.blitToScreen(0, 0);
                    // The game-end check for gameAction -12 applies only before game over; after
                    // it, the countdown below decides.
                    if ((!gameOver) && (super.gameAction == -12)) {
                        running = false;
                    }
                    if (gameOver) {
                        if ((gameOverDelay == 19) && (SaveData.soundOff == 0)) {
                            playGameOverMelody();
                        }
                        if (gameOverDelay != 0) {
                            gameOverDelay--;
                            continue;
                        }
                        if ((super.keyState == STATE_PRESSED) || (super.keyState == STATE_REPEATED)) {
                            running = false;
                        }
                        continue;
                    }
                } catch (Exception exc) {
                }
                continue;
            }
            // Reached only while input is locked; digits are hidden so the pause box is not
            // covered, and gameAction is zeroed on resume so the same key 0 press is not read
            // again as a new pause.
            if (pauseActive) {
                popupDigit1.setVisible(false);
                popupDigit2.setVisible(false);
                popupDigit3.setVisible(false);
                if ((super.gameAction == KEY_NUM0) && (super.keyState == STATE_PRESSED)) {
                    nextTickTime += System.currentTimeMillis() - pauseStartTime;
                    inputLocked = false;
                    pauseActive = false;
                    super.gameAction = 0;
                }
            }
        } while (running);
        // The post-decrement tests the old count, so ticksLeft reads 39 down to 30 on the first
        // ten passes, giving 500 ms that no key can skip; after that any positive gameAction ends
        // the wait, and at most 40 sleeps (2 s) happen.
        while ((ticksLeft-- > 0) && ((super.gameAction <= 0) || (ticksLeft >= 30))) {
            try {
                Thread.sleep(50L);
            } catch (Exception exc) {
            }
        }
        if (score > gameSettings.getScore()) {
            gameSettings.setScore(score);
            gameSettings.newBestScore = true;
        }
    }

    /**
     * Moves the cranes, lets them drop their crates and counts craneDelay down.
     */
    private void updateCranes() {
        // Each crane's update returns the column it drops into or -1; a drop that dropCrate
        // accepts pays 2 points and is reported back to the crane, and no crates drop after game
        // over.
        for (int craneIndex = 0; craneIndex < craneCount; craneIndex++) {
            int update = cranes[craneIndex].update();
            if ((update != -1) && (!gameOver) && dropCrate(update, cranes[craneIndex].getKind())) {
                addScore(2);
                cranes[craneIndex].markDropped();
            }
        }
        if (craneDelay > 0) {
            craneDelay--;
        }
    }

    /**
     * Lands falling crates or lets them fall on.
     */
    private void updateFallingCrates() {
        // Rows are scanned upward from row 0, the bottom, so a crate moved down one row is not met
        // again in the same pass. A crate in state 7 lands and is checked for matches when it
        // reaches row 0 or the cell below is not -1; otherwise it moves down.
        for (int row = 0; row < Board.ROWS; row++) {
            for (int col = 0; col < Board.COLUMNS; col++) {
                if (board.cells[col][row].state == 7) {
                    if (row == 0) {
                        board.setCellState(col, 0, (byte) 0);
                        vibrate(5);
                        playTone(240, 50);
                        checkMatches(col, row);
                    } else if (board.getCellState(col, row - 1) != -1) {
                        board.setCellState(col, row, (byte) 0);
                        vibrate(5);
                        playTone(240, 50);
                        checkMatches(col, row);
                    } else {
                        slideDown(col, row);
                        board.cells[col][row].moved = true;
                        if (board.isBelowThreshold(col, row - 1)) {
                            slideDown(col, row - 1);
                            board.cells[col][row - 1].moved = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Explodes three or more alike in the row and column of a landed crate and scores them.
     */
    private void checkMatches(int startCol, int startRow) {
        // Pays by the total length of the runs kept, index total - 3, so 3 crates give 10 and 19
        // give 700. The horizontal run goes from leftStart up to rightEnd (exclusive) and the
        // vertical one from bottomStart + 1 up to topEnd (exclusive); bottomStart starts at -1 so
        // a crate landing in row 0 still starts the vertical run at row 0.
        int[] pointValues = {10, 20, 30, 40, 60, 80, 100, 130, 160, 200, 250, 300, 360, 430, 510, 600, 700};
        int horizontalRun = 1;
        int verticalRun = 1;
        byte crateKind = board.cells[startCol][startRow].frame;
        int leftStart = 0;
        int rightEnd = 0;
        int topEnd = 0;
        int bottomStart = -1;
        if (startCol < Board.COLUMNS) {
            rightEnd = startCol + 1;
            while (rightEnd < Board.COLUMNS && (board.cells[rightEnd][startRow].state == 0 && board.cells[rightEnd][startRow].frame == crateKind)) {
                horizontalRun++;
                rightEnd++;
            }
        }
        if (startCol > 0) {
            for (leftStart = startCol - 1; leftStart >= 0; leftStart--) {
                if (board.cells[leftStart][startRow].state != 0 || board.cells[leftStart][startRow].frame != crateKind) {
                    break;
                }
                horizontalRun++;
            }
            // The loop stops one column past the last match, or at -1, so one step back gives the
            // first matching column; when startCol is 0 the loop is skipped and 0 is already
            // right.
            leftStart++;
        }
        if (startRow < Board.ROWS) {
            topEnd = startRow + 1;
            while (topEnd < Board.ROWS && (board.cells[startCol][topEnd].state == 0 && board.cells[startCol][topEnd].frame == crateKind)) {
                verticalRun++;
                topEnd++;
            }
        }
        if (startRow > 0) {
            bottomStart = startRow - 1;
            while (bottomStart >= 0 && (board.cells[startCol][bottomStart].state == 0 && board.cells[startCol][bottomStart].frame == crateKind)) {
                verticalRun++;
                bottomStart--;
            }
        }
        if (horizontalRun > 2) {
            for (int col = leftStart; col != rightEnd; col++) {
                board.explodeTile(col, startRow);
            }
        }
        if (verticalRun > 2) {
            for (int row = bottomStart + 1; row != topEnd; row++) {
                board.explodeTile(startCol, row);
            }
        }
        // A run shorter than three is zeroed so it neither pays nor adds to comboTotal. Example: a
        // row of 3 and a column of 1 give 3 and 0, index 0, 10 points; a cross of 3 and 3 gives 6
        // (the landed crate counted twice), index 3, 40 points.
        if (horizontalRun > 2 || verticalRun > 2) {
            if (horizontalRun < 3) {
                horizontalRun = 0;
            }
            if (verticalRun < 3) {
                verticalRun = 0;
            }
            comboTotal += horizontalRun + verticalRun;
            System.out.println("COMBOS: " + comboTotal + " need: " + (SaveData.difficulty + 1) * 50);
            // Example: at difficulty 0 the gem becomes due once more than 25 crates have been
            // matched.
            if (!gemDropped && comboTotal > (SaveData.difficulty + 1) * 25) {
                gemDue = true;
            }
            showScorePopup(pointValues[verticalRun + horizontalRun - 3], startCol, startRow, true);
        }
    }

    /**
     * Shows the flashing score popup.
     */
    private void showScorePopup(int points, int col, int row, boolean feedback) {
        vibrate(points * 3);
        playTone(200 + (points >> 4), points * 3);
        addScore(points);
        if (feedback) {
            popupX = (col << 3) + 4;
            if(popupX > 76)
                popupX = 76;
            popupY = 3 + (Board.ROWS - 1) * 8 - (row) * 8;
        } else {
            popupX = col;
            popupY = row;
        }
        flashing = true;
        popupTimer = 25;
        popupDigit3.setVisible(true);
        popupDigit2.setVisible(true);
        popupDigit3.setFrame(points % 10);
        // Example: 130 gives digits 1, 3 and 0; under 100 only the tens and units sprites are
        // shown.
        int tens = points / 10;
        popupDigit2.setFrame(tens % 10);
        int hundreds = tens / 10;
        if (hundreds != 0) {
            popupDigit1.setVisible(true);
            popupDigit1.setFrame(hundreds % 10);
            popupDigit1.setPosition(popupX, popupY);
            popupDigit2.setPosition(popupX + 7, popupY);
            popupDigit3.setPosition(popupX + 15, popupY);
            popupHundreds = true;
        } else {
            popupDigit1.setVisible(false);
            popupDigit2.setPosition(popupX, popupY);
            popupDigit3.setPosition(popupX + 7, popupY);
            popupHundreds = false;
        }
    }

    /**
     * Draws the game-over box with the score.
     */
    private void drawGameOver() {
        // each getGraphics call gives a new Graphics, so the colour must be set on the one drawn with
        Graphics g = screenImage.getImage().getGraphics();
        String scoreText = score + " " + TextResources.pointsText;
        int textWidth = g.getFont().stringWidth(scoreText);
        int left = 101 - textWidth >> 1;
        g.setColor(16777215);
        g.fillRect(left - 3, 31, textWidth + 7, 13);
        g.setColor(0);
        g.drawRect(left - 4, 30, textWidth + 8, 14);
        g.drawString(scoreText, left, 32, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the pause box with the score.
     */
    private void drawPause() {
        Graphics g = screenImage.getImage().getGraphics();
        popupDigit1.setVisible(false);
        popupDigit2.setVisible(false);
        popupDigit3.setVisible(false);
        String scoreText = score + " " + TextResources.pointsText;
        String titleText = TextResources.pausedText;
        Font font = g.getFont();
        int titleLeft = 101 - font.stringWidth(titleText) >> 1;
        int textWidth = font.stringWidth(scoreText);
        int scoreLeft = 101 - textWidth >> 1;
        g.setColor(16777215);
        g.fillRect(scoreLeft - 3, 21, textWidth + 7, 26);
        g.setColor(0);
        g.drawRect(scoreLeft - 4, 20, textWidth + 8, 27);
        g.drawString(titleText, titleLeft, 22, Graphics.TOP | Graphics.LEFT);
        g.drawString(scoreText, scoreLeft, 34, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Places the player at x 4 + col * 8, y 27 above the first column from the left whose row 1 is
     * taken; fillBoard puts four crates in row 1, so one is found, and the result is always true.
     */
    public boolean spawnPlayer() {
        for (int col = 0; col < Board.COLUMNS; col++) {
            if (board.isBelowThreshold(col, 1)) {
                player.spawn(4 + col * 8, 27);
                break;
            }
        }
        return true;
    }

    /**
     * Cranes start 17 pixels apart; with 8 cranes the last starts at 119, which still fits the
     * byte.
     */
    private void createCranes() {
        cranes = new Enemy[craneCount];
        byte spawnX = 0;
        try {
            for (int craneIndex = 0; craneIndex < craneCount; craneIndex++) {
                cranes[craneIndex] = new Enemy(spawnX);
                spawnX += 17;
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Puts eight crates in row 0, two of each of kinds 0 to 3 (seed >> 1), then one of each kind
     * in row 1 on a taken bottom cell. Each start column jumps forward by a random 0 to COLUMNS -
     * 1; the sum stays below 2 * COLUMNS, so one subtraction wraps it, and stepping right skips
     * taken cells.
     */
    public void fillBoard() {
        int col = 0;
        for (int seed = 0; seed < 8; seed++) {
            col += Math.abs(SyroRia_2.random.nextInt() % Board.COLUMNS);
            if (col >= Board.COLUMNS) {
                col -= Board.COLUMNS;
            }
            while (board.isBelowThreshold(col, 0)) {
                col++;
                if (col >= Board.COLUMNS) {
                    col -= Board.COLUMNS;
                }
            }
            board.placeTile(col, 0, (byte) (seed >> 1));
        }
        byte seed = 0;
        while (seed < 4) {
            col += Math.abs(SyroRia_2.random.nextInt() % Board.COLUMNS);
            if (col >= Board.COLUMNS) {
                col -= Board.COLUMNS;
            }
            // looks for a column whose bottom cell is taken and whose second cell is free
            while (true) {
                if (!board.isBelowThreshold(col, 0)) {
                    col++;
                    if (col >= Board.COLUMNS) {
                        col -= Board.COLUMNS;
                    }
                    continue;
                }
                if (!board.isBelowThreshold(col, 1)) {
                    board.placeTile(col, 1, seed);
                    seed++;
                    break;
                }
                col++;
                if (col >= Board.COLUMNS) {
                    col -= Board.COLUMNS;
                }
            }
        }
    }

    /**
     * Turns the key state into one action code for player.handleAction: 1 and 2 step right and
     * left, 3 and 4 push, 5 climbs, 7 jumps (spending a jump), 9 falls, 11 and 13 begin a diagonal
     * move that is finished on the next tick, and 12 and 14 leap sideways. Players in state 15 or
     * 16 ignore keys and only start falling once unsupported.
     */
    public int handleInput() {
        int action = 0;
        int previousAnimation = player.getPreviousAnimation();
        if (player.state != 15 && player.state != 16) {
            if (gameOver || (super.keyState != STATE_PRESSED) && (super.keyState != STATE_REPEATED)) {
                if (!canStay()) {
                    action = 9;
                }
            } else {
                switch (super.gameAction) {
                    case UP:
                    case KEY_NUM2:
                        if (canStay() && canClimbUp()) {
                            action = 5;
                        }
                        break;
                    case LEFT:
                    case KEY_NUM4:
                        if (canStay() && canSlideLeft()) {
                            action = 2;
                            break;
                        }
                        // After a climb, fall or sideways leap the player may step onto support in
                        // the next column, or leap when no support is there.
                        if ((previousAnimation == Player.STATE_CLIMB) || previousAnimation == Player.STATE_FALL || previousAnimation == 14 || previousAnimation == 12) {
                            if (canMoveLeft()) {
                                if (canSlideLeft()) {
                                    action = 2;
                                }
                            } else if (canJumpLeft()) {
                                action = 14;
                            }
                        }
                        // No break follows, so a push that succeeds overrides any move chosen
                        // above; tryPushLeft moves the crate itself when it returns true.
                        if (tryPushLeft()) {
                            action = 4;
                        }
                        break;
                    case RIGHT:
                    case KEY_NUM6:
                        if (canStay() && canSlideRight()) {
                            action = 1;
                            break;
                        }
                        if ((previousAnimation == Player.STATE_CLIMB) || previousAnimation == Player.STATE_FALL || previousAnimation == 14 || previousAnimation == 12) {
                            if (canMoveRight()) {
                                if (canSlideRight()) {
                                    action = 1;
                                }
                            } else if (canJumpRight()) {
                                action = 12;
                            }
                        }
                        if (tryPushRight()) {
                            action = 3;
                        }
                        break;
                    case KEY_STAR:
                        if (player.state == 0 && hasBomb) {
                            hasBomb = false;
                            blastColumn = player.getColumn();
                            blastRow = player.getRowFromY(0);
                            blastPending = true;
                        }
                        break;
                    // Key 0 locks input for the pause, and zeroing gameAction keeps the pause
                    // block in run() from resuming on this same press.
                    case KEY_NUM0:
                        pauseStartTime = System.currentTimeMillis();
                        inputLocked = true;
                        pauseActive = true;
                        super.gameAction = 0;
                        break;
                    case KEY_NUM1:
                        if (canSlideLeft() && canStay()) {
                            action = 13;
                            break;
                        }
                        if (canStay() && canClimbUp()) {
                            action = 5;
                        }
                        if (canStay() && canSlideLeft()) {
                            action = 2;
                            break;
                        }
                        if (((previousAnimation == Player.STATE_CLIMB) && canMoveLeft()) && canSlideLeft()) {
                            action = 2;
                            break;
                        }
                        if ((previousAnimation == Player.STATE_CLIMB) && tryPushLeft()) {
                            action = 4;
                        }
                        break;
                    case KEY_NUM3:
                        if (canSlideRight() && canStay()) {
                            action = 11;
                            break;
                        }
                        if (canStay() && canClimbUp()) {
                            action = 5;
                        }
                        if (canStay() && canSlideRight()) {
                            action = 1;
                            break;
                        }
                        if (((previousAnimation == Player.STATE_CLIMB) && canMoveRight()) && canSlideRight()) {
                            action = 1;
                            break;
                        }
                        if ((previousAnimation == Player.STATE_CLIMB) && tryPushRight()) {
                            action = 3;
                        }
                        break;
                    case KEY_NUM5:
                        if (jumps > 0 && canStay() && canClimbUp()) {
                            action = 7;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (player.velocityY == 0 && !canStay()) {
            player.animFrame = 0;
            player.velocityY = 8;
        }
        // Continues a diagonal move begun by action 11 or 13 the tick before: it walks on if there
        // is room and support, leaps if there is room but no support, and otherwise falls.
        if (previousAnimation == 11) {
            if (canSlideRight() && canMoveRight()) {
                action = 1;
            } else if (canSlideRight() && !canMoveRight()) {
                action = 12;
            } else {
                action = 9;
            }
        } else if (previousAnimation == 13) {
            if (canSlideLeft() && canMoveLeft()) {
                action = 2;
            } else if (canSlideLeft() && !canMoveLeft()) {
                action = 14;
            } else {
                action = 9;
            }
        }
        // With no action chosen and nothing underfoot the player falls, whatever key was held.
        if ((action == 0) && !canStay()) {
            action = 9;
        }
        player.handleAction(action);
        settlePiece();
        return 0;
    }

    /**
     * True when the row at y - 16 lies above the top row; otherwise false if that cell or the one
     * below it is taken.
     */
    private boolean canClimbUp() {
        int column = player.getColumn();
        int row = player.getRowFromY(-16);
        if (row >= Board.ROWS) {
            return true;
        }
        if (board.isBelowThreshold(column, row)) {
            return false;
        }
        if (board.isBelowThreshold(column, row - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Row -1 means the feet are on the bottom edge, which counts as floor; otherwise the cell
     * under the feet must be taken.
     */
    private boolean canStay() {
        int column = player.getColumn();
        int belowRow = player.getRowFromY(8);
        if (belowRow == -1) {
            return true;
        }
        return board.isBelowThreshold(column, belowRow);
    }

    /**
     * Column 11 is the rightmost board column; the move needs a taken cell under the feet in the
     * next column, and the bottom edge always counts.
     */
    private boolean canMoveRight() {
        int column = player.getColumn();
        int belowRow = player.getRowFromY(8);
        if (column == 11) {
            return false;
        }
        if (belowRow == -1) {
            return true;
        }
        return board.isBelowThreshold(column + 1, belowRow);
    }

    /**
     * Needs a player in state 0, standing or climbing, and room for the crate: the column two over
     * (at most 11) must not be settled at row - 1, and the next column must be empty at the
     * player's row; the push itself is done by board.moveRight, whose result is returned.
     */
    private boolean tryPushRight() {
        if (player.state != 0) {
            return false;
        }
        if (!canStay() && (player.getPreviousAnimation() != Player.STATE_CLIMB)) {
            return false;
        }
        int column = player.getColumn();
        int row = player.getRowFromY(-15);
        if (column >= 10) {
            return false;
        }
        if (board.isSettled(column + 2, row - 1)) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row)) {
            return false;
        }
        return board.moveRight(column + 1, row - 1);
    }

    /**
     * The next column must be empty in the three rows around the player's upper row (row - 1 to
     * row + 1).
     */
    private boolean canSlideRight() {
        int column = player.getColumn();
        int row = player.getRowFromY(-15);
        if (column == 11) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row + 1)) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row)) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row - 1)) {
            return false;
        }
        return true;
    }

    private boolean canSlideLeft() {
        int column = player.getColumn();
        int row = player.getRowFromY(-15);
        if (column == 0) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row + 1)) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row)) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Like canSlideRight, but also needs row - 2 empty.
     */
    private boolean canJumpRight() {
        int column = player.getColumn();
        int row = player.getRowFromY(-15);
        if (column == 11) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row + 1)) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row)) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row - 1)) {
            return false;
        }
        if (board.isBelowThreshold(column + 1, row - 2)) {
            return false;
        }
        return true;
    }

    private boolean canJumpLeft() {
        int column = player.getColumn();
        int row = player.getRowFromY(-15);
        if (column == 0) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row + 1)) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row)) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row - 1)) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row - 2)) {
            return false;
        }
        return true;
    }

    private boolean canMoveLeft() {
        int column = player.getColumn();
        int belowRow = player.getRowFromY(8);
        if (column == 0) {
            return false;
        }
        if (belowRow == -1) {
            return true;
        }
        return board.isBelowThreshold(column - 1, belowRow);
    }

    /**
     * Mirrors tryPushRight: column must be at least 2 so column - 2 exists.
     */
    private boolean tryPushLeft() {
        if (player.state != 0) {
            return false;
        }
        if (!canStay() && (player.getPreviousAnimation() != Player.STATE_CLIMB)) {
            return false;
        }
        int column = player.getColumn();
        int row = player.getRowFromY(-15);
        if (column <= 1) {
            return false;
        }
        if (board.isSettled(column - 2, row - 1)) {
            return false;
        }
        if (board.isBelowThreshold(column - 1, row)) {
            return false;
        }
        return board.moveLeft(column - 1, row - 1);
    }

    /**
     * While the player's animation group is climbing, a taken cell at the player's upper row is
     * exploded.
     */
    private void settlePiece() {
        if (player.getAnimationGroup() != Player.STATE_CLIMB) {
            return;
        }
        int column = player.getColumn();
        int row = player.getRowFromY(-15);
        if (board.isBelowThreshold(column, row)) {
            board.explodeTile(column, row);
        }
    }

    /**
     * Does nothing once every crane is active; otherwise restarts the next crane at 0 and adds it
     * to boardManager so it is drawn.
     */
    public void addCrane() {
        if (activeCranes != craneCount) {
            cranes[activeCranes].restart(0);
            boardManager.addObject(cranes[activeCranes]);
            activeCranes++;
        }
    }

    /**
     * Skips cells in state -1 or 3. If the cell falls onto a standing player in its column, it
     * becomes state 4 with frame 10 instead of moving, and the hat is spent or the player dies.
     * Otherwise it swaps with the cell below, the cell now in the lower row gets state 3 and
     * velocity -8, and the stack above follows by recursion.
     */
    public void slideDown(int col, int row) {
        if (board.cells[col][row].state == -1) {
            return;
        }
        if (board.cells[col][row].state == 3) {
            return;
        }
        board.cells[col][row].setVisible(true);
        if (board.cells[col][row].frame < Board.threshold && player.getColumn() == col && (player.getRowFromY(-16) == row || player.getRowFromY(-8) == row) && player.getAnimationGroup() != Player.STATE_FALL && canStay()) {
            board.cells[col][row].state = 4;
            board.cells[col][row].frame = 10;
            board.cells[col][row].moved = true;
            if (hasHat) {
                hasHat = false;
                playTone(300, 30);
                vibrate(100);
            } else {
                player.onDeath();
            }
            return;
        }
        Block temp = board.cells[col][row];
        board.cells[col][row] = board.cells[col][row - 1];
        board.cells[col][row - 1] = temp;
        board.cells[col][row - 1].state = 3;
        board.cells[col][row - 1].velocityY = -8;
        board.cells[col][row].moved = true;
        board.cells[col][row - 1].moved = true;
        if (row != Board.ROWS - 1 && board.cells[col][row + 1].state != -1) {
            slideDown(col, row + 1);
        }
    }

    /**
     * Refuses the drop when row 5 of the column is taken; otherwise places the crate in row 6 in
     * the falling state 7 for updateFallingCrates.
     */
    public boolean dropCrate(int col, int frame) {
        columnBlocked[col] = false;
        if (board.isBelowThreshold(col, 5)) {
            return false;
        }
        board.placeTile(col, 6, (byte) frame);
        board.cells[col][6].state = 7;
        board.cells[col][6].moved = true;
        playTone(240, 50);
        if (frame == 9) {
            gemDropped = true;
        }
        return true;
    }

    /**
     * Points scored after game over are ignored, so late matches cannot change the final score.
     */
    public void addScore(int amount) {
        if (!gameOver) {
            score += amount;
        }
    }

    /**
     * Rows run from the top down, and counter is each row's pixel y: the top row gets 3 and each
     * lower row 8 more, just as the x values are 4 + col * 8. A cell whose update returns true
     * makes its column slide down from that row.
     */
    public void updateBoard() {
        int counter = 3;
        for (int row = Board.ROWS - 1; row >= 0; row--) {
            if (board.cells[0][row].moved && board.cells[0][row].update(4, counter, player, 0, row)) {
                slideColumnDown(0, row);
            }
            if (board.cells[1][row].moved && board.cells[1][row].update(12, counter, player, 1, row)) {
                slideColumnDown(1, row);
            }
            if (board.cells[2][row].moved && board.cells[2][row].update(20, counter, player, 2, row)) {
                slideColumnDown(2, row);
            }
            if (board.cells[3][row].moved && board.cells[3][row].update(28, counter, player, 3, row)) {
                slideColumnDown(3, row);
            }
            if (board.cells[4][row].moved && board.cells[4][row].update(36, counter, player, 4, row)) {
                slideColumnDown(4, row);
            }
            if (board.cells[5][row].moved && board.cells[5][row].update(44, counter, player, 5, row)) {
                slideColumnDown(5, row);
            }
            if (board.cells[6][row].moved && board.cells[6][row].update(52, counter, player, 6, row)) {
                slideColumnDown(6, row);
            }
            if (board.cells[7][row].moved && board.cells[7][row].update(60, counter, player, 7, row)) {
                slideColumnDown(7, row);
            }
            if (board.cells[8][row].moved && board.cells[8][row].update(68, counter, player, 8, row)) {
                slideColumnDown(8, row);
            }
            if (board.cells[9][row].moved && board.cells[9][row].update(76, counter, player, 9, row)) {
                slideColumnDown(9, row);
            }
            if (board.cells[10][row].moved && board.cells[10][row].update(84, counter, player, 10, row)) {
                slideColumnDown(10, row);
            }
            if (board.cells[11][row].moved && board.cells[11][row].update(92, counter, player, 11, row)) {
                slideColumnDown(11, row);
            }
            counter += 8;
        }
        // The bomb hits the up to eight neighbours of the recorded cell, skipping any past columns
        // 0 to 11 or rows 0 to 6; the centre cell itself is left alone.
        if (blastPending) {
            if (blastColumn - 1 >= 0) {
                board.cells[blastColumn - 1][blastRow].explode();
                if (blastRow > 0) {
                    board.cells[blastColumn - 1][blastRow - 1].explode();
                }
                if (blastRow < 6) {
                    board.cells[blastColumn - 1][blastRow + 1].explode();
                }
            }
            if (blastColumn + 1 <= 11) {
                board.cells[blastColumn + 1][blastRow].explode();
                if (blastRow > 0) {
                    board.cells[blastColumn + 1][blastRow - 1].explode();
                }
                if (blastRow < 6) {
                    board.cells[blastColumn + 1][blastRow + 1].explode();
                }
            }
            if (blastRow > 0) {
                board.cells[blastColumn][blastRow - 1].explode();
            }
            if (blastRow < 6) {
                board.cells[blastColumn][blastRow + 1].explode();
            }
            blastPending = false;
        }
    }

    private void slideColumnDown(int col, int startRow) {
        int row = startRow;
        while (row < Board.ROWS) {
            slideDown(col, row);
            row++;
        }
    }

    /**
     * Flips visibility each tick, so the digits blink while rising one pixel per tick and end
     * hidden when the timer reaches 0; in two-digit mode the unused digit is parked at x -10.
     */
    private void blinkScore() {
        if (popupTimer > 0) {
            flashing = !flashing;
            popupTimer--;
            if (popupTimer == 0) {
                flashing = false;
            }
            popupDigit1.setVisible(flashing);
            popupDigit2.setVisible(flashing);
            popupDigit3.setVisible(flashing);
            popupY--;
            if (popupHundreds) {
                popupDigit1.setPosition(popupX, popupY);
                popupDigit2.setPosition(popupX + 8, popupY);
                popupDigit3.setPosition(popupX + 16, popupY);
            } else {
                popupDigit1.setPosition(-10, popupY);
                popupDigit2.setPosition(popupX, popupY);
                popupDigit3.setPosition(popupX + 8, popupY);
            }
        }
    }

    /**
     * Shows a 100-point popup at the player's pixel position; showScorePopup also adds the 100
     * points.
     */
    private void showPendingPopup() {
        if (popupRequested) {
            popupRequested = false;
            showScorePopup(100, player.x, player.y, false);
        }
    }
}
