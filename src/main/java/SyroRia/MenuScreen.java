/*
 * Runs the game's menu flow on LCDUI screens: main menu, avatar and mode choice, options, help,
 * high score, SMS sending and score posting through AlertScreen. Each show method swaps the
 * current Displayable and sets screenState and currentCommands together. commandAction finds the
 * pressed command's position in currentCommands and dispatches on screenState. Slow work is handed
 * off through the volatile flags pendingCheck and sendPending, which the polling loop in run picks
 * up. Once running is cleared the loop ends, result is left for getState, and run detaches
 * listeners and drops forms.
 */
package SyroRia;

import com.siemens.mp.io.Connection;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

class MenuScreen extends BaseCanvas implements CommandListener
{

    /**
     * A mode choice also ends the loop, without assigning this field.
     */
    int result; // -1 quit, 1 and 2 leave the menu
    /**
     * Set by commandAction and read by the loop in run; volatile so the loop sees writes made from
     * the command callback. This one triggers registration and score posting.
     */
    private volatile boolean pendingCheck;
    /**
     * Same hand-off as pendingCheck, but it triggers an SMS send.
     */
    private volatile boolean sendPending;

    /**
     * Captured from the recipient and message boxes in screens 7 and 8, and read by run when it
     * builds the SMS.
     */
    private String recipient;
    private String message;

    private TextBox nameBox;
    private Image[] avatarImages;

    private static final String[] mainMenuLabels = new String[]
    {
        TextResources.newGameLabel, TextResources.highScoreLabel, TextResources.instructionsLabel,
        TextResources.aboutLabel, TextResources.optionsLabel, TextResources.exitLabel
    };

    /**
     * Order matters: screen 14 treats index 0 as accept, 1 as edit name and 2 as skip.
     */
    private Command[] altNickCommands =
    {
        new Command(TextResources.acceptNickLabel, Command.STOP, 1),
        new Command(TextResources.ownNickLabel, Command.BACK, 2),
        new Command(TextResources.skipLabel, Command.BACK, 3)
    };

    private static final String[] modeLabels = new String[]
    {
        TextResources.threeCranesLabel, TextResources.fiveCranesLabel, TextResources.eightCranesLabel
    };

    private static final String[] optionsLabels = new String[]
    {
        TextResources.soundLabel, TextResources.vibrationLabel
    };

    private static final String[] avatarLabels = new String[]
    {
        TextResources.avatar1Label, TextResources.avatar2Label, TextResources.avatar3Label,
        TextResources.avatar4Label, TextResources.avatar5Label, TextResources.avatar6Label
    };

    private List mainMenu = new List(TextResources.gameTitle + " Pro", List.IMPLICIT, mainMenuLabels, null);
    private List modeMenu = new List(TextResources.modeTitle, List.IMPLICIT, modeLabels, null);
    private List optionsMenu = new List(TextResources.optionsLabel, List.MULTIPLE, optionsLabels, null);
    private List avatarList;

    private Form quitForm;
    private Form altNickForm;

    /**
     * Static, so while a loop is active a second call to run on any instance returns at once.
     */
    private static volatile boolean running = false;

    private MIDlet midlet;

    /**
     * Command arrays are shared, and commandAction identifies a command by identity and by its
     * position in whichever array is current.
     */
    private static Command[] backCommands =
    {
        new Command(TextResources.backLabel, Command.BACK, 0)
    };

    public static Command[] closeCommands =
    {
        new Command(TextResources.okLabel, Command.BACK, 2)
    };

    /**
     * Index 3 is back; refreshResult attaches only that entry when the score is 0.
     */
    private static Command[] resultCommands =
    {
        new Command(TextResources.sendLabel, Command.STOP, 1),
        new Command(TextResources.publishLabel, Command.STOP, 1),
        new Command(TextResources.resetLabel, Command.OK, 2),
        new Command(TextResources.backLabel, Command.BACK, 0)
    };

    private static Command[] confirmCommands =
    {
        new Command(TextResources.yesLabel, Command.OK, 1),
        new Command(TextResources.noLabel, Command.STOP, 2)
    };

