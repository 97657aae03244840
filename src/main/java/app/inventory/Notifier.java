package app.inventory;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Notices and questions over the screen, one Notifier a game. A notice goes away by itself after
 * its seconds or on the next key or tap. A question waits on the game's thread, which keeps
 * painting, until the player answers: confirm keys or the left soft key say yes, back or the right
 * soft key no.
 */
final class Notifier {
	private final GameCore game;
	String[] lines;
	private int framesLeft;
	private volatile boolean asking;
	private volatile int answer;

	private Notifier(GameCore game) {
		this.game = game;
	}

	static synchronized Notifier of(GameCore game) {
		if (game.notifier == null) {
			game.notifier = new Notifier(game);
		}
		return game.notifier;
	}

	void show(String text, Object reserved, int seconds) {
		lines = DataReader.wrapText(text, 160, false, 0, true);
		framesLeft = seconds * GameCore.FRAMES_PER_SECOND;
	}

	boolean confirm(String text, int reserved) {
		show(text, null, 0);
		game.painter.placeButton(0, 33, 250, 20, 20, -21);
		game.painter.placeButton(1, 187, 250, 20, 20, -22);
		answer = 0;
		asking = true;
		while (answer == 0) {
			game.frame();
		}
		asking = false;
		lines = null;
		return answer > 0;
	}

	/** Answers an open question with a key or a packed tap; while one is open it takes every input. */
	boolean answer(int key, int touch) {
		if (!asking) {
			return false;
		}
		if (touch != 0) {
			key = game.painter.pickButton(touch >> 16, touch & 0xffff);
		}
		if (key == -21 || key == -5 || key == Canvas.KEY_NUM5) {
			answer = 1;
		} else if (key == -22) {
			answer = -1;
		}
		return true;
	}

	/** Closes a shown notice; false when there was none. */
	boolean hide() {
		if (lines == null || asking) {
			return false;
		}
		lines = null;
		return true;
	}

	/** Counts a notice's time down, then shows the next queued one: its text, then its int[3]. */
	void tick() {
		if (lines != null && !asking && --framesLeft <= 0) {
			lines = null;
		}
		if (lines == null && game.messageQueue.size() >= 2) {
			show((String) game.messageQueue.elementAt(0), null, 2);
			game.messageQueue.removeElementAt(0);
			game.messageQueue.removeElementAt(0);
		}
	}

	void paint(Graphics g) {
		if (lines == null) {
			return;
		}
		int h = lines.length * game.painter.lineHeight + 16;
		int top = DataReader.screenHeight / 2 - h / 2;
		game.painter.drawBox(g, DataReader.screenWidth / 2 - 88, top, 176, h, 0x203050, 16, 16, 1, 5, 3);
		drawTextBox(g, DataReader.screenWidth / 2 - 80, top + 8, 160, h - 16, lines, 0, null, 0xffffff, 0, false);
		if (asking) {
			InventoryScreen.drawSideTexts(g, "\u662f", "\u5426", 33, 250, 0xffff00);
		}
	}

	/** Draws lines from first on, one lineHeight apart, as many as fit in the box. */
	void drawTextBox(Graphics g, int x, int y, int w, int h, String[] lines, int first, Object reserved, int colour, int outline,
			boolean reservedFlag) {
		g.setClip(x, y, w, h);
		for (int i = first; i < lines.length && (i - first) * game.painter.lineHeight < h; i++) {
			DataReader.drawOutlinedString(lines[i], x, y + (i - first) * game.painter.lineHeight, g, colour, outline, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, DataReader.screenWidth, DataReader.screenHeight);
	}
}
