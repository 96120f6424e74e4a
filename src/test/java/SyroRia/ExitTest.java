/*
 * Selects the main menu's sixth entry and expects the MIDlet's thread to end within five seconds,
 * with no thread ending in an uncaught exception.
 */
package SyroRia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        // compareAndSet keeps only the first uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.compareAndSet(null, e));
        Phone.select(Phone.mainMenu(), 5);
        Phone.midlet.join(5000);
        assertFalse("startApp returned", Phone.midlet.isAlive());
        assertNull("a thread of the MIDlet ended in an uncaught exception", uncaught.get());
    }
}
