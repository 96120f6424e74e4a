/*
 * Drives one 8-by-8 crate sprite that can be a plain block, one of five pickups or a timed
 * explosive, with its sprite frame choosing the behaviour. spawn places and reveals it. update is
 * then called once per tick with a background anchor, the player and a grid cell. It shrinks the
 * offsets held in velocityX and velocityY toward zero, runs the blink, pickup or countdown logic,
 * and positions the sprite at anchor plus offset. Effects reach the game through static fields and
 * calls on GameScreen, SaveData and Player, and state -1 marks the block as free.
 */
package SyroRia;

import com.siemens.mp.game.Sprite;

class Block extends Sprite{

                // Game State Constants
                //---------------------
    private static final byte groundY       = 48;

                // Instance Variables
                //-------------------

            public byte velocityX;
            public byte velocityY;

            /**
             * Sprite frame and behaviour selector: 4 is the timed explosive, 5 to 9 are pickups,
             * and 10 upward is the explosion, which frees the block on reaching 14.
             */
            public byte frame;
            /**
             * -1 is free. update sets 0 when the block settles at groundY, 6 when it settles
             * elsewhere, and 7 on the tick after 6. explode sets 4.
             */
            public byte state;

            /**
             * Toggled each tick while a grounded pickup blinks, and fed straight into setVisible.
             */
            public boolean blinkOn;
            /**
             * Ticks left, reset to 50 by spawn; a grounded pickup vanishes and the explosive
             * detonates once it drops below zero, 51 grounded ticks later.
             */
            public byte timer;

            /**
             * Reset at the start of each update and set whenever the block slides, animates, or is
             * an active pickup or explosive.
             */
            public boolean moved;

            public Block() throws Exception
            {
        // Frames are 8 by 8 pixels, cut from the crate sheet together with its mask.
        super (SpriteData.cratesBin, 0, 8, 8, SpriteData.cratesMask, 0, 15);
            
        // Starts hidden and free, so update returns at once until spawn is called.
        setVisible (false);
                state = -1;
            }

            /**
             * category becomes the state and which becomes the frame. velocityX keeps whatever
             * value it had, while velocityY is zeroed and the timer restarts at 50.
             */
            public void spawn(byte category, int x, int y, byte which)
            {

            state = category;
                frame = which;
                
        velocityY = 0;
                timer = 50;

                //collision rect, larger for the timed explosive
        if (frame == 4 && SaveData.selectedCharacter != 5)
            setCollisionRectangle(-7, -7, 15, 15);
        else
            setCollisionRectangle(0, 0, 8, 8);

                // The sprite sits at the raw x and y until the next update repositions it from the
                // anchor plus offsets.
                setVisible(true);
                setPosition(x, y);
                setFrame(frame);
            }

