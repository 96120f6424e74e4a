package SyroRia;

import java.io.InputStream;

import javax.microedition.io.Connector;

public class TextResources {

    public static String locale;
    public static String okLabel;
    public static String backLabel;
    public static String newGameLabel;
    public static String optionsLabel;
    public static String exitLabel;
    public static String gameTitle;
    public static String modeTitle;
    public static String highScoreLabel;
    public static String instructionsLabel;
    public static String threeCranesLabel;
    public static String fiveCranesLabel;
    public static String eightCranesLabel;
    public static String pointsText;
    public static String resetLabel;
    public static String gameOverTitle;
    public static String instructionsText;
    public static String vibrationLabel;
    public static String soundLabel;
    public static String resultTitle;
    public static String messageTitle;
    public static String quitTitle;
    public static String acceptNickLabel;
    public static String ownNickLabel;
    public static String skipLabel;
    public static String recipientTitle;
    public static String sendErrorTitle;
    public static String sendErrorText;
    public static String submitTitle;
    public static String submitQuestion;
    public static String errorTitle;
    public static String errorText;
    public static String levelUpTitle;
    public static String levelUpText;
    public static String altNickTitle;
    public static String altNickText;
    public static String yourScoreText;
    public static String altNickQuestion;
    public static String aboutLabel;
    public static String messageBoxTitle;
    public static String pausedText;
    public static String nickTitle;
    public static String topScoresText;
    public static String splashText;
    public static String waitTitle;
    public static String text45;
    public static String text46;
    public static String sendLabel;
    public static String publishLabel;
    public static String waitText;
    public static String yesLabel;
    public static String noLabel;
    public static String[] levelNames;
    public static String avatarTitle;
    public static String avatar1Label;
    public static String avatar2Label;
    public static String avatar3Label;
    public static String avatar4Label;
    public static String avatar5Label;
    public static String avatar6Label;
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
            okLabel = this.readEntry();
            backLabel = this.readEntry();
            newGameLabel = this.readEntry();
            optionsLabel = this.readEntry();
            exitLabel = this.readEntry();
            gameTitle = this.readEntry();
            modeTitle = this.readEntry();
            highScoreLabel = this.readEntry();
            instructionsLabel = this.readEntry();
            modeTitle = this.readEntry();
            threeCranesLabel = this.readEntry();
            fiveCranesLabel = this.readEntry();
            eightCranesLabel = this.readEntry();
            pointsText = this.readEntry();
            resetLabel = this.readEntry();
            gameOverTitle = this.readEntry();
            instructionsLabel = this.readEntry();
            instructionsText = this.readEntry();
            soundLabel = this.readEntry();
            vibrationLabel = this.readEntry();
            soundLabel = this.readEntry();
            resultTitle = this.readEntry();
            messageTitle = this.readEntry();
            quitTitle = this.readEntry();
            acceptNickLabel = this.readEntry();
            ownNickLabel = this.readEntry();
            skipLabel = this.readEntry();
            recipientTitle = this.readEntry();
            sendErrorTitle = this.readEntry();
            sendErrorText = this.readEntry();
            submitTitle = this.readEntry();
            submitQuestion = this.readEntry();
            errorTitle = this.readEntry();
            errorText = this.readEntry();
            levelUpTitle = this.readEntry();
            levelUpText = this.readEntry();
            altNickTitle = this.readEntry();
            altNickText = this.readEntry();
            yourScoreText = this.readEntry();
            altNickQuestion = this.readEntry();
            aboutLabel = this.readEntry();
            messageBoxTitle = this.readEntry();
            pausedText = this.readEntry();
            nickTitle = this.readEntry();
            topScoresText = this.readEntry();
            splashText = this.readEntry();
            waitTitle = this.readEntry();
            text45 = this.readEntry();
            text46 = this.readEntry();
            sendLabel = this.readEntry();
            publishLabel = this.readEntry();
            waitText = this.readEntry();
            yesLabel = this.readEntry();
            noLabel = this.readEntry();
            levelNames[0] = this.readEntry();
            levelNames[1] = this.readEntry();
            levelNames[2] = this.readEntry();
            levelNames[3] = this.readEntry();
            levelNames[4] = this.readEntry();
            avatarTitle = this.readEntry();
            avatar1Label = this.readEntry();
            avatar2Label = this.readEntry();
            avatar3Label = this.readEntry();
            avatar4Label = this.readEntry();
            avatar5Label = this.readEntry();
            avatar6Label = this.readEntry();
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
