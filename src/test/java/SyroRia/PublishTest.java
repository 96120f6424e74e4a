/*
 * Posts scores to a HighScoreServer run in this JVM on a free local port, which the MIDlet finds
 * through the syroria.server property; the phone identity properties are set before the MIDlet
 * starts. Scores go out from the High score form, from the after-game screens that afterGame runs
 * on a thread of their own, and through the static register, sendScore and showStats calls. Two
 * tests stop the server to swap in another answer or none, then start a new one on the same port
 * in finally, so later tests find it. Tests that run after-game screens make the menu current
 * again at their end.
 */
package SyroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import highscore.HighScoreServer;

/** Posting scores to the high-score server stand-in, which runs on this machine. */
public class PublishTest {
    private static final String IMEI = "350000000000001";
    private static HighScoreServer server;
    private static int port;
    private static SyroRia_2 midlet;

    @BeforeClass
    public static void serverAndPhone() throws Exception {
        // Port 0 yields a free port; its number is kept and the socket is closed before the server
        // binds it.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        server = new HighScoreServer();
        server.start(port);
        // The address ends in /hs/, the same path the busy server in the retry test answers on.
        System.setProperty("syroria.server", "http://127.0.0.1:" + port + "/hs/");
        System.setProperty("com.siemens.IMEI", IMEI);
        System.setProperty("com.siemens.MNC", "01");
        System.setProperty("com.siemens.MCC", "262");
        midlet = Phone.splash();
        midlet.gameData.setScore(250);
        midlet.gameData.setEditName("Ann");
    }

