import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Promotion screen shown on the way out, any key or tap leaves the app
 */
public class TwistCanvas extends Canvas{
	
	MIDlet mm;
	
	/**
	 * Constructor
	 * @param m
	 */
	TwistCanvas(MIDlet m){
		this.mm=m;
		//Full Screen Mode
		this.setFullScreenMode(true);
	}
	
	/**
	 * Shows the promotion screen
	 */
	public void callPromotion(MIDlet m,TwistCanvas t){
		// Shows t on m's display; the fields of this canvas are not used.
		Display.getDisplay(m).setCurrent(t);
	}
	
	protected void paint(Graphics g){
		g.setColor(0,0,96);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(255,255,0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
		// Text tops sit at 1/3, 1/2 and 3/4 of the height.
		g.drawString("Water Effect",getWidth()/2,getHeight()/3,Graphics.TOP|Graphics.HCENTER);
		g.setColor(255,255,255);
		g.setFont(Font.getDefaultFont());
		g.drawString("More apps soon!",getWidth()/2,getHeight()/2,Graphics.TOP|Graphics.HCENTER);
		g.drawString("Press any key",getWidth()/2,getHeight()*3/4,Graphics.TOP|Graphics.HCENTER);
	}
	
	/**
	 * Any key ends the app; mm must be a WaterEffect, or the cast throws ClassCastException.
	 */
	public void keyPressed(int key){
		((WaterEffect)mm).exit();
	}
	
	public void pointerPressed(int X,int Y){
		((WaterEffect)mm).exit();
	}
}
