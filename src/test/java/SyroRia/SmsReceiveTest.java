/*
 * Points the MIDlet's inbox at a fresh temporary directory through sms.inbox, checks that a
 * pending received count ends a MenuScreen's loop at once with state 1, and then writes two
 * message files while the main menu shows. After a trip to the instructions and back, both texts
 * must come up on Message forms, in either order, which the set comparison allows.
 */
package SyroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SmsReceiveTest {

    @Test
    public void messagesReceivedAtTheMenuAreShownOnTheNextReturnToIt() throws Exception {
        File inbox = Files.createTempDirectory("sms-inbox").toFile();
        System.setProperty("sms.inbox", inbox.getPath());
        SyroRia_2 midlet = Phone.splash();
        // a message that came as the menu starts ends the menu's loop at once, to be shown
        SyroRia_2.receivedCount = 1;
        MenuScreen menu = new MenuScreen(midlet, midlet.gameData);
        Thread loop = new Thread(menu);
        loop.start();
        loop.join(2000);
        // receivedCount is static, so it is cleared as soon as the loop has had its chance to end.
        SyroRia_2.receivedCount = 0;
        assertFalse("the menu's loop ended", loop.isAlive());
        assertEquals(1, menu.getState());

        Phone.mainMenu();
        Files.write(new File(inbox, "1").toPath(), "Hello from Bob".getBytes());
        Files.write(new File(inbox, "2").toPath(), "Second message".getBytes());
        Thread.sleep(1200);

        Phone.select(Phone.mainMenu(), 2);
        Phone.command(Phone.form("Instructions"), "OK");
        HashSet<String> shown = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300);
            String[] text = Phone.texts(Phone.form("Message"));
            shown.add(text[0]);
            Phone.command(Phone.current(), "OK");
        }
        assertEquals(new HashSet<String>(Arrays.asList("Hello from Bob", "Second message")), shown);
        Phone.mainMenu();
    }
}
