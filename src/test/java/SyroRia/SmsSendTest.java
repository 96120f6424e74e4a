/*
 * Sends the best score as a text message from the High score form, capturing System.out from
 * before the class to after it, so the line the send prints under the [sms] tag can be read. One
 * test fills in a number and a text and expects the message to carry the game name, the score of
 * 120 and that text; the other leaves the number empty and expects a return to the High score form
 * with nothing sent.
 */
package SyroRia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SmsSendTest {
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void phoneWithAScore() throws Exception {
        SyroRia_2 midlet = Phone.splash();
        midlet.gameData.setScore(120);
        midlet.gameData.setEditName("Eve");
        System.setOut(new PrintStream(printed, true));
    }

    @AfterClass
    public static void console() {
        System.setOut(console);
    }

    /**
     * Waits for the text box with that title and fills it in; the caller then confirms it with OK.
     */
    private static TextBox enter(String title, String text) throws InterruptedException {
        TextBox box = (TextBox) Phone.screen(title);
        box.setString(text);
        return box;
    }

    @Test
    public void theScoreIsSentToTheNumberWithTheMessage() throws Exception {
        Phone.select(Phone.mainMenu(), 1);
        Phone.command(Phone.form("High score"), "Send");
        Phone.command(enter("Recipient number", "5551234"), "OK");
        Phone.command(enter("Message text", "beat this"), "OK");
        Thread.sleep(400);
        Form result = Phone.form("High score");
        assertTrue(printed.toString(), printed.toString().contains("[sms] to 5551234: SyroRia 2\n120 points\nbeat this"));
        Phone.command(result, "Back");
    }

    @Test
    public void anEmptyNumberLeadsBackToTheScore() throws Exception {
        Phone.select(Phone.mainMenu(), 1);
        Phone.command(Phone.form("High score"), "Send");
        // The capture is emptied after Send, so only this test's output is checked.
        printed.reset();
        Phone.command(enter("Recipient number", ""), "OK");
        Phone.command(Phone.form("High score"), "Back");
        assertFalse(printed.toString().contains("[sms]"));
    }
}
