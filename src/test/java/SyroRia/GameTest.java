/*
 * Plays a whole game through the menus: the main menu, an avatar list of six, a mode list of
 * three, then the GameScreen. It times the first crane through the private cranes field, expects
 * dropped crates to have scored after a few seconds, and ends the game with key -12, waiting for
 * the Game over alert.
 */
package SyroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class GameTest {

    @Test
    public void newGameRunsInTicksUntilTheRedKeyEndsIt() throws Exception {
        Phone.select(Phone.mainMenu(), 0);
        List avatars = Phone.waitFor(List.class, 2);
        assertEquals(6, avatars.size());
        Phone.select(avatars, 0);
        List modes = (List) Phone.screen("Mode");
        assertEquals(3, modes.size());
        Phone.select(modes, 0);
        GameScreen game = Phone.waitFor(GameScreen.class, 5);
        assertNotNull("the game starts", game);

        // the first crane crosses 2 pixels a tick of 50 ms: 20 pixels in half a second
        Field cranes = GameScreen.class.getDeclaredField("cranes");
        cranes.setAccessible(true);
        Enemy crane = ((Enemy[]) cranes.get(game))[0];
        Thread.sleep(1500);
        int before = crane.posX;
        Thread.sleep(500);
        int moved = crane.posX - before;
        // Between 12 and 28 pixels, that is 6 to 14 ticks at 2 pixels each, leaves room for the
        // timing of the sleeps.
        assertTrue("moved " + moved, moved >= 12 && moved <= 28);

        Thread.sleep(4000);
        assertTrue("cranes dropped crates", GameScreen.score > 0);
        game.keyPressed(-12);
        Alert scoreAlert = Phone.waitFor(Alert.class, 10);
        assertNotNull("the red key ends the game with a new best score, not " + Phone.current(), scoreAlert);
        assertEquals("Game over", scoreAlert.getTitle());
    }
}
