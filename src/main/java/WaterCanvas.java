/*
 * Shows the live camera until the first key press or tap, then freezes a snapshot scaled to the
 * screen width and animates water ripples over it. The platform calls paint and the input
 * handlers, while a separate thread loops in run: it takes the snapshot once img is null, steps
 * the ripple simulation, sleeps 80 ms and requests a repaint. Input only adds height to the wave
 * field through addRippleEffect, and rippleEffect turns that field into displaced pixels in
 * ripple, which paint draws. The height fields, the swapped oldind and newind offsets and
 * currentState are shared between the event calls and the loop thread without locking.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * Displays water ripples on user video
 */
public class WaterCanvas extends Canvas implements Runnable{
	
	//Camera
	Player mPlayer;
	VideoControl mVideoControl;
	
	//Water effect
	final int STATE_CAMERA=0;
	final int STATE_WATER_EFFECT=1;
	
	/**
	 * Input sets img back to null to make the run loop take a snapshot; data keeps the unrippled
	 * pixels and ripple holds the displayed frame.
	 */
	Image img;
	int imgWidth;
	int imgHeight;
	int[] data;
	int [] ripple;
	/**
	 * Holds two wave height fields back to back, read from offsets oldind and newind; the first
	 * starts one row in, so row zero is never written and stays zero as padding above the top row.
	 */
	short[] output_data;
	int oldind;
	int newind;
	int mapind;
	int i=0;
	int riprad=3;
	boolean inside=false;
	int keyX;
	int keyY;
	MIDlet mm;
	int fishX=100;
	int fishY=100;
	int currentState=STATE_CAMERA;
	int screenHeight=this.getHeight();
	int screenWidth=this.getWidth();
	String processString="";
	boolean cameraVisible;
	boolean DEBUG=false;
	Image exit;
	TwistCanvas tc;
	long preTime=System.currentTimeMillis();
	
	/**
	 * Constructor
	 * @param m
	 */
	WaterCanvas(MIDlet m){
		frameTime=0;
		this.mm=m;
		//Full Screen Mode
		this.setFullScreenMode(true);
		//Initializes variables
		try{
			// Failures loading the exit image or the camera are only printed, so construction
			// still finishes and tc is created.
			exit=Image.createImage("/topexiton.png");
			//Create player to capture video from camera
			mPlayer= Manager.createPlayer("capture://video");
			mPlayer.realize(); //Realize to check resources available
		}catch(Exception e){
			e.printStackTrace();
		}
		tc=new TwistCanvas(mm);
	}
	
	/**
	 * Releases and repeats run the same handler, so one press and release moves the ripple point
	 * twice, 6 pixels in total.
	 */
	public void keyReleased(int key){
		this.keyPressed(key);
	}
	
	public void keyRepeated(int key){
		this.keyPressed(key);
	}
	
	public void keyPressed(int key){
		
        boolean querty=false;
        //Keyboard mapping
        int ka=getGameAction(key);
        boolean keyChanged=false;
        
        //QWERTY keyboard
        if(getGameAction('0')==0 && getGameAction('1')==0 && getGameAction('2')==0 && getGameAction('3')==0 && getGameAction('4')==0 && getGameAction('5')==0 && getGameAction('6')==0
        	&& getGameAction('7')==0 && getGameAction('8')==0 && getGameAction('9')==0){
        	querty=true;
        	if(key==0x6a){
        		key='#';
        		keyChanged=true;
        	}
        	if(key==0x75 && !keyChanged){
        		key='*';
        		keyChanged=true;
        	}
        	if(key==0x6D && !keyChanged){
        		key='0';
        		keyChanged=true;
        	}
        	if(key==0x72 && !keyChanged){
        		key='1';
        		keyChanged=true;
        	}
        	if(key==0x74 && !keyChanged){
        		key='2';
        		keyChanged=true;
        	}
        	if(key==0x79 && !keyChanged){
        		key='3';
        		keyChanged=true;
        	}
        	if(key==0x66 && !keyChanged){
        		key='4';
        		keyChanged=true;
        	}
        	if(key==0x67 && !keyChanged){
        		key='5';
        		keyChanged=true;
        	}
        	if(key==0x68 && !keyChanged){
        		key='6';
        		keyChanged=true;
        	}
        	if(key==0x76 && !keyChanged){
        		key='7';
        		keyChanged=true;
        	}
        	if(key==0x62 && !keyChanged){
        		key='8';
        		keyChanged=true;
        	}
        	if(key==0x6E && !keyChanged){
        		key='9';
        		keyChanged=true;
        	}
        }
        //'#' key opens the promotion
        if(key=='#'){
        	tc.callPromotion(mm,tc);
        }
		// The first key leaves the camera view; clearing img makes the run loop take the snapshot.
		switch(currentState){
		case STATE_CAMERA:
			img=null;
			currentState=STATE_WATER_EFFECT;
		break;
		case STATE_WATER_EFFECT:
			if(ka==UP || key=='2'){
				keyY-=3;
			}
			if(ka==DOWN || key=='8'){
				keyY+=3;
			}
			if(ka==RIGHT || key=='6'){
				keyX+=3;
			}
			if(ka==LEFT || key=='4'){
				keyX-=3;
			}
			// Coordinates wrap around the screen edges; for example keyX at 1 moved left becomes
			// -2 and is then set to screenWidth-3.
			if(keyX>screenWidth){
				keyX=0;
			}
			if(keyY>screenHeight){
				keyY=0;
			}
			if(keyX<0){
				keyX=screenWidth-3;
			}
			if(keyY<0){
				keyY=screenHeight-3;
			}
			addRippleEffect(keyX,keyY);
		break;
		}
	}
	
