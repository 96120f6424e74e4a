/*
 * Runs the post-game and message dialogs on its own thread. The constructor builds the Forms for
 * the chosen mode, and run() shows the first one and then polls until finished is set.
 * commandAction, called on the UI thread, moves between the nick entry, submit question, wait,
 * error, alternative-nick and result screens by changing state and the current Displayable. It
 * asks for network work by setting pendingCheck, which the run loop sees before calling register
 * and then submitScore. submitScore sends the score over HTTP and fills the result form through
 * showStats, and release() drops the forms once the caller is done.
 */
package SyroRia;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

class AlertScreen extends BaseCanvas implements CommandListener{
	/**
	 * Values for state; commandAction switches on state to decide what a pressed command means.
	 */
	final static int GAMEOVER = 0;
	final static int RETRY = 1;
	final static int ERROR = 2;
	final static int RESULT = 3;
	final static int MESSAGE = 4;
	final static int WAITING = 5;
	final static int ALTNICK = 7;
	final static int LEVELUP = 8;
	int result;
	int state;
	/**
	 * Set by commandAction or submitScore to end run()'s loop; volatile so the polling thread sees
	 * writes made on the UI thread.
	 */
	public volatile boolean finished;
	public boolean hasShownAlert;
	/**
	 * Set by showWaitForm on the UI thread and cleared by run() before it calls register, so each
	 * request triggers one registration attempt.
	 */
	private volatile boolean pendingCheck; //indicates that the server should be connected...
	/**
	 * Nick suggested by the server, decoded in register and read by showAltNickForm and the
	 * ALTNICK branch.
	 */
	public static String altNick;
	//gui elements for alerting the user.
	private TextBox nickBox;
	private SaveData saveData;
	private Alert alert;
	private MIDlet midlet;
	private Command okCommand;
	private Form levelForm;
	private Form altNickForm;
	private Form retryForm;
	private Form errorForm;
	private Form resultForm;
	private Form messageForm;
	private Form waitForm;
	/**
	 * Commands of the displayed screen, in order; commandAction turns the pressed command into its
	 * index here, so index 0 is yes or accept and higher indexes are no, own nick or skip.
	 */
	private Command[] currentCommands;
	/**
	 * Server base address, taken from the syroria.server system property when it is set.
	 */
	private final static String baseUrl = System.getProperty("syroria.server", "http://203.0.113.10/hs/");
	private final static Command[] optionCommands = {new Command(TextResources.yesLabel,Command.OK, 1),new Command(TextResources.noLabel,Command.STOP, 2)};
	private final static Command[] altCommands = {new Command(TextResources.acceptNickLabel,Command.STOP,1), new Command(TextResources.ownNickLabel,Command.BACK,2), new Command(TextResources.skipLabel,Command.BACK,3)};
	/**
	 * Matches register's return value for a server-suggested nick.
	 */
	private final static int ALTERNATIVE_NICK_CODE = -2;

