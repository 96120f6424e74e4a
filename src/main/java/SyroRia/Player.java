/*
 * Moves the player sprite on a grid of 8-pixel cells. handleAction is accepted only while standing
 * in state 0; it loads a velocity of one or two cells and picks an animation state. Each update
 * call then uses up that velocity a few pixels per tick, taken from per-character tables, until
 * both axes reach zero and the state drops back to 0. Each state indexes a pair in
 * stateFrameRanges that bounds its looping sprite frames. onDeath locks the player in states 15
 * and 16 and starts a cooldown that update counts down until the lock is released.
 */
package SyroRia;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Sprite;

class Player extends Sprite {

    /**
     * Left and right variants come in pairs, climb 5/6 and fall 9/10, and getAnimationGroup and
     * getPreviousAnimation fold each pair to its lower number.
     */
    public static final byte STATE_CLIMB = 5;
    public static final byte STATE_FALL = 9;
    public static final byte STATE_FALL_LEFT = 10;
    public static final byte STATE_CLIMB_LEFT = 6;
    /**
     * This is the end of state 15's range 20..22; showing it makes update switch to state 16,
     * frames 23..26.
     */
    public static final byte LAST_DEATH_FRAME = 22;
    
    /**
     * Pixel position held as bytes, so it stays within -128..127; update and onDeath change it and
     * pass it to setPosition.
     */
    public byte x;
    public byte y;
    /**
     * Static, so shared by every Player; spawn copies these from the rows for
     * SaveData.selectedCharacter.
     */
    public static byte characterType;
    public static byte maxJumps;
    /**
     * Counts the ticks since the current state began; update uses it to index the step and speed
     * rows and keeps it at 0 while standing.
     */
    public byte animFrame;
    public static byte currentSpeed;
    /**
     * spawn sets 2, so the third counted hit in onDeath takes it to -1 and ends the game.
     */
    public byte lives;
    /**
     * Set to 50 by each onDeath call and lowered once per update; a hit landing while it is above
     * 0 costs no life.
     */
    public byte cooldown;
    
    /**
     * One row per character, and every row sums to 8, one cell: {2, 1, 2, 1, 2} covers 8 pixels in
     * five ticks.
     */
    private static final byte[][] stepTable = {
        {2, 2, 2, 2}, 
        {2, 1, 2, 1, 2}, 
        {3, 2, 3}, 
        {3, 2, 3}, 
        {3, 2, 3}, 
        {3, 2, 3}
    };
    
    /**
     * Every row also sums to 8, so a velocityX of 8 reaches exactly 0, e.g. with {3, 2, 3} it goes
     * 8, 5, 3, 0.
     */
    private static final byte[][] speedTable = {
        {2, 2, 2, 2}, 
        {3, 2, 3}, 
        {3, 2, 3}, 
        {3, 2, 3}, 
        {3, 2, 3}, 
        {3, 2, 3}
    };
    
    /**
     * Pairs of first and last sprite frame, read at state * 2 and state * 2 + 1. State 0 holds
     * frame 0, and state 17's 0..5 matches what the idle animation plays when it sets frameEnd to
     * 5.
     */
    private static final byte[] stateFrameRanges = {
        0, 0, 
        6, 8, 
        9, 11, 
        12, 14, 
        15, 17, 
        18, 18, 
        19, 19, 
        18, 18, 
        19, 19, 
        18, 18, 
        19, 19, 
        18, 18, 
        18, 18, 
        19, 19, 
        19, 19, 
        20, 22, 
        23, 26, 
        0, 5
    };
    
