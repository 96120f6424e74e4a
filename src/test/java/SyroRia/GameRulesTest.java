/*
 * Exercises game rules directly on a GameScreen built beside the running MIDlet: crate matches and
 * their score, a blinking bonus, a cleared bottom row, crates falling on the player, and a hit
 * during a move. The before method brings the MIDlet to its main menu, so SyroRia_2.instance and
 * its Display exist, and then loads the resources each GameScreen needs. Tests reach private
 * members by reflection and set cells through the board. GameScreen.score, hasHat and gameOver,
 * and SaveData.selectedCharacter, are static, so a value one test leaves behind is still there for
 * the next test in this JVM.
 */
package SyroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** The rules of a game, on a GameScreen of its own beside the MIDlet waiting at its menu. */
public class GameRulesTest {
    private ResourceLoader resources;

    @Before
    public void phone() throws Exception {
        // Returns only once a main menu is current, and Phone.current needs SyroRia_2.instance for
        // that, so newGame below can rely on the instance being set.
        Phone.mainMenu();
        resources = new ResourceLoader();
        resources.load("res-head.bin", "res.bin");
    }

    private GameScreen newGame() {
        return new GameScreen(new SaveData(), resources, SyroRia_2.instance, Display.getDisplay(SyroRia_2.instance));
    }

    /**
     * Puts a crate of that kind in a cell through the board, in the column and row order that the
     * cells[column][row] checks use.
     */
    private static void crate(GameScreen game, int column, int row, int kind) {
        game.board.placeTile(column, row, (byte) kind);
    }

    @Test
    public void threeOrMoreAlikeExplodeAndScoreFromThePointsTable() throws Exception {
        GameScreen game = newGame();
        // checkMatches is private, so it is called by reflection with the column and row of the
        // crate just placed.
        Method checkMatches = GameScreen.class.getDeclaredMethod("checkMatches", int.class, int.class);
        checkMatches.setAccessible(true);

        crate(game, 0, 0, 1);
        crate(game, 1, 0, 1);
        checkMatches.invoke(game, 1, 0);
        assertEquals("two alike do not score", 0, GameScreen.score);

        crate(game, 2, 0, 1);
        checkMatches.invoke(game, 2, 0);
        // Three alike in a row score 10, and each of the three cells gets frame 10, which the test
        // takes as exploding.
        assertEquals(10, GameScreen.score);
        for (int column = 0; column < 3; column++) {
            assertEquals("explodes", 10, game.board.cells[column][0].frame);
        }

        for (int column = 5; column < 9; column++) {
            crate(game, column, 0, 2);
        }
        // Columns 5 to 8 hold a row of four of kind 2, and column 8 rises to rows 1 and 2, so the
        // check at (8, 0) finds a row of four and a column of three sharing one crate; the total
        // is expected to grow from 10 to 70, that is, 60 points.
        crate(game, 8, 1, 2);
        crate(game, 8, 2, 2);
        checkMatches.invoke(game, 8, 0);
        assertEquals("a row of four and a column of three: table entry 4 + 3 - 3", 10 + 60, GameScreen.score);

        for (int row = 0; row < 3; row++) {
            crate(game, 10, row, 3);
        }
        // Checked from its bottom cell, the vertical three in column 10 must explode in all three
        // rows.
        checkMatches.invoke(game, 10, 0);
        for (int row = 0; row < 3; row++) {
            assertEquals("a column from the bottom row explodes whole", 10, game.board.cells[10][row].frame);
        }
    }

    @Test
    public void aRestingBonusHoldsItsCellWhileItBlinksAndThenExpires() {
        GameScreen game = newGame();
        game.player.spawn(4, 43); // column 0, away from the bonus
        crate(game, 6, 0, 9); // the level gem
        Block gem = game.board.cells[6][0];
        boolean expired = false;
        // Calls update once a tick for up to 51 ticks; update returns true once the bonus has
        // expired, and that ends the loop.
        for (int tick = 0; tick < 51 && !expired; tick++) {
            expired = gem.update(52, 51, game.player, 6, 0);
            // While blinking hides the gem, placeTile must still refuse its cell by returning
            // false.
            if (!expired && !gem.getVisible()) {
                assertFalse("a crate is not put on the hidden bonus", game.board.placeTile(6, 0, (byte) 1));
            }
        }
        assertTrue("the level gem expires like the other bonuses", expired);
    }

