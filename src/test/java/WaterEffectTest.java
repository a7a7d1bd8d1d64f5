/*
 * Launches the WaterEffect MIDlet in the headless emulator once per test and drives its
 * WaterCanvas through direct calls to its pointer and key handlers. The camera picture is a
 * gradient written to a temporary PNG; the camera.image property points the camera snapshot at
 * that file. Each test starts once the viewfinder is visible and ends once the MIDlet is gone, so
 * every launch is fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in the headless emulator, one test for each thing it does
 */
public class WaterEffectTest {

	/**
	 * 88x66, a 4:3 picture, so the scaled height can be checked against the width.
	 */
	static BufferedImage picture=new BufferedImage(88,66,BufferedImage.TYPE_INT_RGB);
	static File pictureFile;
	MIDlet m;
	WaterCanvas c;

	@BeforeClass
	public static void writePicture() throws Exception {
		for(int y=0;y<66;y++){
			for(int x=0;x<88;x++){
				// Red rises with x and green with y, so each pixel shows where it came from:
				// (87,65) is 255,255 and (44,33) is 128,129, with blue fixed at 0x40.
				picture.setRGB(x,y,(x*255/87)<<16 | (y*255/65)<<8 | 0x40);
			}
		}
		pictureFile=File.createTempFile("camera",".png");
		pictureFile.deleteOnExit();
		ImageIO.write(picture,"png",pictureFile);
	}

	@Before
	public void start() throws Exception {
		System.setProperty("camera.image",pictureFile.getPath());
		// Static fields outlive a single test in this JVM, so the flag is reset before each
		// launch.
		WaterEffect.isEndInstanceRunning=false;
		Headless.main(new String[]{"--usesystemclassloader","WaterEffect"});
		m=MIDletBridge.getCurrentMIDlet();
		await("the camera screen",()->Display.getDisplay(m).getCurrent() instanceof WaterCanvas);
		c=(WaterCanvas)Display.getDisplay(m).getCurrent();
		//A tap before the viewfinder is up finds no camera
		await("the viewfinder",()->c.cameraVisible);
	}

	@After
	public void stop() throws Exception {
		// Waits until the canvas is back in camera state or holds a picture, so destruction
		// doesn't cut a capture short.
		await("a still run loop",()->c.currentState==c.STATE_CAMERA || c.img!=null);
		// The hash test has already ended the MIDlet, so it is only destroyed here if it is still
		// current.
		if(MIDletBridge.getCurrentMIDlet()==m){
			m.notifyDestroyed();
		}
		await("the launcher",()->MIDletBridge.getCurrentMIDlet()!=m);
	}

	/**
	 * Polls up to 100 times, 50 ms apart, about five seconds in all; the final check lets a late
	 * success pass and names what timed out.
	 */
	static void await(String what,BooleanSupplier done) throws InterruptedException {
		for(int t=0;t<100 && !done.getAsBoolean();t++){
			Thread.sleep(50);
		}
		assertTrue("waited for "+what,done.getAsBoolean());
	}

	void takePicture() throws Exception {
		// (60,100) keeps clear of the top-right corner, which exitIconShowsPromotion uses as the
		// exit icon.
		c.pointerPressed(60,100);
		await("the picture",()->c.img!=null);
	}

	@Test
	public void startShowsCamera() throws Exception {
		assertEquals(c.STATE_CAMERA,c.currentState);
		assertTrue(c.cameraVisible);
		//A pause and resume keeps the same canvas
		MIDletBridge.getMIDletAccess(m).pauseApp();
		MIDletBridge.getMIDletAccess(m).startApp();
		Thread.sleep(300);
		assertSame(c,Display.getDisplay(m).getCurrent());
	}

	@Test
	public void tapTakesScaledPicture() throws Exception {
		takePicture();
		assertEquals(c.STATE_WATER_EFFECT,c.currentState);
		assertEquals(c.getWidth(),c.imgWidth);
		assertEquals(c.imgWidth*66/88,c.imgHeight);
		// With a 176-wide screen the height is 176*66/88=132, so screen pixel (101,51) samples
		// source (50,25); the mask drops alpha.
		assertEquals(picture.getRGB(101*88/176,51*66/132)&0xFFFFFF,c.data[51*c.imgWidth+101]&0xFFFFFF);
	}

	@Test
	public void tapAndDragMakeRipplesThere() throws Exception {
		takePicture();
		c.pointerPressed(30,30);
		c.pointerDragged(140,100);
		int w=c.imgWidth;
		await("ripples",()->c.ripple[30*w+30]!=c.data[30*w+30] && c.ripple[100*w+140]!=c.data[100*w+140]);
		// (30,100) was neither tapped nor dragged over, so it keeps the plain picture.
		assertEquals(c.data[100*w+30],c.ripple[100*w+30]);
	}

	@Test
	public void keysMoveRipplePoint() throws Exception {
		takePicture();
		int x=c.keyX,y=c.keyY;
		c.keyPressed('6');
		// Each key moves the point 3 pixels: '6' and '4' along x, '2' and '8' along y.
		assertEquals(x+3,c.keyX);
		c.keyPressed('4');
		assertEquals(x,c.keyX);
		c.keyPressed('2');
		assertEquals(y-3,c.keyY);
		c.keyPressed('8');
		assertEquals(y,c.keyY);
		// The RIGHT game action moves the point like '6'.
		c.keyPressed(c.getKeyCode(Canvas.RIGHT));
		assertEquals(x+3,c.keyX);
		c.keyX=c.getWidth()-1;
		c.keyPressed('6');
		// Stepping past the right edge wraps to 0, and stepping left from 0 lands at width-3.
		assertEquals(0,c.keyX);
		c.keyPressed('4');
		assertEquals(c.getWidth()-3,c.keyX);
	}

	@Test
	public void hashShowsPromotionThenKeyLeaves() throws Exception {
		c.keyPressed('#');
		await("the promotion",()->Display.getDisplay(m).getCurrent() instanceof TwistCanvas);
		((TwistCanvas)Display.getDisplay(m).getCurrent()).keyPressed('5');
		await("the end of the MIDlet",()->MIDletBridge.getCurrentMIDlet()!=m);
	}

	@Test
	public void exitIconShowsPromotion() throws Exception {
		c.pointerPressed(c.getWidth()-1,0);
		await("the promotion",()->Display.getDisplay(m).getCurrent()==c.tc);
	}

	@Test
	public void missingPictureLeadsToPromotion() throws Exception {
		// The missing file makes the snapshot fail, which must end in the promotion with no
		// picture.
		System.setProperty("camera.image",pictureFile.getPath()+".missing");
		c.pointerPressed(60,100);
		await("the promotion",()->Display.getDisplay(m).getCurrent() instanceof TwistCanvas);
		assertNull(c.img);
		//The promotion is shown once, not again each frame
		Display.getDisplay(m).setCurrent(c);
		Thread.sleep(300);
		assertSame(c,Display.getDisplay(m).getCurrent());
	}
}
