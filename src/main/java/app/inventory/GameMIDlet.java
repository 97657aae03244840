package app.inventory;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game and shows it full screen.
 */
public final class GameMIDlet extends MIDlet {
	private GameCore game;

	protected void startApp() {
		if (game == null) {
			game = new GameCore(this);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
