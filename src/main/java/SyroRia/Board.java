/*
 * Keeps the 12 by 7 grid of Block sprites for the play field, all registered with a
 * GraphicObjectManager the board creates itself and painted through it in one call. Cells are
 * addressed as cells[column][row], with row 0 drawn lowest on screen. A cell whose state is -1 is
 * free: tiles are placed only into free cells, moves swap two Block objects between cells, and row
 * clears mark a whole row for removal. Every change sets the block's moved flag.
 */
package SyroRia;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;

class Board
{
    public Block[][] cells = new Block[COLUMNS][ROWS];
    public static final int ROWS = 7;
    public static final int COLUMNS = 12;
    private GraphicObjectManager manager;
    /**
     * Static, so it is shared by every board and reset by each new one.
     */
    public static int threshold;
    public int dropCount;
    public int moveCount;
    public boolean changed;

    public Board(GraphicObjectManager mgr)
    {
        // Character 5 uses a threshold of 4, every other character uses 5.
        threshold = SaveData.selectedCharacter != 5 ? 5 : 4;
        manager = new GraphicObjectManager();
        int c, r;
        // If any Block constructor or addObject throws, filling stops and the remaining cells stay
        // null.
        try
        {
            for (r = 0; r < ROWS; r++)
            {
                for (c = 0; c < COLUMNS; c++)
                {
                    cells[c][r] = new Block();
                    manager.addObject(cells[c][r]);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public void paint(ExtendedImage dest)
    {
        try
        {
            manager.paint(dest, 0, 0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns false without change when the cell is taken. Pixel positions come from the indices:
     * column 2, row 3 gives x = 2*8+4 = 20 and y = 51-3*8 = 27, so each higher row sits 8 pixels
     * further up.
     */
    public boolean placeTile(int column, int row, byte type)
    {
        if (cells[column][row].state == -1)
        {
            cells[column][row].spawn((byte)0, column * 8 + 4, 51 - row * 8, type);
            cells[column][row].moved = true;
            return true;
        }
        return false;
    }

    /**
     * Rows at or past ROWS report false, so callers can probe one row above the top. The column is
     * not range-checked.
     */
    public boolean isBelowThreshold(int column, int row)
    {
        if (row >= ROWS)
            return false;
        if (cells[column][row].state == -1)
            return false;
        return (cells[column][row].frame < threshold);
    }

    /**
     * Cleared rows get frame 10, so their tiles read as not settled.
     */
    public boolean isSettled(int column, int row)
    {
        if (row >= ROWS)
            return false;
        if (cells[column][row].state == -1)
            return false;
        return (cells[column][row].frame < 10);
    }

    /**
     * The caller must pass column >= 1. Only blocks in state 0 or 6 may move. A neighbour with
     * frame above 4 is freed before the swap. This move sets state 1 and velocityX 8, and
     * moveRight sets state 2 and -8.
     */
    public boolean moveLeft(int column, int row)
    {
        if (cells[column][row].state != 0 && cells[column][row].state != 6)
            return false;
        if (cells[column-1][row].frame > 4)
            cells[column-1][row].state = -1;
        Block tempCase = cells[column-1][row];
        cells[column-1][row] = cells[column][row];
        cells[column][row] = tempCase;
        cells[column-1][row].velocityX = 8;
        cells[column-1][row].velocityY = 0;
        cells[column-1][row].state = 1;
        cells[column-1][row].setVisible(true);
        cells[column-1][row].moved = true;
        cells[column][row].moved = true;
        return true;
    }

    /**
     * The caller must pass column <= COLUMNS - 2. Apart from direction, this follows the same
     * rules as moveLeft.
     */
    public boolean moveRight(int column, int row)
    {
        if (cells[column][row].state != 0 && cells[column][row].state != 6)
            return false;
        if (cells[column+1][row].frame > 4)
            cells[column+1][row].state = -1;
        Block tempCase = cells[column+1][row];
        cells[column+1][row] = cells[column][row];
        cells[column][row] = tempCase;
        cells[column+1][row].velocityX = -8;
        cells[column+1][row].velocityY = 0;
        cells[column+1][row].state = 2;
        cells[column+1][row].setVisible(true);
        cells[column+1][row].moved = true;
        cells[column][row].moved = true;
        return true;
    }

    /**
     * Columns are checked left to right. A non-zero state returns false at once. A frame of 9
     * hands the decision to row 1 without checking the later columns of row 0. A row with every
     * state 0 and no frame 9 is marked with frame 10 and state 4.
     */
    public boolean tryClearRow0()
    {
        for (int i = 0; i < COLUMNS; i++)
        {
            if (cells[i][0].state != 0)
                return false;
            if (cells[i][0].frame == 9)
                return tryClearRow1();
        }
        for (int i = 0; i < COLUMNS; i++)
        {
            cells[i][0].frame = 10;
            cells[i][0].state = 4;
            cells[i][0].moved = true;
        }
        return true;
    }

    /**
     * Row 1 is marked only when all twelve of its blocks are in state 0.
     */
    public boolean tryClearRow1()
    {
        for (int i = 0; i < COLUMNS; i++)
         if (cells[i][1].state != 0)
            return false;
        for (int i = 0; i < COLUMNS; i++)
        {
            cells[i][1].frame = 10;
            cells[i][1].state = 4;
            cells[i][1].moved = true;
        }
        return true;
    }

    public int getCellState(int column, int row)
    {
        return cells[column][row].state;
    }

    public void setCellState(int column, int row, byte value)
    {
        cells[column][row].state = value;
    }

    public void explodeTile(int column, int row)
    {
        cells[column][row].explode();
    }

    /**
     * Drops the grid and manager. The board must not be painted or queried afterwards.
     */
    public void release()
    {
        cells = null;
        manager = null;
    }
}
