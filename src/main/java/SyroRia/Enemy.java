/*
 * Drives one crane sprite along the top edge at y = -8. On respawn it claims a free column in
 * GameScreen.columnBlocked and rolls a kind. Each update moves it 2 pixels and returns the column
 * index at the one step where it is over that column. Once it leaves the screen it parks at speed
 * 0 until GameScreen.craneDelay reaches 0, then takes a new column, kind and side. Several
 * GameScreen statics are shared between cranes and read or set here.
 */
package SyroRia;

import com.siemens.mp.game.Sprite;

class Enemy extends Sprite
{
    byte posX;
    byte lanePosition;
    byte speed;
    byte state;
    byte delay;
    private byte kind;

    public void reset() { }

    /**
     * Inactive (state -1) and hidden until respawn or restart. The delay counts down update calls
     * before the crane starts.
     */
    public Enemy(byte delay) throws Exception
    {
        super(SpriteData.craneBin, 0, 16, 18, SpriteData.craneMask, 0, 11);
        setVisible(false);
        state = -1;
        this.delay = delay;
    }

    public void respawn()
    {
        state = 0;
        speed = 2;
        posX = -16;
        assignLaneAndKind();
        setVisible(true);
        setPosition(posX, -8);
        setFrame(0);
    }

    /**
     * Same as respawn, but any remaining start delay is cancelled.
     */
    public void restart(int seed)
    {
        respawn();
        delay = 0;
    }

    /**
     * Returns -1 while inactive, delayed or not over its lane. Lane 5 gives lanePosition 42. The
     * crane starts at -16 or 120 and moves 2 pixels per call, so it passes 42 exactly, and
     * (42-2+4)>>3 = 44>>3 = 5 is returned.
     */
    public int update()
    {
        if (state == -1)
            return -1;
        if (delay != 0)
        {
            delay--;
            return -1;
        }
        int column = -1;
        if (posX == lanePosition)
            column = (lanePosition - 2 + 4) >> 3;
        posX += speed;
        if (posX > 120 || posX < -16)
        {
            // Frees the single kind-4 slot so another crane can take it, once, as the crane parks.
            if (kind == 4 && speed != 0)
                GameScreen.explosiveOut = false;
            // Speed 0 parks the crane off screen until craneDelay reaches 0.
            speed = 0;
            if (GameScreen.craneDelay == 0)
            {
                assignLaneAndKind();
                chooseDirection();
                GameScreen.craneDelay = 10;
            }
        }
        // The frame follows kind, so markDropped's kind 10 changes the displayed frame on the next
        // update.
        setPosition(posX, -8);
        setFrame(kind);
        return column;
    }

    public int getKind()
    {
        return kind;
    }

    public void markDropped()
    {
        kind = 10;
    }

    /**
     * After game over the crane deactivates instead of re-entering.
     */
    public void chooseDirection()
    {
        if (GameScreen.gameOver)
        {
            state = -1;
            return;
        }
        if (Math.abs(SyroRia_2.random.nextInt()) % 2 == 0)
        {
            posX = -16;
            speed = 2;
        }
        else
        {
            posX = 120;
            speed = -2;
        }
    }

    /**
     * At least one column must be unblocked, or the search never ends. The chosen column stays
     * marked blocked here.
     */
    public boolean assignLaneAndKind()
    {
        int lane = Math.abs(SyroRia_2.random.nextInt() % Board.COLUMNS);
        // search for the next free column, wrapping around
        while (GameScreen.columnBlocked[lane])
        {
            lane++;
            if (lane == Board.COLUMNS)
                lane = 0;
        }
        GameScreen.columnBlocked[lane] = true;
        // The crane's x when over lane L is L*8+2, always even, which matches its 2-pixel steps.
        lanePosition = (byte)(lane * 8 + 4 - 2);
        // One roll in eight draws a special kind. Otherwise kind is 0 to 3. Kind 9 comes first
        // when GameScreen.gemDue is set, gemDropped is clear and difficulty is below 5. Otherwise
        // a roll of 0..31 decides: below 8 gives 4, or 2 while one is out; 8..17 gives 5, or 0
        // when hasHat; 18..27 gives 7, or 1 when jumps equals maxJumps; 28..31 gives 8.
        if ((SyroRia_2.random.nextInt() & 7) == 0)
        {
            int roll = Math.abs(SyroRia_2.random.nextInt() & 31);
            if (GameScreen.gemDue && !GameScreen.gemDropped && SaveData.difficulty < 5)
            {
                kind = 9;
                GameScreen.vibrate(45);
                GameScreen.playTone(290, 40);
            }
            else if (roll < 8)
            {
                if (!GameScreen.explosiveOut)
                {
                    kind = 4;
                    GameScreen.explosiveOut = true;
                }
                else
                {
                    kind = 2;
                }
            }
            else if (roll < 18)
            {
                if (!GameScreen.hasHat)
                    kind = 5;
                else
                    kind = 0;
            }
            else if (roll < 28)
            {
                if (GameScreen.jumps != Player.maxJumps)
                    kind = 7;
                else
                    kind = 1;
            }
            else
            {
                kind = 8;
            }
        }
        else
        {
            kind = (byte)Math.abs(SyroRia_2.random.nextInt() & 3);
        }
        return true;
    }
}