    private Command okCommand;
    /**
     * Must match the screen shown, because commandAction maps the pressed command to its position
     * here. A command not in the array, such as a List select, yields the array length.
     */
    private Command[] currentCommands;

    private Form tutorialForm;
    private Form instructionsForm;
    private Form aboutForm;
    private Form resultForm;
    private Form confirmForm;
    private Form scoreForm;
    private Form sendForm;
    private Form errorForm;

    private TextBox recipientBox;
    private TextBox messageBox;

    /**
     * Numbers the visible screen: 0 main, 1 result, 2 instructions, 3 about, 4 avatars, 5 options,
     * 6 mode, 7 recipient, 8 message, 9 confirm, 10 score, 11 and 13 waiting, 12 error, 14
     * alternative name, 15 name entry, 18 tutorial.
     */
    private int screenState;
    private SaveData gameData;

    public MenuScreen(MIDlet midlet, SaveData gameData)
    {
        super();
        gameAction = 0;

        this.midlet = midlet;
        this.gameData = gameData;
        okCommand = new Command(TextResources.okLabel, Command.OK, 1);

        pendingCheck = false;
        sendPending = false;

        // An option is ticked when its saved value is 0. For example, soundOff 0 ticks the first
        // entry. Case 5 of commandAction writes back the inverse.
        boolean[] flags = new boolean[2];

        flags[0] = (SaveData.soundOff == 0);
        flags[1] = (SaveData.vibrationOff == 0);

        optionsMenu.setSelectedFlags(flags);

        modeMenu.setCommandListener(this);
        mainMenu.setCommandListener(this);
        optionsMenu.setCommandListener(this);
        // currentCommands doubles as scratch while the constructor attaches command sets.
        // refreshResult then leaves it at resultCommands until a show method resets it.
        currentCommands = backCommands;

        for (int i=0; i<currentCommands.length; i++)
        {
            modeMenu.addCommand(currentCommands[i]);
            optionsMenu.addCommand(currentCommands[i]);
        }

        // The recipient box takes up to 31 phone-number characters, and the message box up to 50
        // of any kind.
        recipientBox = new TextBox(TextResources.recipientTitle, "", 31, TextField.PHONENUMBER);
        recipientBox.addCommand(okCommand);
        recipientBox.setCommandListener(this);

        messageBox = new TextBox(TextResources.messageBoxTitle, "", 50, TextField.ANY);
        messageBox.addCommand(okCommand);
        messageBox.setCommandListener(this);

        quitForm = new Form(TextResources.quitTitle);
        quitForm.append(TextResources.waitText);

        errorForm = new Form(TextResources.errorTitle);
        errorForm.append(TextResources.errorText);

        currentCommands = confirmCommands;

        for (int i=0; i<currentCommands.length; i++)
            errorForm.addCommand(currentCommands[i]);

        errorForm.setCommandListener(this);

        instructionsForm = new Form(TextResources.instructionsLabel);

        instructionsForm.append(new StringItem("", TextResources.instructionsText));

        currentCommands = closeCommands;

        for (int i=0; i<currentCommands.length; i++)
            instructionsForm.addCommand(currentCommands[i]);

        instructionsForm.setCommandListener(this);

        tutorialForm = new Form(TextResources.instructionsLabel);
        tutorialForm.append(new StringItem("", TextResources.tutorialText));
        currentCommands = closeCommands;

        for (int i=0; i<currentCommands.length; i++)
            tutorialForm.addCommand(currentCommands[i]);

        tutorialForm.setCommandListener(this);

        sendForm = new Form(TextResources.waitTitle);
        sendForm.append(new StringItem("", TextResources.waitText));
        sendForm.setCommandListener(this);

        confirmForm = new Form(TextResources.submitTitle);
        confirmForm.append(TextResources.submitQuestion);

        currentCommands = confirmCommands;

        for (int i=0; i<currentCommands.length; i++)
            confirmForm.addCommand(currentCommands[i]);

        confirmForm.setCommandListener(this);

        aboutForm = new Form(TextResources.aboutLabel);
        aboutForm.append(new StringItem("", "Developed by Example Games Ltd\nVersion: 1.06"));

        currentCommands = closeCommands;

        for (int i=0; i<currentCommands.length; i++)
            aboutForm.addCommand(currentCommands[i]);

        aboutForm.setCommandListener(this);

        // Builds the initial result form, which needs gameData to be set already.
        refreshResult();
    }

