package SyroRia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.app.Headless;

/** Starts the MIDlet once per test JVM in MicroEmulator without a window, and works its screens. */
class Phone {
    static Thread midlet;

    static synchronized void start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            // startApp runs the MIDlet's screens and returns only when it ends
            midlet = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "SyroRia.SyroRia_2"}));
            midlet.setDaemon(true);
            midlet.start();
        }
    }

    static Displayable current() {
        return SyroRia_2.instance == null ? null : Display.getDisplay(SyroRia_2.instance).getCurrent();
    }

    /** Waits up to the given seconds for a current screen of that class; null if none came. */
    static <T> T waitFor(Class<T> type, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The MIDlet, started; its saved data are loaded once the splash shows. */
    static SyroRia_2 splash() throws Exception {
        start();
        if (waitFor(SplashScreen.class, 10) == null) {
            throw new AssertionError("no splash, but " + current());
        }
        return (SyroRia_2) SyroRia_2.instance;
    }

    /** Starts the MIDlet if needed and presses select on the splash: the main menu. */
    static List mainMenu() throws Exception {
        start();
        for (int i = 0; i < 600; i++) {
            Displayable d = current();
            if (d instanceof List && ((List) d).getTitle().endsWith(" Pro")) {
                return (List) d;
            }
            if (d instanceof SplashScreen) {
                ((SplashScreen) d).keyPressed(-5);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no main menu, but " + current());
    }

    /** Waits up to 5 s for a current screen with that title. */
    static Displayable screen(String title) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen " + title + ", but " + current().getTitle());
    }

    /** Waits up to 5 s for a current form with that title. */
    static Form form(String title) throws InterruptedException {
        return (Form) screen(title);
    }

    /** The texts of a form's items. */
    static String[] texts(Form form) {
        String[] texts = new String[form.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((StringItem) form.get(i)).getText();
        }
        return texts;
    }

    /** Picks entry index of the current list, as select does. */
    static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        listener(list).commandAction(List.SELECT_COMMAND, list);
    }

    private static java.util.Vector commandsOf(Displayable screen) throws Exception {
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (java.util.Vector) commands.invoke(screen);
    }

    /** The labels of a screen's commands. */
    static java.util.List<String> commands(Displayable screen) throws Exception {
        java.util.List<String> labels = new java.util.ArrayList<String>();
        for (Object c : commandsOf(screen)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Gives the screen the command with that label, as its soft key does. */
    static void command(Displayable screen, String label) throws Exception {
        for (Object c : commandsOf(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                listener(screen).commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    private static CommandListener listener(Displayable screen) {
        try {
            java.lang.reflect.Field field = Displayable.class.getDeclaredField("listener");
            field.setAccessible(true);
            return (CommandListener) field.get(screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
