package SyroRia;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
        Phone.select(Phone.mainMenu(), 5);
        Phone.midlet.join(5000);
        assertFalse("startApp returned", Phone.midlet.isAlive());
    }
}
