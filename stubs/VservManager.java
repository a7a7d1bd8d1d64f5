import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK: shows no ad, only opens and closes the app.
 */
public class VservManager {

	static boolean startMainApp;
	MIDlet midlet;

	public VservManager(MIDlet m, Hashtable config){
		this.midlet=m;
	}

	/**
	 * Start ad: opens the gate and starts the app
	 */
	public void showAtStart(){
		startMainApp=true;
		((WaterEffect)midlet).startMainApp();
	}

	/**
	 * End ad: ends the app
	 */
	public void showAtEnd(){
		midlet.notifyDestroyed();
	}
}