    /**
     * Rebuilt on every visit to the avatar menu, so the locked images follow the current
     * difficulty.
     */
    private void loadAvatars()
    {
        Image[] images = new Image[6];

        try
        {
            images[0] = Image.createImage("/SyroRia/res/man.png");
            images[1] = Image.createImage("/SyroRia/res/woman2.png");
            images[2] = Image.createImage("/SyroRia/res/man2.png");
            images[3] = Image.createImage("/SyroRia/res/man3.png");
            images[4] = Image.createImage("/SyroRia/res/woman.png");
            images[5] = Image.createImage("/SyroRia/res/man4.png");

            // avatars above the reached difficulty are shown locked
            if (SaveData.difficulty != 5)
            {
                // With difficulty 2, entries 5, 4 and 3 get the tick image, while entries 0 to 2
                // keep their portraits.
                for (int i=5; i>SaveData.difficulty; i--)
                    images[i] = Image.createImage("/SyroRia/res/tick.png");
            }
        }
        catch (Exception e)
        {
        }

        // If an image failed to load, the later entries stay null; List accepts null images, so
        // the menu still opens.
        avatarList = new List(TextResources.avatarTitle, List.IMPLICIT, avatarLabels, images);
        currentCommands = backCommands;
        avatarList.setCommandListener(this);

        for (int i=0; i<currentCommands.length; i++)
            avatarList.addCommand(currentCommands[i]);
    }