	public AlertScreen(MIDlet midlet,SaveData gameData, int state, String message){
		this.state = state;
		this.saveData = gameData;
		hasShownAlert = false;
		finished = false;
		this.midlet = midlet;		
		okCommand = new Command(TextResources.okLabel, Command.OK, 1);
		pendingCheck = false;
		// we just finished a game...
		if (this.state == GAMEOVER){
			//fills in the name that the player picked the last time he played.
			createNickBox(saveData.getEditName().trim());
			// A FOREVER timeout keeps the alert up until the user dismisses it; run() shows it
			// before the nick box.
			alert = new Alert(TextResources.gameOverTitle, "\n  "+GameScreen.score+" "+TextResources.pointsText, null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			// create the form that asks whether the score should be submitted
			retryForm = new Form(TextResources.submitTitle);
			retryForm.append(TextResources.submitQuestion);
			createGameOverForms();
		}
		if (this.state == MESSAGE){
			messageForm = new Form(TextResources.messageTitle);
			messageForm.append(message);
			messageForm.addCommand(okCommand);
			messageForm.setCommandListener(this);
		}
	}
	
	/**
	 * Attaches yes/no to the retry and error forms and builds the wait and result forms. When the
	 * game raised the level, it also shows the level form at once and switches state to LEVELUP,
	 * so the first command is handled as a level-up confirmation.
	 */
	private void createGameOverForms(){
		currentCommands = optionCommands;
		for (int c=0;c<currentCommands.length; c++){
			retryForm.addCommand(currentCommands[c]);
		}
		retryForm.setCommandListener(this);
		waitForm = new Form(TextResources.waitTitle);
		StringItem stringItem = new StringItem("",TextResources.waitText);
		waitForm.append(stringItem);
		waitForm.setCommandListener(this);
			
			// create a form to display a connection error
		errorForm = new Form(TextResources.errorTitle);
		errorForm.append(TextResources.errorText);
		currentCommands = optionCommands;
		for (int c=0;c<currentCommands.length; c++){
			errorForm.addCommand(currentCommands[c]);
		}
		errorForm.setCommandListener(this);
		
		// create the form that displays the response to the highscore request
		resultForm = new Form(TextResources.resultTitle);
		resultForm.setCommandListener(this);
		resultForm.addCommand(okCommand);

		// create the form that announces the level up
		if (GameScreen.levelUp){
			levelForm = new Form(TextResources.levelUpTitle);
			levelForm.setCommandListener(this);
			currentCommands = MenuScreen.closeCommands;
			for (int i = 0; i < currentCommands.length; i++){
				levelForm.addCommand(currentCommands[i]);
			}
			// difficulty is used 1-based: difficulty 1 selects levelNames[0], so a value below 1
			// would index out of range.
			levelForm.append(TextResources.levelUpText+" "+TextResources.levelNames[SaveData.difficulty - 1]+".");
			Display.getDisplay(midlet).setCurrent(levelForm);
			currentCommands = MenuScreen.closeCommands;
			state = LEVELUP;
		}
	}
	/**
	 * Builds the form fresh on each call so it shows the current altNick, then makes it current
	 * with the three choices accept, own nick and skip.
	 */
	private void showAltNickForm(){
		altNickForm = new Form(TextResources.altNickTitle);
		altNickForm.append(TextResources.altNickText+altNick+" "+TextResources.altNickQuestion);
		currentCommands = altCommands;
		for (int c=0;c<currentCommands.length; c++){
			altNickForm.addCommand(currentCommands[c]);
		}
		altNickForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(altNickForm);
		currentCommands = altCommands;
		state = ALTNICK;
	}
	/**
	 * Picks the first screen from state: the message form, the level form, or the score alert
	 * followed by the nick box.
	 */
	public void run(){
		if (state == MESSAGE){
			Display.getDisplay(midlet).setCurrent(messageForm);
		}
		else if (state == LEVELUP)
			Display.getDisplay(midlet).setCurrent(levelForm);
		else
			Display.getDisplay(midlet).setCurrent(alert,nickBox);
		// Busy-polls pendingCheck so the HTTP calls run on this thread rather than inside
		// commandAction. A result of -2 leads to the alternative-nick form and 0 goes on to submit
		// the score; -1 and -3 both show the error form.
		while (!finished){
			if (pendingCheck){
				pendingCheck = false;
				int returnValue = register(saveData.getEditName(),saveData);
				if (returnValue == ALTERNATIVE_NICK_CODE){
					gameAction = 0;
					 showAltNickForm();
				}
				else if (returnValue == 0){
				   // display high score stats  
					submitScore(GameScreen.score, saveData.getEditName());	
					gameAction = 0;
				}
				else{
					showErrorForm();
				}
			}
		}
		System.gc();
	}
	
	/**
	 * The TextBox accepts at most 12 characters; OK is its only command, handled in the GAMEOVER
	 * branch.
	 */
	private void createNickBox(String defaultName){
			nickBox = new TextBox(TextResources.nickTitle,defaultName,12,TextField.ANY);
			nickBox.addCommand(okCommand);
			nickBox.setCommandListener(this);
	}

	private void showRetryForm(){
		Display.getDisplay(midlet).setCurrent(retryForm);
		currentCommands = optionCommands;
		state = RETRY;
	}
	private void showErrorForm(){
		Display.getDisplay(midlet).setCurrent(errorForm);
		currentCommands = optionCommands;
		state = ERROR;
	}
	private void showResultForm(){
		Display.getDisplay(midlet).setCurrent(resultForm);
		currentCommands = optionCommands;
		state = RESULT;
	}
	/**
	 * Besides showing the wait form, sets pendingCheck so run() starts the registration; a command
	 * pressed while waiting ends the screen.
	 */
	private void showWaitForm(){			
		Display.getDisplay(midlet).setCurrent(waitForm);
		currentCommands = optionCommands;
		state = WAITING;
		pendingCheck = true;
	}




	/**
	 * Encodes each char as exactly four lowercase hex digits, zero padded, for use in URLs: "Ab"
	 * gives 0041 and 0062, so "00410062".
	 */
	private static String toHex(String in){
		String out = "";
		for (int i=0;i<in.length();i++){
			String hex = Integer.toHexString(in.charAt(i));
			while (hex.length()<4){
				hex = "0"+hex;
			}
			out+=hex;
		}
		return out;
	}


	/**
	 * Inverse of toHex: reads groups of four hex digits into one char, so "00410062" becomes "Ab".
	 * The length must be a multiple of four, or charAt throws.
	 */
	private static String fromHex(String in){
		String out = "";
		for (int i=0;i < in.length();i+=4){
			char p1 = in.charAt(i);
			char p2 = in.charAt(i+1);
			char p3 = in.charAt(i+2);
			char p4 = in.charAt(i+3);
			int num = ((Character.digit(p1,16)*16 + Character.digit(p2,16))*16 + Character.digit(p3,16))*16;
			num +=Character.digit(p4,16);
			out += (char) num;
		}
		return out;
	}

	/**
	 * A nick already stored in saveData returns 0 without any request. Otherwise it sends the hex
	 * nick with the IMEI, MNC and MCC system properties and reads at most 256 characters of reply.
	 * Any exception, or a reply that reaches that limit, gives -3.
	 */
	public static int register(String nick,SaveData saveData){
	   // return values: 0 ok / -1 : other response / -2 : alternative nick / -3 : connection fail
		System.gc();
		int ret = 0;
		if (saveData.containsName(nick)) return 0;
		HttpConnection con = null;
		InputStream is = null;
		StringBuffer buffer = new StringBuffer("");
		String url = "";
		String hexNick = toHex(nick);
		try{
                        String imei = System.getProperty("com.siemens.IMEI").trim();
			url = baseUrl+"user.asp?imei="+imei+"&nick="+hexNick+"&appid=YOUR_APP_ID&mnc="+System.getProperty("com.siemens.MNC")+"&mcc="+System.getProperty("com.siemens.MCC");

			int c = 0;
			int i = 256;
			con = (HttpConnection) Connector.open(url);
            is = con.openInputStream();
			// i counts down from 256; the loop stops at end of stream or once 256 characters have
			// been read.
			while (((c = is.read()) != -1) && (i > 0)){
				buffer.append((char) c);
				i--;
			}
                        // the response hit the length limit
                        if (i == 0){
                                ret = -3;
                                // Returning here still runs the finally block, so the stream and
                                // connection are closed.
                                return ret;   
                            }
		}catch(Exception e){
                        ret = -3;
		} finally{
			try{
				// is or con may still be null if opening failed; the empty catches absorb that
				// along with any close error.
				is.close();   
			}catch(Exception e2){}
			try{ 
			 con.close();
			}catch(Exception e2){}
			System.gc();		
		}
		if (ret == -3) return -3;
		String response = buffer.toString();
		String message = "registration successful";
		String altnick = "alternative nick:";
		// The reply text after the prefix is the suggested nick in toHex form.
		if (response.startsWith(altnick)){
			altNick = fromHex(response.substring(altnick.length()));
			return ALTERNATIVE_NICK_CODE;
		}
		else if (response.compareTo(message) == 0){
			saveData.addName(nick);
			saveData.save();
			return 0;
		}
		else{ 
			return -1;
		}
	}

	/**
	 * Expected reply layout is "00", then the player's score as 8 hex digits, then four entries of
	 * a 48-digit name (12 chars via decodeString) and an 8-digit score, 234 characters in all. Any
	 * other first two characters return -1 and leave the form untouched.
	 */
	public static int showStats(String result, Form resultForm){
		int curPos = 0;
		String name = "";
		int score = 0;
		int i = 0;

		if (!result.startsWith("00")){  
			return -1;
		}
		else{
			curPos = 2;
			score = parseHexInt(result, curPos, 8);	  
			curPos += 8; 	
			resultForm.append(TextResources.yourScoreText+" "+score+"\n\n"); 
			resultForm.append(TextResources.topScoresText);

			// Each entry is appended as rank, colon, name and score, starting with "1: ".
			for (int p = 0; p < 4;p++){
				name = decodeString(result, curPos, 48);
				curPos += 48;
				i = parseHexInt(result, curPos, 8);
				curPos += 8; 	
				name = Integer.toString(p+1) + ": " + name + " " + i;
				resultForm.append(name);	  
			}

			System.gc();
			return 0;
		}
	}


	/**
	 * sendScore returns "Broken" on any network error, which shows the error form. A reply that
	 * showStats rejects ends the screen, and a parsed one shows the filled result form.
	 */
	public void submitScore(int score, String name){
          String result = sendScore(score, name);
          
          if (result.startsWith("Broken")) showErrorForm();

		  else if (showStats(result, resultForm) != 0){
		    finished = true;
		  }
		  else{
		     showResultForm();
		  }
	}

	public static String sendScore(int score, String name){
		System.gc();
		name = name.trim();
		HttpConnection con = null;
		InputStream is = null;		
		String url = "";
		String hexScore = "";
		StringBuffer response = new StringBuffer("");
		String hexName = "";
		try{
			hexName = toHex(name);
                        // The score is XORed with a fixed constant and padded to eight hex digits
                        // before it goes into the URL. A negative result is already eight digits,
                        // because toHexString prints the two's complement.
                        score = score ^ 0xFEC17A11;
                        hexScore = Integer.toHexString(score);
			while (hexScore.length()<8){
			   hexScore = "0" + hexScore;
			}
                         
			String imei = System.getProperty("com.siemens.IMEI").trim();
			url = baseUrl+"hs.asp?appid="+"YOUR_APP_ID"+"&imei="+imei+"&nick="+hexName+"&hs="+hexScore;
			con = (HttpConnection)Connector.open(url);
			is = con.openInputStream();
			int c=0;
			while((c = is.read()) != -1){
				response.append((char) c);   
			}
		}catch(Exception e){
                        // Any exception, including the null pointer thrown when the IMEI property
                        // is missing, returns this marker string instead of a partial reply.
                        return "Broken";
		}finally{
			try{
			   is.close();   
			}catch(Exception e2){}
			try{
			  con.close();
			}catch(Exception e2){ }
		}
		String rv = response.toString();
		response = null;
		name = null;
		hexName = null;
		con = null;
		is = null;
		System.gc();
		return rv;
	}

         
	/**
	 * Copies len characters from index n and parses them as base 16; if the string is too short,
	 * the copy throws and 0 is returned.
	 */
	private static int parseHexInt(String s, int n, int len){
		 String digits = "";
		 try{
			 for (int i = 0; i < len; i++){
				digits+=s.charAt(n);
				n++;
			 }
		 }catch(Exception e)
		 {
		   return 0;	
		 }
	
		 return Integer.parseInt(digits, 16);
	  }                                

	/**
	 * Reads len hex digits from index n in groups of four, each group forming one 16-bit char.
	 * Zero groups are dropped, so padding disappears: "0041004200000000" gives "AB". If the string
	 * runs out, it returns what was decoded so far.
	 */
	private static String decodeString(String s, int n, int len)
	 {
	    String text = "";        // utf16 string / unicode
		try{
		   for (int i = 0; i < len; i+=4 )
		   {
	          char hi1 = s.charAt(n);
			  n++;
			  char lo1 = s.charAt(n);
			  n++;
			  char hi2 = s.charAt(n);
			  n++;
			  char lo2 = s.charAt(n);
			  n++;
			  int s1 = ((((Character.digit(hi1,16) << 4)
	                            | Character.digit(lo1, 16)) & 0xFF) << 8) |
	                          (((Character.digit(hi2,16) << 4)
	                            | Character.digit(lo2, 16)) & 0xFF);
	  	      if (s1 != 0)
			  {
			  	text+=(char)s1;
			  }
		   } 
		} catch (Exception e)
		{
		   return text;	
		}		  
		return text;                                                                                                                    
	 }     
	
	/**
	 * cIndex is the position of c in currentCommands, or the array's length when c is not there,
	 * as with okCommand.
	 */
	public void commandAction(Command c, Displayable d){
		int cIndex = 0;
		if (currentCommands != null){
			while(cIndex < currentCommands.length && currentCommands[cIndex] != c) cIndex++;
		}	
		switch(state){
		case GAMEOVER:
			if (c == okCommand){
				String name = nickBox.getString();
				// Longer names are cut to 15 characters; changing the stored name resets
				// SaveData.gems to 0 and saves.
				if (name.length() > 15)
					name = name.substring(0,15);
				name = name.trim();
				if (saveData.getEditName().trim().compareTo(name) != 0){
					saveData.setEditName(name);
					SaveData.gems = 0;
					saveData.save();
				}
					showRetryForm();
				break;
			}
			// other commands are handled like in the retry form
		case RETRY:
			// Index 0 is yes, and the wait form starts the registration; no, or a command not in
			// currentCommands, ends the screen.
			if (cIndex != 0){
				//GAME OVER!
				finished = true;
			}
			else{
				showWaitForm();
			}
			break;
		case ERROR:
			if (cIndex == 0){
				//RETRY COMMAND!	
				showRetryForm();
			}
			else{
				finished = true;
			}
			break;
		case RESULT:
			finished = true;
		        break;
			
		case 6:
			finished = true;
			break;
		case MESSAGE:
			finished = true;
			break;
		case WAITING:
			finished = true;
			break;
		case ALTNICK: //Alternative nicks...
			if (cIndex == 0){ //take the suggested nick
				saveData.setEditName(altNick);
				showRetryForm();
				break;
			}
			else if (cIndex == 1){ //make up own nick
				// Own nick returns to an empty nick box in the GAMEOVER state, so OK repeats the
				// name check and the submit question.
				createNickBox("");
				Display.getDisplay(midlet).setCurrent(nickBox);
				state = GAMEOVER;
				break;
			}
			else if (cIndex == 2){ // no...
				finished = true;
				gameAction = 0;
				break;
			}
		case LEVELUP:
			 // Leaving the level form shows the score alert and nick box. Only a new best score
			 // keeps the dialog going in GAMEOVER; otherwise the screen ends.
			 Display.getDisplay(midlet).setCurrent(alert,nickBox);
			 if (saveData.newBestScore){
			 	state = GAMEOVER;
			 	saveData.newBestScore = false;
			 }
			 else
			 	finished = true;
			 break;
		}
	}

	/**
	 * Detaches this listener from each form and drops the references so they can be collected;
	 * runScreen calls it after run() has returned.
	 */
	public void release(){
			nickBox = null;
			alert = null;
		
			okCommand = null;
			if (altNickForm != null){
			altNickForm.setCommandListener(null);
			altNickForm = null;
			}
			if (retryForm != null){
			retryForm.setCommandListener(null);
			retryForm = null;
			}
			if (errorForm != null){
			errorForm.setCommandListener(null);
			errorForm = null;
			}
			if (resultForm != null){
			resultForm.setCommandListener(null);
			resultForm = null;
			}
			if (messageForm != null){
			messageForm.setCommandListener(null);
			messageForm = null;
			}
			if (waitForm != null){
			waitForm.setCommandListener(null);
			waitForm = null;
			}
		System.gc();
	}

	/**
	 * Draws nothing; all visible content comes from the Forms, the Alert and the TextBox.
	 */
	public void paint(Graphics g){
	}

	/**
	 * runScreen reads this value after the screen's thread ends.
	 */
	public int getState(){		
		return result;
	}

}