    @Test
    public void aFullBottomRowClearsScoresAndAddsACrane() throws Exception {
        // The anonymous subclass fills the bottom row with kinds 0, 1 and 2 repeating, so no three
        // neighbours are alike and the row cannot clear as a match; spawnPlayer puts the player at
        // column 11.
        GameScreen game = new GameScreen(new SaveData(), resources, SyroRia_2.instance, Display.getDisplay(SyroRia_2.instance)) {
            public void fillBoard() {
                for (int column = 0; column < 12; column++) {
                    crate(this, column, 0, column % 3);
                }
            }

            public boolean spawnPlayer() {
                player.spawn(92, 35); // column 11, on the row
                return true;
            }
        };
        // Runs the game's loop on its own thread for 1.3 seconds, then sets gameAction to -12, the
        // key code GameTest also presses to end a game, and waits up to five seconds for the loop
        // to return.
        Thread loop = new Thread(game);
        loop.start();
        Thread.sleep(1300);
        game.gameAction = -12;
        loop.join(5000);

        Field active = GameScreen.class.getDeclaredField("activeCranes");
        active.setAccessible(true);
        // activeCranes is private; after the clear the test expects 2 cranes and each bottom cell
        // at frame 10 or more, or at state -1.
        assertEquals(2, active.getInt(game));
        assertTrue(GameScreen.score >= 10);
        for (int column = 0; column < 12; column++) {
            assertTrue("cleared", game.board.cells[column][0].frame >= 10 || game.board.cells[column][0].state == -1);
        }
    }

    @Test
    public void aCrateOnThePlayerCostsALifeAndTheLastEndsTheGame() {
        GameScreen game = newGame();
        game.player.spawn(44, 43); // column 5, on the floor
        // A crate in column 5, row 2, given state 7 before slideDown, lands on the player standing
        // in that column; lives drop to 1 and the crate takes state 4.
        crate(game, 5, 2, 0);
        game.board.cells[5][2].state = 7;
        game.slideDown(5, 2);
        assertEquals(1, game.player.lives);
        assertEquals("the crate explodes", 4, game.board.cells[5][2].state);

        // The cooldown is cleared before each hit so that the next crate counts; with hasHat set,
        // the hat is used up instead of a life.
        game.player.cooldown = 0;
        GameScreen.hasHat = true;
        crate(game, 5, 1, 0);
        game.board.cells[5][1].state = 7;
        game.slideDown(5, 1);
        assertEquals("the hat takes the hit", 1, game.player.lives);
        assertFalse(GameScreen.hasHat);

        // Two more hits, each after resetting cell (5, 2) to state -1 before a new crate goes in,
        // take lives from 1 to 0 and then to -1, at which the static gameOver must be set.
        for (int life = 1; life >= 0; life--) {
            game.player.cooldown = 0;
            game.board.cells[5][2].state = -1;
            crate(game, 5, 2, 1);
            game.board.cells[5][2].state = 7;
            game.slideDown(5, 2);
        }
        assertEquals(-1, game.player.lives);
        assertTrue(GameScreen.gameOver);
    }

    @Test
    public void aHitWhileTheCooldownRunsLetsAStartedMoveEndOnTheGrid() {
        SaveData.selectedCharacter = 1; // steps of 3, 2 and 3 pixels
        Player player = newGame().player;
        player.spawn(44, 43);
        // onDeath starts the cooldown, and the loop ticks it down to 20.
        player.onDeath();
        while (player.cooldown > 20) {
            player.update(); // up again at 20
        }
        player.onDeath(); // only extends the cooldown
        // Ticks down only to 21, so the move below starts while the cooldown still runs.
        while (player.cooldown > 21) {
            player.update();
        }
        // Action 1 starts a move to the right from x 44, and eight ticks give it time to end; the
        // steps of 3, 2 and 3 pixels add up to 8, so the player must stop at x 52 with velocityX
        // 0.
        player.handleAction(1);
        for (int tick = 0; tick < 8; tick++) {
            player.update();
        }
        // Resets the static character choice for later tests before the asserts run.
        SaveData.selectedCharacter = 0;
        assertEquals("one cell to the right", 52, player.x);
        assertEquals(0, player.velocityX);
    }
}
