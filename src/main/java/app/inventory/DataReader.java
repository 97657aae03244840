package app.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Reads the game's data and draws through it. A table is the Vector of its resource's lines: a
 * title, a header, then for each record its text (field 0, "name/description/excellent
 * description") and its numbers (fields 1 and up), so size() is 2 * records + 2. A sprite is
 * short[anim][row][]: a row {0, point, x, y} is a layout point, a row {1, frame, x, y, w, h, band}
 * is a part of a frame. The art is missing, so every part is cut from one blank placeholder image
 * of four grey bands.
 */
public final class DataReader {
	static int screenWidth;
	static int screenHeight;

	Vector equipData;
	Vector gemData;
	Vector usableData;
	Vector keyItemData;
	Vector skillData;
	short[][][] menuLayout;
	short[][][] arrowLayout;
	short[][][] uiSprite;
	short[][][] iconSprite;
	int lineHeight;
	/** Touch zones: row i is {x, y, w, h, value}; a zone of no size is never hit. */
	int[][] hitRects = new int[17][5];
	int previousMenu;
	/** Set when an input changed what the screen shows, so the game paints it at once. */
	boolean dirty;

	private final GameCore game;
	private final Image placeholder;

	DataReader(GameCore game) {
		this.game = game;
		equipData = readTable("/data/equip.txt");
		gemData = readTable("/data/gem.txt");
		usableData = readTable("/data/usable.txt");
		keyItemData = readTable("/data/keyitem.txt");
		skillData = readTable("/data/skill.txt");
		menuLayout = readSprite("/data/menu.txt");
		arrowLayout = readSprite("/data/arrow.txt");
		uiSprite = readSprite("/data/ui.txt");
		iconSprite = readSprite("/data/icon.txt");
		lineHeight = Font.getDefaultFont().getHeight();
		placeholder = Image.createImage(64, 128);
		Graphics g = placeholder.getGraphics();
		for (int band = 0; band < 4; band++) {
			g.setColor(0xffffff - band * 0x3f3f3f);
			g.fillRect(0, band * 32, 64, 32);
		}
		relayout();
	}

	/** The UTF-8 resource's lines, blank ones left out. */
	static Vector readLines(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = DataReader.class.getResourceAsStream(path);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				if (c == '\n' || c == -1) {
					if (line.toString().trim().length() > 0) {
						lines.addElement(line.toString().trim());
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			} while (c != -1);
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e);
		}
		return lines;
	}

	/** The numbers of a line separated by spaces, from index first on, with index 0 left zero. */
	static int[] numbers(String line, int first) {
		String[] parts = split(line, ' ');
		int[] values = new int[parts.length + first];
		for (int i = 0; i < parts.length; i++) {
			values[i + first] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	/** The number after "name=" on the first line that has that name. */
	static int setting(Vector lines, String name) {
		int i = 0;
		while (!((String) lines.elementAt(i)).startsWith(name + "=")) {
			i++;
		}
		return Integer.parseInt(((String) lines.elementAt(i)).substring(name.length() + 1));
	}

	static Vector readTable(String path) {
		Vector table = readLines(path);
		for (int i = 3; i < table.size(); i += 2) {
			table.setElementAt(numbers((String) table.elementAt(i), 1), i);
		}
		return table;
	}

	static short[][][] readSprite(String path) {
		Vector lines = readLines(path);
		int[][] rows = new int[lines.size()][];
		int anims = 0;
		for (int i = 0; i < rows.length; i++) {
			rows[i] = numbers((String) lines.elementAt(i), 0);
			anims = Math.max(anims, rows[i][0] + 1);
		}
		short[][][] sprite = new short[anims][][];
		for (int anim = 0; anim < anims; anim++) {
			Vector parts = new Vector();
			for (int i = 0; i < rows.length; i++) {
				if (rows[i][0] == anim) {
					short[] part = new short[rows[i].length - 1];
					for (int j = 0; j < part.length; j++) {
						part[j] = (short) rows[i][j + 1];
					}
					parts.addElement(part);
				}
			}
			sprite[anim] = new short[parts.size()][];
			parts.copyInto(sprite[anim]);
		}
		return sprite;
	}

	/** A number field of a record, or with text given, field 0's text in text[0]. */
	static int readValue(Vector table, int record, int field, int reserved, String[] text, boolean reservedFlag) {
		if (text != null) {
			text[0] = (String) table.elementAt(2 + record * 2);
		}
		if (field == 0) {
			return 0;
		}
		return ((int[]) table.elementAt(3 + record * 2))[field];
	}

	/**
	 * Steps cur by one within count, wrapping. Mode 2 takes the up and down keys (-1, -2, KEY_NUM2,
	 * KEY_NUM8), mode 5 the left and right keys (-3, -4, KEY_NUM4, KEY_NUM6), and mode 6 all of
	 * them.
	 */
	static int stepIndex(int cur, int count, int key, int mode) {
		int step = 0;
		if (mode != 5 && (key == -1 || key == Canvas.KEY_NUM2)) {
			step = -1;
		} else if (mode != 5 && (key == -2 || key == Canvas.KEY_NUM8)) {
			step = 1;
		} else if (mode != 2 && (key == -3 || key == Canvas.KEY_NUM4)) {
			step = -1;
		} else if (mode != 2 && (key == -4 || key == Canvas.KEY_NUM6)) {
			step = 1;
		}
		return (cur + step + count) % count;
	}

	static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Breaks the text at each '\n' and wherever a line would grow wider than width pixels. */
	static String[] wrapText(String text, int width, boolean reservedFlag, int reserved, boolean reservedFlag2) {
		Font font = Font.getDefaultFont();
		Vector lines = new Vector();
		String[] paragraphs = split(text, '\n');
		for (int i = 0; i < paragraphs.length; i++) {
			String rest = paragraphs[i];
			do {
				int end = 1;
				while (end < rest.length() && font.substringWidth(rest, 0, end + 1) <= width) {
					end++;
				}
				end = Math.min(end, rest.length());
				lines.addElement(rest.substring(0, end));
				rest = rest.substring(end);
			} while (rest.length() > 0);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	static void drawOutlinedString(String text, int x, int y, Graphics g, int colour, int outline, int anchor) {
		g.setColor(outline);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	static boolean hitTest(int[] rect, int x, int y) {
		return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
	}

	/** The index row * cols + col of the cell under x, y in a grid starting at x0, y0, or -1. */
	static int pickCell(int x, int y, int rows, int cols, int x0, int y0, int cellW, int cellH, int reserved, int reserved2) {
		if (x < x0 || y < y0 || x >= x0 + cols * cellW || y >= y0 + rows * cellH) {
			return -1;
		}
		return (y - y0) / cellH * cols + (x - x0) / cellW;
	}

	/** Point number point of layout anim, placed about cx, cy. */
	short[] layoutCell(Object reserved, short[][][] sprite, int cx, int cy, int anim, int point) {
		for (int i = 0; i < sprite[anim].length; i++) {
			if (sprite[anim][i][0] == 0 && sprite[anim][i][1] == point) {
				return new short[] { (short) (cx + sprite[anim][i][2]), (short) (cy + sprite[anim][i][3]) };
			}
		}
		return null;
	}

	/** Draws the parts of one frame of anim at x, y; frame -1 draws all its frames. */
	void drawIcon(Graphics g, short[][][] sprite, int x, int y, int anim, int frame, Object reserved) {
		for (int i = 0; i < sprite[anim].length; i++) {
			short[] part = sprite[anim][i];
			if (part[0] == 1 && (frame < 0 || part[1] == frame)) {
				g.drawRegion(placeholder, 0, part[6] * 32, part[4], part[5], Sprite.TRANS_NONE, x + part[2], y + part[3], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	void drawBox(Graphics g, int x, int y, int w, int h, int colour, int reserved, int reserved2, int reserved3, int reserved4, int reserved5) {
		g.setColor(colour);
		g.fillRect(x, y, w, h);
		g.setColor(0x808080);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Draws a count in the small device font, its baseline h pixels below y. */
	void drawString(Graphics g, int x, int y, String text, boolean reservedFlag, Object reserved, int w, int h) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0);
		g.drawString(text, x, y + h + 2, Graphics.BASELINE | Graphics.LEFT);
		g.setFont(Font.getDefaultFont());
	}

	void placeButton(int id, int x, int y, int w, int h, int value) {
		hitRects[id][0] = x;
		hitRects[id][1] = y;
		hitRects[id][2] = w;
		hitRects[id][3] = h;
		hitRects[id][4] = value;
	}

	/** The value of the first zone under x, y, or -50 for none. */
	int pickButton(int x, int y) {
		for (int i = 0; i < hitRects.length; i++) {
			if (hitTest(hitRects[i], x, y)) {
				return hitRects[i][4];
			}
		}
		return -50;
	}

	void clearTouchZones() {
		hitRects = new int[17][5];
	}

	void beginInput() {
		dirty = false;
	}

	void markDirty() {
		dirty = true;
	}

	void resetScroll() {
		markDirty();
	}

	void refreshRows() {
		markDirty();
	}

	/** Takes the screen size from the canvas. */
	void relayout() {
		screenWidth = game.getWidth();
		screenHeight = game.getHeight();
	}

	/** Keeps gold, bag, warehouse, stacks and the warehouse's rows and price level in the record store. */
	void saveData() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(game.player.gold);
			out.writeShort(game.pageSize);
			out.writeInt(game.expandLevel);
			writeRows(out, game.player.bagList);
			writeRows(out, game.player.warehouseItems);
			writeRows(out, game.player.bagItems);
			writeRows(out, game.player.keyItems);
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
			} else {
				store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads back what saveData kept; a new game has nothing to read. */
	void loadData() {
		try {
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				game.player.gold = in.readInt();
				game.pageSize = in.readShort();
				game.expandLevel = in.readInt();
				readRows(in, game.player.bagList);
				readRows(in, game.player.warehouseItems);
				game.player.bagItems = readRows(in, null);
				game.player.keyItems = readRows(in, null);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeRows(DataOutputStream out, Vector rows) throws IOException {
		short[][] array = new short[rows.size()][];
		rows.copyInto(array);
		writeRows(out, array);
	}

	private static void writeRows(DataOutputStream out, short[][] rows) throws IOException {
		out.writeShort(rows.length);
		for (int i = 0; i < rows.length; i++) {
			out.writeShort(rows[i].length);
			for (int j = 0; j < rows[i].length; j++) {
				out.writeShort(rows[i][j]);
			}
		}
	}

	/** Reads rows written by writeRows, into list when one is given. */
	private static short[][] readRows(DataInputStream in, Vector list) throws IOException {
		short[][] rows = new short[in.readShort()][];
		if (list != null) {
			list.removeAllElements();
		}
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new short[in.readShort()];
			for (int j = 0; j < rows[i].length; j++) {
				rows[i][j] = in.readShort();
			}
			if (list != null) {
				list.addElement(rows[i]);
			}
		}
		return rows;
	}
}
