/*
 * Checks that the main menu reached through the splash has the title SyroRia 2 Pro and six entries
 * in a fixed order, New game first and Exit last.
 */
package SyroRia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashLeadsToTheMainMenuWithItsSixEntriesFromTheTextFile() throws Exception {
        List menu = Phone.mainMenu();
        assertEquals("SyroRia 2 Pro", menu.getTitle());
        assertEquals(6, menu.size());
        String[] entries = {"New game", "High score", "Instructions", "About", "Options", "Exit"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
        }
    }
}
