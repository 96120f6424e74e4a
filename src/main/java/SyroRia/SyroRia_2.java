/*
 * Drives the application: the constructor loads saved data, and startApp loads resources and opens
 * an SMS listener. It then runs screens one at a time in a state loop until a menu choice exits.
 * Each screen runs on its own thread through runScreen, which blocks until that thread ends and
 * returns the screen's state. Incoming SMS messages are stored by receiveData and shown as message
 * dialogs before the next menu.
 */
package SyroRia;

import com.siemens.mp.game.Light;
import com.siemens.mp.game.Sound;
import com.siemens.mp.io.Connection;
import com.siemens.mp.io.ConnectionListener;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SyroRia_2 extends MIDlet implements ConnectionListener {
	static Random random = new Random();
	String[] received;
	public static int receivedCount = 0;
	private boolean sending = false;
	static MIDlet instance;
	public final static String smsNumber = "555000123";
	public final static String aboutText = "Developed by Example Studio\nVersion: 1.06"; 

	SaveData gameData;
	TextResources strings = new TextResources();
	
		protected void destroyApp(boolean unconditional){
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	protected void pauseApp(){
		notifyPaused();
	}

	public SyroRia_2(){
		gameData = new SaveData();
		gameData.load();
		
	}

	/**
	 * Six gc calls run before the switch to free memory. After the screen becomes current, the
	 * caller spins until the canvas thread ends, then reads the result and releases the screen.
	 */
	public int runScreen(BaseCanvas s, String text){
		for(int i=0; i < 6; i++){
			Runtime.getRuntime().gc();
		}
	    Display.getDisplay(this).setCurrent(s) ;  
		// setCurrent is carried out later: the screen must be current before its thread shows an alert
		while (Display.getDisplay(this).getCurrent() != s) try { Thread.sleep(10); } catch (InterruptedException e) {}
		Thread canvasThread = new Thread(s);
		canvasThread.start();
		while(canvasThread.isAlive());
		canvasThread = null;
		int retVal = s.getState();
		s.release();
		s = null;
		System.gc();
		return retVal;
	}

	private static Connection connection;
	
    /**
     * Creates the SMS connection only once and registers instance as its listener, so instance
     * must be set first, as startApp does.
     */
    public static void openConnection() {
        if (connection == null) {
            connection = new Connection("SMS:0815:"+smsNumber);
            connection.setListener((ConnectionListener)instance);            
        }
    }

    public static void closeConnection() {
        connection.setListener(null);
        connection = null;
    }

	/**
	 * Synchronized with the drain in startApp. At most 20 messages are kept and later ones are
	 * dropped; each byte becomes one char.
	 */
	public synchronized void receiveData(byte[] data) {
		if (receivedCount > 19) return;
		Sound.playTone(250, 20);
		StringBuffer stringData = new StringBuffer();
		for (int p = 0; p < (data.length);p++){
		   stringData.append((char) data[p]);
		}
		received[receivedCount] = stringData.toString();
		receivedCount++;
	}

	protected void startApp(){
		int state = 1;
		int returnVal;
		instance = this;
		System.gc();
		Light.setLightOn();
		ResourceLoader resources = new ResourceLoader();
		resources.load("res-head.bin","res.bin");
		receivedCount = 0;
		received = new String[20];
		
		openConnection();

		try{Thread.sleep(100);}catch(Exception e){}

		// state 1 shows the splash, 2 shows waiting messages and then the menu, 3 runs a game, and
		// 0 leaves the loop.
		while(state != 0){
			switch(state){
			case 1:
				returnVal = runScreen(new SplashScreen(this, resources),"");
				state = 2;
				break;
			case 2:
				while (receivedCount > 0){
					sending = false;
					String message;
					// Messages are taken from the end, so the newest is shown first: with three
					// stored, received[2], [1] and [0] follow in turn.
					synchronized (this) { message = received[--receivedCount]; }
					runScreen(new AlertScreen(this,gameData,AlertScreen.MESSAGE,message),"");
				}
				returnVal = runScreen(new MenuScreen(this,gameData),"");
				// 0: start the game, 1: show the menu again, anything else: exit
				if (returnVal == 0) state = 3;
				else if (returnVal == 1) state = 2;
				else state = 0;
				break;
			case 3:
				System.gc();
				Display display = Display.getDisplay(this);
				runScreen(new GameScreen(gameData, resources, this, display),"");
				System.gc();
				// The post-game dialog runs only for a new best score or a level up, and the
				// best-score flag is cleared afterwards.
				if (gameData.newBestScore || GameScreen.levelUp){
					returnVal = runScreen(new AlertScreen(this,gameData, AlertScreen.GAMEOVER,null),"");
					gameData.save();
					gameData.newBestScore = false;
				}
				state = 1;
				break;
			}
		}
		Light.setLightOff();
		closeConnection();
		resources.release();
		destroyApp(true);
	}
}
