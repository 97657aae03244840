package app.inventory;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's state, its canvas and its loop. Keys and taps are queued by the event thread and
 * handed to the open screen's handleKey on the game's own thread, which also counts the frames and
 * paints the screen with any notice over it. The warehouse (menu 11) is the one screen this
 * program has: when the menu moves to another, the game ends.
 */
public final class GameCore extends Canvas implements Runnable {
	static final int FRAMES_PER_SECOND = 20;
	static final int WAREHOUSE = 11;

	DataReader painter;
	Player player;
	Stock stock;
	String[] strings;
	/** Notices as pairs: the text, then an int[3]. */
	Vector messageQueue = new Vector();
	/** Set when the menu changed to a new screen, which is then opened. */
	boolean refresh;
	/** Rows of the warehouse grid. */
	short pageSize;
	int expandLevel;
	int classIndex;
	int playerIndex;
	int repaintFlags;
	int[] ticks = new int[1];
	WarehouseScreen screen;
	Notifier notifier;

	private final int[] menus = new int[1];
	private final Vector input = new Vector();
	private final MIDlet midlet;
	private volatile boolean running = true;

	GameCore(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		Vector texts = DataReader.readLines("/data/strings.txt");
		strings = new String[Integer.parseInt(DataReader.split((String) texts.lastElement(), '=')[0]) + 1];
		for (int i = 0; i < texts.size(); i++) {
			String[] text = DataReader.split((String) texts.elementAt(i), '=');
			strings[Integer.parseInt(text[0])] = text[1];
		}
		Vector settings = DataReader.readLines("/data/settings.txt");
		classIndex = DataReader.setting(settings, "classIndex");
		playerIndex = DataReader.setting(settings, "playerIndex");
		pageSize = (short) DataReader.setting(settings, "warehouseRows");
		painter = new DataReader(this);
		player = new Player(painter, settings);
		stock = new Stock(player, DataReader.setting(settings, "bagRoom"));
		painter.loadData();
		painter.previousMenu = setMenu(0, 0, false);
		setMenu(0, WAREHOUSE, true);
		open();
	}

	/** Sets the menu id of layer when set is true; returns the layer's menu id. */
	int setMenu(int layer, int id, boolean set) {
		if (set) {
			menus[layer] = id;
		}
		return menus[layer];
	}

	/** The refine multiplier of a weapon: each level adds its own number, 1 + 2 + ... + level. */
	static int levelScale(int level) {
		return level * (level + 1) / 2;
	}

	private void open() {
		InventoryScreen.selectedCategory = WAREHOUSE;
		screen = new WarehouseScreen(this);
	}

	public void run() {
		painter.relayout();
		while (running) {
			while (running && !input.isEmpty()) {
				int[] event = (int[]) input.elementAt(0);
				input.removeElementAt(0);
				if (Notifier.of(this).hide()) {
					continue;
				}
				screen.handleKey(event[0], event[1]);
				if (setMenu(0, 0, false) != WAREHOUSE) {
					running = false;
					midlet.notifyDestroyed();
				} else if (refresh) {
					refresh = false;
					open();
				} else if (painter.dirty) {
					repaint();
					serviceRepaints();
				}
			}
			if (running) {
				frame();
			}
		}
	}

	/** One frame: counts it, lets notices come and go, paints and waits. */
	void frame() {
		ticks[0]++;
		Notifier.of(this).tick();
		repaint();
		serviceRepaints();
		try {
			Thread.sleep(1000 / FRAMES_PER_SECOND);
		} catch (InterruptedException e) {
			running = false;
		}
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0x202838);
		g.fillRect(0, 0, getWidth(), getHeight());
		screen.paint(g);
		g.setClip(0, 0, getWidth(), getHeight());
		Notifier.of(this).paint(g);
	}

	/** The emulator's soft keys, -6 and -7, reach the screens as -21 and -22. */
	protected void keyPressed(int keyCode) {
		if (keyCode == -6) {
			keyCode = -21;
		} else if (keyCode == -7) {
			keyCode = -22;
		}
		if (!Notifier.of(this).answer(keyCode, 0)) {
			input.addElement(new int[] { keyCode, 0 });
		}
	}

	protected void pointerPressed(int x, int y) {
		if (!Notifier.of(this).answer(0, x << 16 | y)) {
			input.addElement(new int[] { 0, x << 16 | y });
		}
	}
}
