/*
 * Gives a camera whose snapshot is the file named by camera.image; other locators throw, unlike
 * JSR-135.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for the phone's camera: ahead of the emulator's Manager on the class path.
 * Its snapshot is the picture file named by the system property camera.image.
 */
public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if(!"capture://video".equals(locator)){
			throw new MediaException("No player for "+locator);
		}
		return new Camera();
	}

	/**
	 * The camera Player, which is also its VideoControl
	 */
	static class Camera implements Player, VideoControl {
		public byte[] getSnapshot(String imageType) throws MediaException {
			String name=System.getProperty("camera.image");
			if(name==null){
				throw new MediaException("camera.image is not set");
			}
			try{
				return Files.readAllBytes(Paths.get(name));
			}catch(IOException e){
				throw new MediaException(e.toString());
			}
		}

		public Control getControl(String type){
			return "VideoControl".equals(type) ? this : null;
		}

		public Control[] getControls(){
			return new Control[]{this};
		}

		public Object initDisplayMode(int mode, Object arg){
			return null;
		}

		public void setDisplayLocation(int x, int y){
		}

		public void setDisplayFullScreen(boolean fullScreenMode){
		}

		public void setVisible(boolean visible){
		}

		public void realize(){
		}

		public void prefetch(){
		}

		public void start(){
		}

		public void stop(){
		}

		public void deallocate(){
		}

		public void close(){
		}

		public long setMediaTime(long now){
			return 0;
		}

		public long getMediaTime(){
			return TIME_UNKNOWN;
		}

		/**
		 * Always REALIZED here, while a JSR-135 Player's state follows realize, start and close.
		 */
		public int getState(){
			return REALIZED;
		}

		public long getDuration(){
			return TIME_UNKNOWN;
		}

		public String getContentType(){
			return null;
		}

		public void setLoopCount(int count){
		}

		public void addPlayerListener(PlayerListener l){
		}

		public void removePlayerListener(PlayerListener l){
		}
	}
}
