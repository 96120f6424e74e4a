package SyroRia;

import java.io.InputStream;

import javax.microedition.io.Connector;

public class TextResources {

    public static String locale;
    public static String ok;
    public static String back;
    public static String newGame;
    public static String options;
    public static String exit;
    public static String gameName;
    public static String mode;
    public static String highScore;
    public static String instructions;
    public static String threeCranes;
    public static String fiveCranes;
    public static String eightCranes;
    public static String points;
    public static String reset;
    public static String gameOver;
    public static String instructionsText;
    public static String vibration;
    public static String sound;
    public static String topScores;
    public static String messageTitle;
    public static String quitTitle;
    public static String takeName;
    public static String ownName;
    public static String skip;
    public static String smsRecipient;
    public static String smsErrorTitle;
    public static String smsErrorText;
    public static String submitTitle;
    public static String submitText;
    public static String connectionErrorTitle;
    public static String connectionErrorText;
    public static String levelUpTitle;
    public static String levelUpText;
    public static String nameTakenTitle;
    public static String nameTakenText;
    public static String yourScore;
    public static String nameTakenQuestion;
    public static String about;
    public static String smsText;
    public static String paused;
    public static String yourName;
    public static String topFour;
    public static String splashText;
    public static String waitTitle;
    public static String text45;
    public static String text46;
    public static String send;
    public static String publish;
    public static String waitText;
    public static String yes;
    public static String no;
    public static String[] levelNames;
    public static String avatarTitle;
    public static String avatar1;
    public static String avatar2;
    public static String avatar3;
    public static String avatar4;
    public static String avatar5;
    public static String avatar6;
    public static String text59;
    public static String text60;
    public static String tutorialText;
    private InputStream stream;

    public TextResources() {
        levelNames = new String[6];
        locale = System.getProperty("microedition.locale");
        System.gc();
        
        // Fall back to English when the locale is missing or not a two-letter code
        if (locale == null || (locale.length() != 2)) {
            locale = "en";
        }
        locale += ".txt";
        try {
            this.stream = Connector.openInputStream("resource:SyroRia\\res\\" + locale);
        } catch (Exception e) {
            try {
                this.stream = Connector.openInputStream("resource:SyroRia\\res\\en.txt");
            } catch (Exception e1) {}
        }
        this.loadAll();
        System.gc();
    }

    private void loadAll() {
        try {
            this.stream.skip(2L); // skip the two-byte file header
            ok = this.readEntry();
            back = this.readEntry();
            newGame = this.readEntry();
            options = this.readEntry();
            exit = this.readEntry();
            gameName = this.readEntry();
            mode = this.readEntry();
            highScore = this.readEntry();
            instructions = this.readEntry();
            mode = this.readEntry();
            threeCranes = this.readEntry();
            fiveCranes = this.readEntry();
            eightCranes = this.readEntry();
            points = this.readEntry();
            reset = this.readEntry();
            gameOver = this.readEntry();
            instructions = this.readEntry();
            instructionsText = this.readEntry();
            sound = this.readEntry();
            vibration = this.readEntry();
            sound = this.readEntry();
            topScores = this.readEntry();
            messageTitle = this.readEntry();
            quitTitle = this.readEntry();
            takeName = this.readEntry();
            ownName = this.readEntry();
            skip = this.readEntry();
            smsRecipient = this.readEntry();
            smsErrorTitle = this.readEntry();
            smsErrorText = this.readEntry();
            submitTitle = this.readEntry();
            submitText = this.readEntry();
            connectionErrorTitle = this.readEntry();
            connectionErrorText = this.readEntry();
            levelUpTitle = this.readEntry();
            levelUpText = this.readEntry();
            nameTakenTitle = this.readEntry();
            nameTakenText = this.readEntry();
            yourScore = this.readEntry();
            nameTakenQuestion = this.readEntry();
            about = this.readEntry();
            smsText = this.readEntry();
            paused = this.readEntry();
            yourName = this.readEntry();
            topFour = this.readEntry();
            splashText = this.readEntry();
            waitTitle = this.readEntry();
            text45 = this.readEntry();
            text46 = this.readEntry();
            send = this.readEntry();
            publish = this.readEntry();
            waitText = this.readEntry();
            yes = this.readEntry();
            no = this.readEntry();
            levelNames[0] = this.readEntry();
            levelNames[1] = this.readEntry();
            levelNames[2] = this.readEntry();
            levelNames[3] = this.readEntry();
            levelNames[4] = this.readEntry();
            avatarTitle = this.readEntry();
            avatar1 = this.readEntry();
            avatar2 = this.readEntry();
            avatar3 = this.readEntry();
            avatar4 = this.readEntry();
            avatar5 = this.readEntry();
            avatar6 = this.readEntry();
            text59 = this.readEntry();
            text60 = this.readEntry();
            tutorialText = this.readEntry();
            this.stream.close();
            this.stream = null;
            System.gc();
        } catch (Exception e) {}
    }

    private String readEntry() throws Exception {
        String entry = "";
        int b1;
        do {
            b1 = this.stream.read();
            int b2 = this.stream.read() << 8;
            if (b1 != '\u0009' && b1 != '\r' && b1 != '\n' && b1 != 0) {
                b1 |= b2;
                entry += (char) b1;
            }
        } while (b1 != '\u0009' && b1 != '\r');
        if (b1 == '\u0009') {
            this.stream.skip(2L);
        }
        return entry;
    }

}