	/**
	 * Add ripple effect at point provided.
	 */
	void addRippleEffect(int dx,int dy)
	{
		// Raises a 6 by 6 square (riprad 3, upper bounds exclusive) by 512 in the field at oldind;
		// cells outside the image are skipped, and before any snapshot imgWidth and imgHeight are
		// 0, so nothing is written.
		for(int j = dy - riprad; j < dy+riprad;j++)
		{
			for(int k = dx - riprad; k < dx+riprad; k++)
			{
				if(j >= 0 && j < imgHeight && k >= 0 && k < imgWidth)
				{
					output_data[oldind+j * imgWidth + k] += 0x0200;// 512
				}
			}
		}
	}
	
	
    public void pointerPressed(int X,int Y) {
		switch(currentState){
		// No break here, so a tap on the camera view also falls through to the exit test and the
		// ripple code.
		case STATE_CAMERA:
			img=null;
			currentState=STATE_WATER_EFFECT;
		case STATE_WATER_EFFECT:
			//Exit button tapped
			if(X>this.getWidth()-exit.getWidth() && Y<exit.getHeight()){
				tc.callPromotion(mm,tc);
			}
			addRippleEffect(X,Y);
		break;
		}
    }
    
    public void pointerDragged(int X,int Y) {
		switch(currentState){
		case STATE_CAMERA:
			img=null;
			currentState=STATE_WATER_EFFECT;
		case STATE_WATER_EFFECT:
			addRippleEffect(X,Y);
		break;
		}
    }
	
	void rippleEffect()
	{
		inside=true;
		short data1=0;
		
		int displacement = 1024;
		int hheight = (imgHeight >> 1);
		int hwidth = (imgWidth >> 1);

		// Swaps the two fields with i as a temporary, so the field written last frame supplies the
		// neighbours and the other is overwritten; i is then reset to index output pixels.
		i=oldind;
		oldind=newind;
		newind=i;
		i=0;
		mapind = oldind;
		
		for(int y = 0; y < imgHeight; y++)
		{
			for(int x = 0; x < imgWidth; x++ )
			{
				
				// New height is half the sum of the four neighbours minus this cell's older value,
				// then damped by a sixteenth; four neighbours of 512 and an old value of 0 give
				// 1024, minus 64 is 960. At row ends mapind-1 and mapind+1 read the adjacent row.
				data1 = (short)(							//the data
					((
					output_data[mapind - imgWidth] +	//top 
					output_data[mapind + imgWidth]+		//bottom
					output_data[mapind-1]+				//left
					output_data[mapind+1]) >> 1)			//right
					);
				
				data1 -= output_data[newind + i];	//minus old data
				data1 -= (data1>>4);
				// After storing the height, the pixel is scaled away from the image centre by
				// (1024 - height)/1024: height 0 samples the same pixel, height 512 with x 100
				// right of centre samples 50 right of centre.
				output_data[newind + i] = data1;
				///where data=0 then still, where data>0 then wave
				data1 = (short)(displacement - data1);
				
				//offsets
				int a = ( ((x-hwidth) * data1 / displacement) + hwidth );
				int b = ( ((y-hheight) * data1 / displacement) + hheight );

				//bounds check

				if(a >= imgWidth) a = imgWidth - 1;
				// Clamping keeps sampled coordinates inside the image, so large heights repeat
				// edge pixels.
				if(a < 0) a = 0;
				if(b >= imgHeight) b = imgHeight - 1;
				if(b < 0) b = 0;

				ripple[i] = data[a + (b * imgWidth)];
				mapind++;
				i++;
			}

		}
		inside=false;
	}
	int frameTime;
	/**
	 * In camera state each repaint calls startVideoControl; in water state it draws the ripple
	 * frame, the exit image and the last frameTime in yellow.
	 */
	protected void paint(Graphics g){
		switch(currentState){
		case STATE_CAMERA:
			this.startVideoControl();
		break;
		case STATE_WATER_EFFECT:
			g.drawRGB(ripple,0,imgWidth,0,0,imgWidth,imgHeight,false);
			g.drawImage(exit,this.getWidth()-exit.getWidth(),0,0);
			g.setColor(255,255,0);
			g.drawString(frameTime+"",10,10,0);
		break;
		}
	}
	