    private static final byte[] jumpLimits = {3, 4, 1, 2, 3, 5};
    /**
     * Frame bounds of the current state, set by setState and resetState; while standing,
     * updateAnimation also moves frameEnd to start or end the idle animation.
     */
    byte frameStart;
    byte frameEnd;
    byte velocityX;
    byte velocityY;
    private boolean facingRight;
    /**
     * When it is 1, the next updateAnimation skips its frame step once and drops it to 0.
     */
    private byte recoilTicks;
    private byte speed;
    private byte frame;
    private byte step;
    public byte state;
    private byte previousState;
    private static byte[] steps;
    private static byte[] speeds;
    /**
     * True only during a two-row jump; setState and resetState both clear it.
     */
    private boolean superJump = false;
    private GraphicObjectManager objectManager;

    public Player() throws Exception {
        // Frames are 8x16 pixels, and the 27 frames cover indices 0..26, the highest frame in
        // stateFrameRanges.
        super(SpriteData.charBin, 0, 8, 16, SpriteData.charMask, 0, 27);
        this.setVisible(false);
        this.setCollisionRectangle(0, 0, 8, 16);
        // The manager holds only this sprite, so paint draws just the player onto the given
        // buffer.
        this.objectManager = new GraphicObjectManager();
        
        try {
            this.objectManager.addObject(this);
        } catch (Exception e) {
        }
    }

    public void paint(ExtendedImage screenBuffer) {
        try {
            this.objectManager.paint(screenBuffer, 0, 0);
        } catch (Exception e) {
        }
    }

    public void spawn(int spawnX, int spawnY) {
        Player.characterType = (byte)SaveData.selectedCharacter;
        // update reads steps for the vertical step and speeds for the horizontal speed.
        Player.steps = Player.stepTable[Player.characterType];
        Player.speeds = Player.speedTable[Player.characterType];
        Player.maxJumps = Player.jumpLimits[Player.characterType];
        this.facingRight = true;
        this.recoilTicks = 0;
        this.x = (byte)spawnX;
        this.y = (byte)spawnY;
        // A value of -1 keeps setState(0) from being rejected as the same state or by the death
        // lock, which would otherwise hold after a game ending in state 15 or 16.
        this.state = -1;
        this.velocityX = 0;
        this.velocityY = 0;
        this.animFrame = 0;
        this.cooldown = 0;
        this.lives = 2;
        this.setVisible(true);
        this.setState(0);
        this.setPosition(this.x, this.y);
        this.setFrame(this.frame);
    }

    /**
     * Runs one tick: advances the frame, picks this tick's step and speed from the rows, counts
     * down the cooldown, then moves toward the velocity target. It always returns true.
     */
    public boolean update() {
        this.updateAnimation();
        
        // Past the row's end the index throws and step becomes 0. Doubling during a super jump
        // makes {3, 2, 3} cover 6 + 4 + 6 = 16, the two-row move.
        try {
            this.step = Player.steps[this.animFrame];
            if (this.superJump) {
                this.step *= 2;
            }
        } catch (Exception e) {
            this.step = 0;
        }
        
        try {
            if (this.velocityY != 0) {
                // A vertical or diagonal move uses the step on both axes, so both axes reach zero
                // on the same tick; if speeds throws, currentSpeed keeps its last value.
                this.speed = this.step;
            } else {
                this.speed = Player.speeds[this.animFrame];
            }
            Player.currentSpeed = this.speed;
        } catch (Exception e) {
            this.speed = 0;
        }
        
        if (this.state != 0) {
            this.animFrame++;
        } else {
            this.animFrame = 0;
        }
        
        if (this.cooldown > 0) {
            this.cooldown--;
            // At cooldown 20 the player leaves the death state through resetState, which bypasses
            // setState's lock on states 15 and up. Once lives reach -1 it stays; a player who left
            // it before a hit that only extended the cooldown keeps his move.
            if (this.cooldown == 20 && this.lives != -1 && this.state >= 15) {
                this.resetState();
            }

        }
        
        // updateAnimation ran first, so this catches the tick that shows frame 22; setState
        // accepts 16 despite the lock, and state 16 then loops frames 23..26 until the cooldown
        // releases it.
        if (this.frame == LAST_DEATH_FRAME) {
            this.setState(16);
        }
        
        // Each axis moves by this tick's amount and lowers the remaining velocity by the same
        // amount, so the velocity reaches zero as the row runs out.
        if (this.velocityX < 0) {
            this.velocityX += this.speed;
            this.x -= this.speed;
        } else if (this.velocityX > 0) {
            this.velocityX -= this.speed;
            this.x += this.speed;
        }
        
        if (this.velocityY < 0) {
            this.velocityY += this.step;
            this.y -= this.step;
        } else if (velocityY > 0) {
            velocityY -= step;
            y += step;
        } else if(y % 8 != 3) {
        	// align to the row grid
        	y -= 8;
        	// From y = 13 the line above gives 5, and this one gives 5 + (3 - 5) = 3, a value of 3
        	// mod 8.
        	y += (3 - (y % 8));
        }
        
        // During death setState refuses this, so the death animation keeps playing while the
        // player is still.
        if (this.velocityX == 0 && this.velocityY == 0) {
            this.setState(0);
        }
        
        this.setPosition(this.x, this.y);
        return true;
    }