            /**
             * Returns true only when the block frees itself at the end of an explosion or when a
             * pickup times out; a player pickup also frees it but returns false. column and row
             * are used only to record the blast cell.
             */
            public boolean update(int backgroundX, int backgroundY, Player player,
                    int column, int row)
            {

                moved = false;

        // A free block is neither moved nor repositioned.
        if (state == -1) return false;

                //shift to ground or fall
        if (state != 6)
        {
            // The horizontal offset moves Player.currentSpeed toward zero each tick. For example,
            // velocityX -4 with speed 2 goes -4, -2, 0, and reaching 0 with no vertical offset
            // sets state 6.
            if (velocityX < 0)
            {
                moved = true;
                velocityX += Player.currentSpeed;

                if (velocityX == 0 && velocityY == 0) state = 6;
            }
                    else if (velocityX > 0)
                    {
                moved = true;
                velocityX -= Player.currentSpeed;

                if (velocityX == 0 && velocityY == 0) state = 6;
            }

            // An upward (negative) offset closes by 2 per tick unless the block is exploding. For
            // example, -6 becomes -4, -2, 0, and at 0 the block is grounded when backgroundY
            // equals groundY, otherwise state 6.
            if (velocityY < 0 && state != 4)
            {
                moved = true;
                velocityY += 2;

                if (velocityY == 0)
                {
                    if (backgroundY != groundY)
                        state = 6;
                    else state = 0;
                }
            }
        }
        else state = 7;

                //current animations
                if (frame >= 10)
                {

                    // Explosion frames advance one per tick: explode sets 10 without drawing it,
                    // so 11, 12 and 13 are shown, and 14 frees the block.
                    moved = true;

                    //next explosion frame
                    frame ++;

            //final animation
            if (frame == 14)
            {
                state = -1;
                setVisible(false);
                return true;
            }

            setFrame (frame);
            
        }
                else if (frame == 5)  //hat bonus
        {
            // A pickup only blinks and counts down once grounded (state 0); while still sliding or
            // falling it stays solid but can already be collected.
            if (state != 0)
            {
            }
            else
            {
                //blink
                blinkOn = !blinkOn;
                setVisible(blinkOn);
                timer --;

                // With timer starting at 50, the pickup disappears on the 51st grounded tick; it
                // is still positioned before returning.
                if (timer < 0)
                {
                    state = -1;
                    setVisible(false);
                    moved = false;
                    setPosition(backgroundX + velocityX, backgroundY + velocityY);
                    return true;
                }
            }

            moved = true;

            //check for collision with player
            if (isCollidingWith(player))
            {
                state = -1;
                setVisible(false);
                // Collecting only raises a flag on GameScreen; the block is freed, but update
                // still returns false.
                GameScreen.hasHat = true;
                GameScreen.vibrate(20);
                GameScreen.playTone(240, 20);
            }
        }
        else if (frame == 7)   //jumps bonus
        {
            if (state != 0)
            {
            }
            else
            {
                 //blink
                blinkOn = !blinkOn;
                setVisible(blinkOn);
                timer --;

                if (timer < 0)
                {
                    state = -1;
                    setVisible(false);
                    moved = false;
                    setPosition(backgroundX + velocityX, backgroundY + velocityY);
                    return true;
                }
            }

            moved = true;

            //check for collision with player
            if (isCollidingWith(player))
            {
                state = -1;
                setVisible(false);
                // The bonus is capped at Player.maxJumps. For example, with the bonus at maxJumps
                // - 1, adding 3 gives maxJumps.
                GameScreen.jumps += 3;

                if (GameScreen.jumps > Player.maxJumps)
                    GameScreen.jumps = Player.maxJumps;

                GameScreen.vibrate(20);
                GameScreen.playTone(240, 20);
            }
        }
        else if (frame == 8)   //extra life
        {
            if (state != 0)
            {
            }
            else
            {
                //blink
                blinkOn = !blinkOn;
                setVisible(blinkOn);
                timer --;

                if (timer < 0)
                {
                    state = -1;
                    setVisible(false);
                    moved = false;
                    setPosition(backgroundX + velocityX, backgroundY + velocityY);
                    return true;
                }
            }

            moved = true;

            //check for collision with player
            if (isCollidingWith(player))
            {
                state = -1;
                setVisible(false);
                // The extra life goes directly onto the player passed in.
                player.lives++;
                GameScreen.vibrate(20);
                GameScreen.playTone(240, 20);
            }
        }
        else if (frame == 6)   //+100 bonus
        {
            if (state != 0)
            {
            }
            else
            {
                //blink
                blinkOn = !blinkOn;
                setVisible(blinkOn);
                timer --;

                if (timer < 0)
                {
                    state = -1;
                    setVisible(false);
                    moved = false;
                    setPosition(backgroundX + velocityX, backgroundY + velocityY);
                    return true;
                }
            }

            moved = true;

            //check for collision with player
            if (isCollidingWith(player))
            {
                state = -1;
                setVisible(false);
                // Only GameScreen.popupRequested is raised here; no score is changed in this
                // class.
                GameScreen.popupRequested = true;
                GameScreen.vibrate(20);
                GameScreen.playTone(240, 20);
            }
        }
        else if (frame == 9)   //level up
        {
            if (state != 0)
            {
            }
            else
            {
                //blink
                blinkOn = !blinkOn;
                setVisible(blinkOn);
                timer --;

                if (timer < 0)
                {
                    state = -1;
                    setVisible(false);
                    moved = false;
                    setPosition(backgroundX + velocityX, backgroundY + velocityY);
                    return true;
                }
            }

            moved = true;

            //check for collision with player
            if (isCollidingWith(player))
            {
                state = -1;
                setVisible(false);
                // Difficulty is raised in SaveData itself, which also lets one more avatar past
                // the lock check in MenuScreen.loadAvatars.
                SaveData.difficulty ++;
                GameScreen.vibrate(20);
                GameScreen.playTone(240, 20);
                GameScreen.levelUp = true;
            }
        }
        else if (frame == 4)   //timed explosive
        {
            // The explosive is always flagged as moved, but counts down only when grounded.
            moved = true;
            //blink and check for collision
            if (state != 0)
            {
            }
            else
            {
                //blink
                switch (timer)
                {
                    // On these ticks the sprite is hidden, and the gaps between them shrink from 9
                    // to 2, so the blinking speeds up. Vibration and pitch rise as the timer
                    // falls: timer 40 gives vibrate(10) and tone 210, timer 1 gives vibrate(49)
                    // and tone 249.
                    case 49:
                    case 40:
                    case 32:
                    case 25:
                    case 19:
                    case 14:
                    case 10:
                    case 7:
                    case 5:
                    case 3:
                    case 1:
                    {
                        GameScreen.vibrate(50 - timer);
                        GameScreen.playTone(200 + (50 - timer), 5);
                        setVisible(false);
                    }
                    break;

                    default:
                    setVisible(true);
                }

                timer --;

        //countdown over: explode and hit the player if in range
                if (timer < 0)
                {
                    // Detonation records the blast cell for GameScreen, switches to the explosion
                    // frames, and widens the hit area to 15 by 15 around the block before testing
                    // the player.
                    GameScreen.explosiveOut = false;
                    GameScreen.blastColumn = column;
                    GameScreen.blastRow = row;
                    GameScreen.blastPending = true;
                    frame = 10;
                    GameScreen.vibrate(100);
                    GameScreen.playTone(180, 80);
                    setCollisionRectangle(-7, -7, 15, 15);
                    if (isCollidingWith(player))
                        player.onDeath();
            }
                else if (isCollidingWith(player) &&
                        Player.characterType == 5)
                {
                    // Character type 5 collects a live explosive instead of being hurt, taking it
                    // as GameScreen.hasBomb.
                    GameScreen.explosiveOut = false;
                    GameScreen.hasBomb = true;
                    GameScreen.vibrate(20);
                    GameScreen.playTone(240, 20);
                    state = -1;
                    setVisible(false);
                }
            }
                }

        // Every path that reaches here places the sprite at the anchor plus the current offsets.
        setPosition(backgroundX + velocityX, backgroundY + velocityY);
                return false;
            }

    /**
     * Free or already exploding blocks are ignored. Otherwise the block starts its explosion
     * frames, and state 4 stops its vertical motion.
     */
    public void explode()
    {
        if (state != 4 && state != -1)
        {
            // Frame 10 itself is never drawn; the next update advances to 11.
            state = 4;
            frame = 10;
            moved = true;
        }
    }
}