	public void run(){
		while(true){
			try{
				if(STATE_CAMERA==currentState){
				}else if(STATE_WATER_EFFECT==currentState){
					// Builds the image once per entry to water state, scaling the snapshot to
					// screen width with its aspect ratio kept; a 640x480 snapshot on a 240-wide
					// screen becomes 240x180.
					if(img==null){
						byte[] raw=mVideoControl.getSnapshot(null);
						Image snapshot=Image.createImage(raw, 0, raw.length);
						if(raw==null){
							raw = mVideoControl.getSnapshot("encoding=jpeg&width=480&height=640");
							snapshot=Image.createImage(raw, 0, raw.length);
						}
						if(raw==null){
							tc.callPromotion(mm,tc);
						}
						int currentImageWidth=snapshot.getWidth();
						int currentImageHeight=snapshot.getHeight();
						int finalImageWidth=this.screenWidth;
						int finalImageHeight=this.screenWidth*snapshot.getHeight()/snapshot.getWidth();
						int[] data1=new int[currentImageWidth*currentImageHeight];
						snapshot.getRGB(data1,0,currentImageWidth,0,0,currentImageWidth,currentImageHeight);
						data=new int[finalImageWidth*finalImageHeight];
						data=reescalaArray(data1,currentImageWidth,currentImageHeight,finalImageWidth,finalImageHeight);
						img=Image.createRGBImage(data,finalImageWidth,finalImageHeight,false);
						imgWidth=img.getWidth();
						imgHeight=img.getHeight();
						keyX=imgWidth/2;
						keyY=imgHeight/2;
						data=new int[imgWidth*imgHeight];
			
						ripple= new int[imgWidth*imgHeight];
						// Room for two fields of imgHeight+2 rows; oldind starts one row in and
						// newind starts imgHeight rows after it.
						output_data = new short[imgWidth*(imgHeight+2)*2];
			
						//load it
						img.getRGB(data,0,img.getWidth(),0,0,img.getWidth(),img.getHeight());
						img.getRGB(ripple,0,img.getWidth(),0,0,img.getWidth(),img.getHeight());
						oldind=imgWidth;newind=imgWidth*imgHeight+imgWidth;
						
						data1=null;
						snapshot=null;
						raw=null;
						
						// The camera view is hidden and the player stopped once the still frame is
						// ready; paint restarts it when the state returns to camera.
						mVideoControl.setVisible(false);
						mPlayer.stop();
						cameraVisible=false;
					}
				}
			}catch(Exception e){
				//Back to the camera, so that the failed picture is not taken again each frame
				currentState=STATE_CAMERA;
				tc.callPromotion(mm,tc);
				e.printStackTrace();
			}
			// rippleEffect runs in every state; with no snapshot imgWidth and imgHeight are 0, so
			// its loops do nothing. frameTime covers the simulation, the 80 ms sleep and the
			// repaint request.
			preTime=System.currentTimeMillis();
			this.rippleEffect();
			try{
				Thread.sleep(80);
			}catch(Exception e){
			}
			repaint();
			frameTime=(int)(System.currentTimeMillis()-preTime);
		}
	}
	
	/**
	 * This method launches video control using the camera on a canvas
	 */
	public void startVideoControl(){
		try{
			// The control and display location are set up only on the first call; later calls from
			// paint only restart the player and show the video, with errors ignored so the next
			// paint tries again.
			if(mVideoControl==null){
				//Only if camera was off
				mVideoControl=(VideoControl) mPlayer.getControl("VideoControl");
				//VideoControl activation
				mVideoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
				//Displays camera a quarter of the way down the screen, full screen as fallback
				try{
					mVideoControl.setDisplayLocation(0, screenHeight/4);
				}catch(Exception me){
					try{
						mVideoControl.setDisplayFullScreen(true);
					}catch(MediaException me2){
						processString=me2.toString();
						if(DEBUG)me2.printStackTrace();
					}
				}
			}
			cameraVisible=true;
		}catch(Exception e){
			if(DEBUG)e.printStackTrace();
		}
		//Keep on trying to start video control until is up
		try{
			cameraVisible=true;
			mPlayer.start();
			mVideoControl.setVisible(true);
		}catch(Exception e){
		}
	}
	
	
	/**
	 * Nearest-neighbour scaling from x by y to x2 by y2 pixels: each output pixel copies the
	 * source at (xx*x/x2, yy*y/y2); with x 640 and x2 240, xx 3 reads column 8.
	 */
	private int[] reescalaArray(int[] ini,int x, int y, int x2, int y2){
		int[] out = new int[x2*y2];

		int dx,dy,xx,yy;
		for(yy=0; yy<y2; yy++){
			dy = (yy*y/y2);
			for(xx=0; xx<x2; xx++) {
				dx = (xx*x/x2);
				out[(x2*yy+xx)] = ini[(x*dy+dx)];
			}
		}

		return out;
	}
	
}
