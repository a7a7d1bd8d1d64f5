import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * This app displays a ripple effect using user camera.
 */
public class WaterEffect
			 extends MIDlet{

	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	/**
	 * Static, so repeated startApp or exit calls do not show the same ad twice.
	 */
	static boolean isStartInstanceRunning;
	static boolean isEndInstanceRunning;
	WaterCanvas canvas;

	/* ***********************************************************************
	* The framework for start end logic of application, developer codes are put
	* inside the functions.
	* *********************************************************************** */
	public void startMainApp() {
		//A resume keeps the canvas, its camera and its thread
		if(canvas!=null)
			return;
		try {
			canvas=new WaterCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			Thread myThread=new Thread(canvas);
			myThread.start();
		} catch(Exception ex)	{
			ex.printStackTrace();
		}
	}

	public void pauseMainApp() {
	}

	public void destroyApp(boolean unconditional) {

	}

	public void exit2() {
	}

	//Shows the end ad once before leaving
	public void exit() {
		// destroyApp is empty, so nothing is released before the end ad.
		destroyApp(true);
		vservMidlet = this;
		if(isEndInstanceRunning)
			return;

		isEndInstanceRunning = true;
		configHashTable = new Hashtable();

		configHashTable.put("cache", "YOUR_ZONE_ID");
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("showAt", "both");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("showAds", "true");

		VservManager vobj	=	new VservManager(vservMidlet, configHashTable);
		vobj.showAtEnd();
	}
	public void pauseApp() {
		// Pause is forwarded only once the main app has started.
		if(VservManager.startMainApp)
			pauseMainApp();
		else
			return;
	}
	public void constructorMainApp() {
		//In case of developer has to write some initialization logic, he can write here.
	}
	protected void startApp() {
		// startApp runs on launch and on every resume. Until VservManager.startMainApp is set, the
		// start ad is shown once instead of the app.
		if(VservManager.startMainApp)
			startMainApp();
		else
		{
			if(isStartInstanceRunning)
				return;

			isStartInstanceRunning	=	true;

			configHashTable = new Hashtable();
			configHashTable.put("cache", "YOUR_ZONE_ID");
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("showAt", "both");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("showAds", "true");
			VservManager vobj	=	new VservManager(this, configHashTable);
			vobj.showAtStart();
		}
	}
}
