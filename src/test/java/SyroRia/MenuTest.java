/*
 * Drives the main menu's screens: the avatar list and its lock, instructions and about, options,
 * the high score with reset, and saving and loading. The before-class method waits for the splash
 * and gives the shared gameData a best score of 75 and a name, which the reset test reads. Each
 * test picks entries with Phone.select and soft keys with Phone.command, then returns to the main
 * menu so that the next test starts from there.
 */
package SyroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static SyroRia_2 midlet;

    @BeforeClass
    public static void phoneWithAScore() throws Exception {
        midlet = Phone.splash();
        midlet.gameData.setScore(75);
        midlet.gameData.setEditName("Max");
    }

    @Test
    public void lockedAvatarsOpenTheTutorialAndAnOpenOneTheModes() throws Exception {
        // With difficulty 0, avatar 1 is locked and opens the instructions form with an unlock
        // hint instead of the modes, while avatar 0 is open.
        SaveData.difficulty = 0;
        Phone.select(Phone.mainMenu(), 0);
        List avatars = (List) Phone.screen("Choose avatar");
        Phone.select(avatars, 1);
        Form tutorial = Phone.form("Instructions");
        assertEquals("Reach the next level to unlock this avatar.", Phone.texts(tutorial)[0]);
        Phone.command(tutorial, "OK");
        Phone.select((List) Phone.screen("Choose avatar"), 0);
        assertEquals(0, SaveData.selectedCharacter);
        assertEquals(3, ((List) Phone.screen("Mode")).size());
        // Backs out of the mode list and then the avatar list, so the main menu is current again.
        Phone.command(Phone.current(), "Back");
        Phone.command(Phone.screen("Choose avatar"), "Back");
    }

    @Test
    public void instructionsAndAboutOpenAndClose() throws Exception {
        Phone.select(Phone.mainMenu(), 2);
        assertTrue(Phone.texts(Phone.form("Instructions"))[0].startsWith("Catch the crates"));
        Phone.command(Phone.current(), "OK");
        Phone.select(Phone.mainMenu(), 3);
        assertTrue(Phone.texts(Phone.form("About"))[0].startsWith("Developed by"));
        Phone.command(Phone.current(), "OK");
        Phone.mainMenu();
    }

    @Test
    public void optionsWriteBackWhatIsTickedAndTonesFollowThem() throws Exception {
        Phone.select(Phone.mainMenu(), 4);
        List options = (List) Phone.screen("Options");
        // Unticks entry 0 and ticks entry 1; leaving with Back writes them back as soundOff 1 and
        // vibrationOff 0, which the asserts check.
        options.setSelectedIndex(0, false);
        options.setSelectedIndex(1, true);
        Phone.command(options, "Back");
        Phone.mainMenu();
        assertEquals("sound off", 1, SaveData.soundOff);
        assertEquals("vibration on", 0, SaveData.vibrationOff);

        // playTone and vibrate print tagged lines to System.out, so the output is captured to see
        // that the tone is skipped with sound off while vibration goes through; finally restores
        // the console even if a call throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GameScreen.gameOver = false;
            GameScreen.playTone(300, 10);
            GameScreen.vibrate(10);
        } finally {
            System.setOut(console);
        }
        assertFalse(printed.toString().contains("[sound]"));
        assertTrue(printed.toString().contains("[vibrator]"));

        // soundOff is set to another value, so the assert passes only if load reads 1 from the
        // store.
        SaveData.soundOff = 5;
        new SaveData().load();
        assertEquals("saved", 1, SaveData.soundOff);
    }

    @Test
    public void resetClearsTheBestScoreAndLeavesOnlyBack() throws Exception {
        List menu = Phone.mainMenu();
        // Sets the score again just before the High score form is built from it.
        midlet.gameData.setScore(75);
        Phone.select(menu, 1);
        Form result = Phone.form("High score");
        assertEquals("   Max\n    75 points", Phone.texts(result)[0]);
        Phone.command(result, "Reset");
        // Gives the form time to be rebuilt after Reset; the second lookup reads the new text, 0
        // points, and a command list holding only Back.
        Thread.sleep(300);
        result = Phone.form("High score");
        assertEquals("   Max\n    0 points", Phone.texts(result)[0]);
        assertEquals(0, midlet.gameData.getScore());
        assertEquals(java.util.Arrays.asList("Back"), Phone.commands(result));
        Phone.command(result, "Back");
        Phone.mainMenu();
    }

    @Test
    public void saveAndLoadKeepScoreNameOptionsAndDifficulty() throws Exception {
        // Starts the MIDlet if needed, then writes a save with a seven-digit score and reads it
        // into a new SaveData; the option and difficulty fields are static, so their checks read
        // what load set.
        Phone.start();
        SaveData saved = new SaveData();
        saved.setScore(1234567);
        saved.setEditName("Ann");
        SaveData.soundOff = 1;
        SaveData.vibrationOff = 1;
        SaveData.difficulty = 3;
        assertTrue(saved.save());

        SaveData loaded = new SaveData();
        assertTrue(loaded.load());
        assertEquals(1234567, loaded.getScore());
        assertEquals("Ann", loaded.getEditName());
        assertEquals(1, SaveData.soundOff);
        assertEquals(1, SaveData.vibrationOff);
        assertEquals(3, SaveData.difficulty);

        // Opens the store by name, changes byte 13 of record 1 and writes the record back; on this
        // damage load is expected to zero only the score, keeping the name and the difficulty.
        RecordStore store = RecordStore.openRecordStore("SA2PRO", false);
        byte[] record = store.getRecord(1);
        record[13]++;
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        loaded = new SaveData();
        loaded.load();
        assertEquals("a damaged checksum zeroes the score", 0, loaded.getScore());
        assertEquals("Ann", loaded.getEditName());
        assertEquals(3, SaveData.difficulty);
    }
}