    /**
     * Starts a move from standing and returns false if a move or death is under way; any other
     * action, known or not, returns true. Actions 1, 3, 11 and 12 face right, 2, 4, 13 and 14 face
     * left, and vertical-only moves keep the current facing.
     */
    public boolean handleAction(int action) {
        if (this.state != 0) {
            return false;
        }
      
        // Reset the movement steps before applying the action
        this.speed = 2;
        this.step = 2;
        
        switch (action) {
            case 1: // move right
            case 3:
                this.velocityX = 8;
                this.setState(action);
                this.facingRight = true;
                break;
            case 2: // move left
            case 4:
                this.velocityX = -8;
                this.setState(action);
                this.facingRight = false;
                break;
            case 5: // move up
                this.velocityY = -8;
                int climbAnim;
                if (this.facingRight) {
                    climbAnim = STATE_CLIMB;
                } else {
                    climbAnim = STATE_CLIMB_LEFT;
                }
                
                this.setState(climbAnim);
                break;
            case 7: // move up two rows
            	// Each two-row jump spends one of GameScreen.jumps; update replaces the step of 4
            	// with its doubled row value before moving.
            	GameScreen.jumps--;
                this.velocityY = -16;
                this.step = 4;
                int superJumpAnim;
                if (this.facingRight) {
                    superJumpAnim = STATE_CLIMB;
                } else {
                    superJumpAnim = STATE_CLIMB_LEFT;
                }
                
                this.setState(superJumpAnim);
                // This has to come after setState, which clears superJump.
                this.superJump = true;
                break;
            case 9: // move down
                this.velocityY = 8;
                int fallAnim;
                if (this.facingRight) {
                    fallAnim = STATE_FALL;
                } else {
                    fallAnim = STATE_FALL_LEFT;
                }
                
                this.setState(fallAnim);
                break;
            case 11: // up and right
                this.velocityY = -8;
                this.velocityX = 8;
                this.setState(action);
                this.facingRight = true;
                break;
            case 12: // down and right
                this.velocityY = 8;
                this.velocityX = 8;
                this.setState(action);
                this.facingRight = true;
                break;
            case 13: // up and left
                this.velocityY = -8;
                this.velocityX = -8;
                this.setState(action);
                this.facingRight = false;
                break;
            case 14: // down and left
                this.velocityY = 8;
                this.velocityX = -8;
                this.setState(action);
                this.facingRight = false;
                break;
            case 0: // stand
                if (this.setState(action)) {
                    this.recoilTicks = 1;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Loops frameStart..frameEnd for a moving state. Standing shows frame 0, and on each tick a
     * random value divisible by 7 sets frameEnd to 5. That plays frames 0..5 once, then frame and
     * frameEnd return to 0.
     */
    private void updateAnimation() {
        if (this.recoilTicks == 1) {
            this.recoilTicks--;
            return;	
        }
        
        // Advance the current animation frame
        if (this.frameStart != this.frameEnd) {
            if (this.frame >= this.frameEnd) {
                if (this.state == 0) {
                    this.frame = 0;
                    this.frameEnd = 0;
                } else {
                    this.frame = this.frameStart;
                }
            } else {
                this.frame++;
            }
        } else if (this.state == 0) {
            // Variate the current stand animation
            if (this.frameEnd == 0) {
                if (Math.abs(SyroRia_2.random.nextInt()) % 7 == 0) {
                    this.frameEnd = 5;
                }
            } else {
                this.frameEnd = 0;
            }
        }
        
        this.setFrame(this.frame);
    }

    /**
     * Refuses any change out of states 15 and up except to 16, and refuses the current state.
     * Otherwise it records previousState and restarts animFrame and the frame range.
     */
    private boolean setState(int newState) {
        if (this.state >= 15 && newState != 16) {
            return false;
        }
        
        if (this.state == newState) {
            return false;
        }
        
        this.previousState = this.state;
        this.state = (byte)newState;
        this.animFrame = 0;
        this.superJump = false;
        this.frame = this.getStartFrame();
        this.frameStart = this.frame;
        this.frameEnd = this.getEndFrame();
        
        return true;
    }

    /**
     * Same reset to state 0 as setState, but without its checks, so it can leave the death states;
     * previousState is left unchanged.
     */
    private void resetState() {
        this.state = 0;
        this.animFrame = 0;
        this.superJump = false;
        this.frame = this.getStartFrame();
        this.frameStart = this.frame;
        this.frameEnd = this.getEndFrame();
    }

    /**
     * Returns the previous state with left and right pairs folded, e.g. 6 gives 5 and 10 gives 9.
     */
    public int getPreviousAnimation() {
        if (this.previousState == STATE_CLIMB || this.previousState == STATE_CLIMB_LEFT) {
            return STATE_CLIMB;  
        } else if (this.previousState == STATE_FALL || this.previousState == STATE_FALL_LEFT) {
            return STATE_FALL;   
        } else {
            return this.previousState;
        }
    }

    public int getAnimationGroup() {
        if (this.state == STATE_CLIMB|| this.state == STATE_CLIMB_LEFT) {
            return STATE_CLIMB; 
        } else if (this.state == STATE_FALL || this.state == STATE_FALL_LEFT) {
            return STATE_FALL;
        } else {
            return this.state;
        }
    }

    private byte getStartFrame() {
        return Player.stateFrameRanges[this.state * 2];
    }

    private byte getEndFrame() {
        return Player.stateFrameRanges[this.state * 2 + 1];
    }

    public int getColumn() {
        // For x = 12 this is (12 - 4) >> 3 = 1.
        return x - 4 >> 3;
    }

    public int getRowFromY(int customY) {
        // Subtraction binds before >>, so this is (59 - (y + customY + 16)) >> 3, and a smaller y
        // gives a larger row: y = 3 and customY = 0 give 40 >> 3 = 5.
        return 59 - ((y + customY) + 16) >> 3;
    }

    /**
     * A hit counts only when cooldown is 0: it enters state 15, adds the rest of the velocity at
     * once, plays a tone and vibration and takes a life. Every call sets cooldown to 50. It
     * returns true only on the hit that takes lives to -1.
     */
    public boolean onDeath() {
        if (this.cooldown == 0) {
            this.setState(15);
            
            this.x += this.velocityX;
            this.velocityX = 0;
            this.y += this.velocityY;
            this.velocityY  = 0;
            this.animFrame = 0;
            this.superJump = false;
            GameScreen.playTone(250, 50);
            GameScreen.vibrate(500);
            
            if (--this.lives == -1) {
                GameScreen.gameOver = true;
                GameScreen.gameOverDelay = 20;
                
                return true;
            }
        }
        
        this.cooldown = 50;
        return false;
    }
    
    public void dispose() {
    	// After this, paint throws inside its try and draws nothing.
    	this.objectManager = null;
    }
}