    /** Runs the screens that follow a game with that score, as the MIDlet does, on a thread of their own. */
    private static Thread afterGame(int score, boolean levelUp) {
        // score and levelUp are static fields of GameScreen, set before the AlertScreen is built
        // so that the after-game screens read them.
        GameScreen.score = score;
        GameScreen.levelUp = levelUp;
        final AlertScreen afterGame = new AlertScreen(midlet, midlet.gameData, AlertScreen.GAMEOVER, null);
        // runScreen blocks until its screens end, so it runs on its own thread while the test
        // steps through those screens, and the tests join it afterwards.
        Thread screen = new Thread(() -> midlet.runScreen(afterGame, ""));
        screen.start();
        return screen;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void publishFromTheHighScoreShowsTheTopFour() throws Exception {
        List menu = Phone.mainMenu();
        // Resets score and name, which the after-game test changes, before the High score form is
        // built.
        midlet.gameData.setScore(250);
        midlet.gameData.setEditName("Ann");
        Phone.select(menu, 1);
        Phone.command(Phone.form("High score"), "Publish");
        Phone.command(Phone.form("Submit"), "Yes");
        Form scores = Phone.form("Top scores");
        assertEquals("Your score: 250\n\n", Phone.texts(scores)[0]);
        // Item 0 holds the player's own score and the ranks follow from item 2 on; 250 may rank
        // first or second, because scores posted by other tests stay on the server.
        assertEquals(6, scores.size());
        String top = java.util.Arrays.toString(Phone.texts(scores));
        assertTrue(top, top.contains("1: Ann 250") || top.contains("2: Ann 250"));
        Thread.sleep(300); // the menu's loop rebuilds the score form after showing the results
        Phone.command(scores, "OK");
        Phone.command(Phone.form("High score"), "Back");
    }

    @Test
    public void afterAGameTheNameIsAskedAndTheScoreSubmitted() throws Exception {
        List menu = Phone.mainMenu();
        Thread screen = afterGame(300, false);
        Alert score = Phone.waitFor(Alert.class, 5);
        assertEquals("Game over", score.getTitle());
        // Dismissing the score alert leads on to the name entry box.
        Phone.command(score, Alert.DISMISS_COMMAND.getLabel());
        TextBox name = Phone.waitFor(TextBox.class, 5);
        assertNotNull("the name entry follows the score alert", name);
        name.setString("Dan");
        Phone.command(name, "OK");
        Phone.command(Phone.form("Submit"), "Yes");
        Form scores = Phone.form("Top scores");
        assertEquals("Your score: 300\n\n", Phone.texts(scores)[0]);
        assertEquals("1: Dan 300", Phone.texts(scores)[2]);
        Phone.command(scores, "OK");
        screen.join(5000);
        assertEquals("Dan", midlet.gameData.getEditName());
        // Makes the menu current again for the next test.
        Display.getDisplay(midlet).setCurrent(menu);
    }

    @Test
    public void anUnexpectedAnswerToTheRegistrationOffersARetry() throws Exception {
        List menu = Phone.mainMenu();
        // The HighScoreServer is stopped so that a plain HttpServer answers every request under
        // /hs/ with status 200 and the 11-byte body maintenance, which registration does not
        // accept; the test expects a Connection error form and declines it with No.
        server.stop();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        busy.createContext("/hs/", exchange -> {
            exchange.sendResponseHeaders(200, 11);
            exchange.getResponseBody().write("maintenance".getBytes());
            exchange.close();
        });
        busy.start();
        try {
            Thread screen = afterGame(30, false);
            Phone.command(Phone.waitFor(Alert.class, 5), Alert.DISMISS_COMMAND.getLabel());
            TextBox name = Phone.waitFor(TextBox.class, 5);
            name.setString("Zoe");
            Phone.command(name, "OK");
            Phone.command(Phone.form("Submit"), "Yes");
            Phone.command(Phone.form("Connection error"), "No");
            screen.join(5000);
        } finally {
            busy.stop(0);
            server = new HighScoreServer();
            server.start(port);
        }
        Display.getDisplay(midlet).setCurrent(menu);
    }

    @Test
    public void aLevelReachedInTheGameIsAnnouncedBeforeTheScore() throws Exception {
        List menu = Phone.mainMenu();
        // Difficulty 1, a new best score and levelUp true make the after-game screens show a Level
        // up form naming the reached level before the score alert.
        SaveData.difficulty = 1;
        midlet.gameData.newBestScore = true;
        Thread screen = afterGame(40, true);
        Form level = Phone.form("Level up");
        assertEquals("You have reached the level Beginner.", Phone.texts(level)[0]);
        Thread.sleep(500); // the screen's thread shows the notice once more as it starts
        Phone.command(level, "OK");
        Alert score = Phone.waitFor(Alert.class, 5);
        assertEquals("Game over", score.getTitle());
        Phone.command(score, Alert.DISMISS_COMMAND.getLabel());
        // The name box is confirmed unchanged and the submit question is answered No, so this
        // score is not posted.
        Phone.command(Phone.waitFor(TextBox.class, 5), "OK");
        Phone.command(Phone.form("Submit"), "No");
        screen.join(5000);
        // levelUp is static; it is cleared so that later after-game screens announce no level.
        GameScreen.levelUp = false;
        Display.getDisplay(midlet).setCurrent(menu);
    }

    @Test
    public void registrationOffersAFreeNameSkipsKnownNamesAndReportsAFailedConnection() throws Exception {
        SaveData data = new SaveData();
        // Registering a name under a second phone identity returns 0; the same name under the
        // test's identity then returns -2, with the name plus 1 offered in altNick.
        System.setProperty("com.siemens.IMEI", "350000000000999");
        assertEquals(0, AlertScreen.register("Bob", new SaveData()));
        System.setProperty("com.siemens.IMEI", IMEI);
        assertEquals(-2, AlertScreen.register("Bob", data));
        assertEquals("Bob1", AlertScreen.altNick);

        // Once addName has recorded the name in this SaveData, register returns 0 for it without
        // the -2 offer.
        data.addName("Bob");
        assertEquals("a name registered from here is not asked again", 0, AlertScreen.register("Bob", data));

        // With the server stopped, register returns -3 and sendScore returns Broken; finally
        // starts a fresh server on the port.
        server.stop();
        try {
            assertEquals(-3, AlertScreen.register("Cy", data));
            assertEquals("Broken", AlertScreen.sendScore(10, "Cy"));
        } finally {
            server = new HighScoreServer();
            server.start(port);
        }
    }

    @Test
    public void anAnswerNotStartingWith00IsRefused() throws Exception {
        Phone.mainMenu();
        Form form = new Form("Top scores");
        // showStats needs the answer to start with 00; given 01 it returns -1 and adds no item to
        // the form.
        assertEquals(-1, AlertScreen.showStats("01000000fa", form));
        assertEquals(0, form.size());
    }
}
