package app.inventory;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game's MIDlet once on MicroEmulator's windowless 240 x 320 device. */
final class Phone {
	private static MIDlet midlet;

	static synchronized MIDlet midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", GameMIDlet.class.getName() });
			for (int i = 0; i < 100 && !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCore); i++) {
				Thread.sleep(50);
			}
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** A new game as the start creates it, with no saved game, its loop not running. */
	static GameCore newGame() throws Exception {
		MIDlet m = midlet();
		try {
			RecordStore.deleteRecordStore("save");
		} catch (Exception none) {
			// no saved game yet
		}
		return new GameCore(m);
	}

	static int tap(int x, int y) {
		return x << 16 | y;
	}

	static int[] pixels(Image image, int x, int y, int w, int h) {
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, x, y, w, h);
		return pixels;
	}

	/** How many pixels of the area have about the colour rgb (text is drawn smoothed). */
	static int count(Image image, int x, int y, int w, int h, int rgb) {
		int[] pixels = pixels(image, x, y, w, h);
		int n = 0;
		for (int i = 0; i < pixels.length; i++) {
			int off = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				off += Math.abs((pixels[i] >> shift & 0xff) - (rgb >> shift & 0xff));
			}
			if (off < 96) {
				n++;
			}
		}
		return n;
	}

	/** Answers, as the player would with key or tap, the question the game's thread is about to ask. */
	static Thread answer(final GameCore game, final int key, final int touch) {
		Thread player = new Thread() {
			public void run() {
				while (!Notifier.of(game).answer(key, touch)) {
					Thread.yield();
				}
			}
		};
		player.start();
		return player;
	}

	/** What the game shows now: the screen and any notice over it. */
	static Image shot(GameCore game) {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		game.paint(g);
		return image;
	}
}