    private void showNameInput(String name)
    {
        // A fresh 12-character box each time; its OK is handled under screen 15.
        nameBox = new TextBox(TextResources.nickTitle, name, 12, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(nameBox);
        screenState = 15;
    }

    /**
     * A positive SyroRia_2.receivedCount skips the menu and ends the loop with result 1.
     */
    public void showMainMenu()
    {
        if (SyroRia_2.receivedCount > 0)
        {
            result = 1;
            running = false;
        }
        else
        {
            Display.getDisplay(midlet).setCurrent(mainMenu);
            currentCommands = backCommands;
            screenState = 0;
        }
    }

    public void showInstructions()
    {
        Display.getDisplay(midlet).setCurrent(instructionsForm);
        currentCommands = closeCommands;
        screenState = 2;
    }

    public void showTutorial()
    {
        Display.getDisplay(midlet).setCurrent(tutorialForm);
        currentCommands = closeCommands;
        screenState = 18;
    }

    public void showAbout()
    {
        Display.getDisplay(midlet).setCurrent(aboutForm);
        currentCommands = closeCommands;
        screenState = 3;
    }

    /**
     * Rebuilds resultForm from scratch so a new name or score appears; it does not display the
     * form, and it overwrites currentCommands with resultCommands.
     */
    public void refreshResult()
    {
        resultForm = null;
        System.gc();

        resultForm = new Form(TextResources.highScoreLabel);

        // Two lines of text, the saved name and then the score followed by the points label, each
        // indented with spaces.
        String resultText = "   " + gameData.getEditName() + "\n    " + gameData.getScore() + " " + TextResources.pointsText;

        while (resultForm.size() != 0)
            resultForm.delete(0);

        resultForm.append(resultText);

        currentCommands = resultCommands;

        // With a zero score only back (index 3) is attached, so send, publish and reset are not
        // offered.
        if (gameData.getScore() != 0)
        {
            for (int i=0; i<currentCommands.length; i++)
                resultForm.addCommand(currentCommands[i]);
        }
        else
            resultForm.addCommand(currentCommands[3]);

        resultForm.setCommandListener(this);
    }

    public void showResult()
    {
        Display.getDisplay(midlet).setCurrent(resultForm);
        currentCommands = resultCommands;
        screenState = 1;
    }

    public void showModeMenu()
    {
        Display.getDisplay(midlet).setCurrent(modeMenu);
        currentCommands = backCommands;
        screenState = 6;
    }

    public void showAvatarMenu()
    {
        loadAvatars();
        Display.getDisplay(midlet).setCurrent(avatarList);
        currentCommands = backCommands;
        screenState = 4;
    }

    public void showOptions()
    {
        Display.getDisplay(midlet).setCurrent(optionsMenu);
        currentCommands = backCommands;
        screenState = 5;
    }

    public void showRecipientBox()
    {
        Display.getDisplay(midlet).setCurrent(recipientBox);
        currentCommands = backCommands;
        screenState = 7;
    }

    public void showMessageBox()
    {
        Display.getDisplay(midlet).setCurrent(messageBox);
        currentCommands = backCommands;
        screenState = 8;
    }

    private void showConfirm()
    {
        Display.getDisplay(midlet).setCurrent(confirmForm);
        currentCommands = confirmCommands;
        screenState = 9;
    }

    /**
     * Shows the wait form and asks run to register and post the score; commandAction has no case
     * for screen 11, so commands there do nothing.
     */
    private void showSendForm()
    {
        Display.getDisplay(midlet).setCurrent(sendForm);
        currentCommands = confirmCommands;
        screenState = 11;
        pendingCheck = true;
    }

    private void showErrorForm()
    {
        Display.getDisplay(midlet).setCurrent(errorForm);
        currentCommands = confirmCommands;
        screenState = 12;
    }

    /**
     * Like showSendForm, but screen 13 and sendPending make run send the SMS instead.
     */
    private void requestSend()
    {
        Display.getDisplay(midlet).setCurrent(sendForm);
        currentCommands = confirmCommands;
        screenState = 13;
        sendPending = true;
    }

    private void showAltNickForm()
    {
        // Built anew on each call so the text carries the current AlertScreen.altNick suggestion.
        altNickForm = new Form(TextResources.altNickTitle);
        altNickForm.append(TextResources.altNickText + AlertScreen.altNick + " " + TextResources.altNickQuestion);

        currentCommands = altNickCommands;

        for (int i=0; i<currentCommands.length; i++)
            altNickForm.addCommand(currentCommands[i]);

        altNickForm.setCommandListener(this);

        Display.getDisplay(midlet).setCurrent(altNickForm);
        screenState = 14;
    }

    /**
     * Blocks in a polling loop until running is cleared by commandAction or showMainMenu, doing
     * the registration, posting and SMS work outside the command callback.
     */
    public void run()
    {
        if (running)
            return;

        running = true;
        // after running is set, so that a message waiting already ends the loop at once
        showMainMenu();

        while (running)
        {
            if (pendingCheck)
            {
                // Cleared before the work starts, so a new request set while this one runs is kept
                // for the next pass.
                pendingCheck = false;
                // Status 0 posts the score, -2 offers the alternative name, and any other value
                // shows the connection error form.
                int status = AlertScreen.register(gameData.getEditName(), gameData);

                if (status == 0)
                {
                    String sendText = AlertScreen.sendScore(gameData.getScore(), gameData.getEditName());
                    scoreForm = new Form(TextResources.resultTitle);

                    // The score form is shown only when showStats returns 0; otherwise the error
                    // form offers a retry.
                    if (AlertScreen.showStats(sendText, scoreForm) == 0)
                    {
                        scoreForm.addCommand(okCommand);
                        scoreForm.setCommandListener(this);
                        screenState = 10;
                        Display.getDisplay(midlet).setCurrent(scoreForm);
                        currentCommands = closeCommands;
                        // The result form is rebuilt here so that the next showResult shows the
                        // current name and score.
                        refreshResult();
                    }
                    else showErrorForm();
                }
                else if (status == -2)
                    showAltNickForm();
                else showErrorForm();
            }

            if (sendPending)
            {
                sendPending = false;

                try
                {
                    // Waits 200 ms, then addresses the message as "SMS:", the recipient and a
                    // fixed suffix.
                    Thread.sleep(200);
                    // For a score of 120 the body is the title, a newline, "120" and the points
                    // label, a newline, then the typed message.
                    String smsBody = TextResources.gameTitle + "\n" + gameData.getScore() + " " + TextResources.pointsText + "\n" + message;
                    Connection connection = new Connection("SMS:" + recipient + ":" + "000000000");
                    connection.send(smsBody.getBytes());
                    showResult();
                }
                catch (Exception e)
                {
                    showResult();
                    // The error alert stays until dismissed and then returns to resultForm.
                    Alert alert = new Alert(TextResources.sendErrorTitle, TextResources.sendErrorText, null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    Display.getDisplay(midlet).setCurrent(alert, resultForm);
                }
            }
        }

        // Cleanup once the loop ends: listeners are detached and forms dropped so they can be
        // collected. avatarList exists only if the avatar menu was opened.
        if (avatarList != null)
        {
            avatarList.setCommandListener(null);
        }
        modeMenu.setCommandListener(null);
        mainMenu.setCommandListener(null);
        optionsMenu.setCommandListener(null);
        instructionsForm = null;
        aboutForm = null;
        resultForm = null;
        confirmForm = null;
        scoreForm = null;
        sendForm = null;
        errorForm = null;
        modeMenu = null;
        mainMenu = null;
        optionsMenu = null;
        System.gc();
    }

    /**
     * For example, on the avatar list back is index 0, while picking a row sends List's select
     * command, which is not in backCommands, so commandIndex becomes 1 and the row is used.
     */
    public void commandAction(Command command, Displayable item)
    {
        int commandIndex = 0;

        if (currentCommands != null)
        {
            commandIndex = 0;

            while (commandIndex < currentCommands.length)
            {
                if (currentCommands[commandIndex] == command)
                    break;

                commandIndex++;
            }
        }
        
        switch (screenState)
        {
            case 0:
            {
                // The main menu has no commands, so the selected row alone decides.
                switch (mainMenu.getSelectedIndex())
                {
                    case 0:
                    {
                        showAvatarMenu();
                    }
                    break;

                    case 1:
                    {
                        showResult();
                    }
                    break;

                    case 2:
                    {
                        showInstructions();
                    }
                    break;

                    case 3:
                    {
                        showAbout();
                    }
                    break;

                    case 4:
                    {
                        showOptions();
                    }
                    break;

                    case 5:
                    {
                        // The last row yields result -1 only at difficulty 5; below that the loop
                        // ends with result 2.
                        if (SaveData.difficulty == 5)
                        {
                            Display.getDisplay(midlet).setCurrent(quitForm);
                            running = false;
                            result = -1;
                            return;
                        }

                        running = false;
                        result = 2;
                    }
                    break;

                    case 6:
                    {
                        Display.getDisplay(midlet).setCurrent(quitForm);
                        running = false;
                        result = -1;
                    }
                    break;

                    default:
                    break;
                }
            }
            break;

            case 1:
            {
                // A zero score means only back was shown, so any command returns to the main menu.
                if (commandIndex == 3 || gameData.getScore() == 0) // back
                    showMainMenu();
                else if (commandIndex == 0) // send
                    showRecipientBox();
                else if (commandIndex == 1) // publish
                    showConfirm();
                else if (commandIndex == 2) // reset
                {
                    // Reset clears the score and gems, saves, then rebuilds and shows the result
                    // form; showResult runs last, so that is the screen left visible.
                    gameData.setScore(0);
                    SaveData.gems = 0;
                    gameData.save();
                    showMainMenu();
                    refreshResult();
                    showResult();
                }
                else showResult();
            }
            break;

            case 2:
            case 3:
            {
                showMainMenu();
            }
            break;

            case 4:
            {
                if (commandIndex == 0) // back
                    showMainMenu();
                else
                {
                    // Rows above the reached difficulty are locked and open the tutorial text
                    // instead.
                    if (avatarList.getSelectedIndex() > SaveData.difficulty)
                        showTutorial();
                    else
                    {
                        SaveData.selectedCharacter = avatarList.getSelectedIndex();
                        showModeMenu();
                    }
                }
            }
            break;

            case 5:
            {
                if (commandIndex == 0) // back
                {
                    // Ticked means enabled: an unticked vibration entry stores vibrationOff 1, and
                    // a ticked one stores 0.
                    boolean[] flags = new boolean[2];
                    optionsMenu.getSelectedFlags(flags);

                    if (!flags[1])
                        SaveData.vibrationOff = 1;
                    else
                        SaveData.vibrationOff = 0;

                    if (!flags[0])
                        SaveData.soundOff = 1;
                    else
                        SaveData.soundOff = 0;

                    gameData.save();
                    showMainMenu();
                    break;
                }
            }
            case 6:
            {
                if (commandIndex == 0) // back
                {
                    showAvatarMenu();
                }
                else
                {
                    // Picking a mode ends the menu loop.
                    SaveData.mode = modeMenu.getSelectedIndex();
                    running = false;
                    Display.getDisplay(midlet).setCurrent(quitForm);
                }
            }
            break;

            case 7:
            {
                if (command == okCommand)
                {
                    recipient = recipientBox.getString();

                    // An empty number cancels back to the result form.
                    if (recipient.compareTo("") == 0)
                        showResult();
                    else showMessageBox();
                }
            }
            break;

            case 8:
            {
                if (command == okCommand)
                {
                    // The message is kept for run, which builds the SMS from it.
                    message = messageBox.getString();
                    requestSend();
                }
            }
            break;

            case 9:
            {
                if (commandIndex == 1) // no
                    showResult();
                else showSendForm();
            }
            break;

            case 10:
            {
                scoreForm = null;
                showResult();
            }
            break;

            case 12:
            {
                // The error form reuses yes and no: no returns to the results, and yes retries
                // registration.
                if (commandIndex == 1)
                    showResult();
                else showSendForm();
            }
            break;

            case 14:
            {
                // 0 use suggested name, 1 edit name, 2 cancel

                if (commandIndex == 0)
                {
                    gameData.setEditName(AlertScreen.altNick);
                    showSendForm();
                    return;
                }
                else if (commandIndex == 1)
                {
                    showNameInput("");
                    return;
                }
                else if (commandIndex == 2)
                {
                    showResult();
                    gameAction = 0;
                    return;
                }
            }

            case 15:
            {
                if (command == okCommand)
                {
                    // The name is cut to 15 characters and then trimmed, so "  Ann " becomes
                    // "Ann". A changed name resets gems and is saved before the send is retried.
                    String nameString = nameBox.getString();

                    if (nameString.length() > 15)
                        nameString = nameString.substring(0, 15);

                    nameString = nameString.trim();

                    if (gameData.getEditName().trim().compareTo(nameString) != 0)
                    {
                        gameData.setEditName(nameString);
                        SaveData.gems = 0;
                        gameData.save();
                    }

                    showSendForm();
                    break;
                }
            }

            case 16:
            {
                if (commandIndex == 0)
                    showMainMenu();
                else showAvatarMenu();
            }
            break;

            case 17:
            {
                if (commandIndex == 0)
                    showMainMenu();
                else
                {
                    refreshResult();
                    showResult();
                }
            }
            
            case 18:
            {
                showAvatarMenu();
            }
            break;

            default:
            break;
        }
    }

    /**
     * Drops every held screen and command reference, including the ones run's cleanup keeps, then
     * requests a collection.
     */
    public void release()
    {
        mainMenu = null;
        modeMenu = null;
        optionsMenu = null;
        avatarList = null;
        quitForm = null;
        altNickForm = null;
        mainMenu = null;
        nameBox = null;
        okCommand = null;
        instructionsForm = null;
        aboutForm = null;
        resultForm = null;
        confirmForm = null;
        scoreForm = null;
        sendForm = null;
        errorForm = null;
        recipientBox = null;
        messageBox = null;
        System.gc();
    }

    /**
     * Nothing is drawn on the canvas; every menu screen is an LCDUI Displayable.
     */
    public void paint(Graphics graphics) {}

    /**
     * Returns result as it was left when the menu loop ended.
     */
    public int getState() { return result; }
}
