package ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the game's screen and starts its thread.
 */
public final class GameMidlet extends MIDlet {
	private GameScreen screen;

	protected void startApp() {
		// startApp runs again after each pause, so the screen and its thread are made only once.
		if (screen == null) {
			screen = new GameScreen();
			Display.getDisplay(this).setCurrent(screen);
			new Thread(screen).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
