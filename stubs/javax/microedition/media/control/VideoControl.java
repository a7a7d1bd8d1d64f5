/*
 * Declares only part of JSR-135 VideoControl, which also has size and position getters.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the JSR-135 VideoControl: only what WaterCanvas uses.
 */
public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO=1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
