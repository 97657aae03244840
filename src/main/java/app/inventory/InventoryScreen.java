/*
 * Turns the player's inventory data and the painter's item tables into 12-column short rows for an
 * inventory menu. It moves items between the bag, the equipment slots and the warehouse while
 * keeping the player's stats in step, and works out stat differences between a candidate item and
 * the one worn. buildRows fills itemRows and its sibling arrays from one of four sources, and the
 * other methods read those rows or the player arrays they were copied from. In a row, column 0 is
 * the item id, column 1 the source table code, column 2 the count, column 3 the type code, and
 * columns 4 to 9 are the extra fields that removeStackItem matches on. Equipping through moveItem
 * adds bonuses, removes the item from the bag and rebuilds the rows, so row arrays read before
 * that call no longer match the player data.
 */
package app.inventory;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the GameCore and its painter, plus the selection, scroll and row state that the draw,
 * build and touch methods share.
 */
public class InventoryScreen {
	protected GameCore   game;
	protected DataReader painter;

	/**
	 * Static, so one value is shared by every instance. resetSelection sets it back to -1, and
	 * handleSlotTouch passes it as the layout column when it places the item grid.
	 */
	protected static byte selectedCategory = -1;

	protected short touchIndex       = 0;
	protected short scrollOffset     = 0;
	/**
	 * Selected cell index in category 1 of handleSlotTouch; secondScrollLimit is that category's
	 * item total.
	 */
	protected short secondScrollOffset = 0;
	protected short pendingIndex     = 0;
	/**
	 * Row last tapped in handleListTouch; a second tap on the same row is reported as KEY_NUM5.
	 */
	protected short lastSelected     = 0;
	protected short scrollLimit    = 0;
	protected short secondScrollLimit = 0;
	public static byte touchDown     = 0;
	public static byte lastMode      = 0;
	protected byte   pendingAction   = 0;
	/**
	 * For buildRows iterator 2, slotIds[j] is the bagList position the row itemRows[j] was copied
	 * from; rows appended from bagItems or keyItems leave their slotIds entry at 0.
	 */
	public short[] slotIds;
	/**
	 * Filled by buildRows iterator 2 from bagList with the same type filter as itemRows; set to
	 * null at the start of every buildRows call.
	 */
	public short[][] equippedRows;
	/**
	 * Filled by buildRows iterator 2 from warehouseItems; paddedCount pads its length with
	 * game.pageSize as the column count.
	 */
	public short[][] skillRows;
	/**
	 * Stackable bagItems with a positive count, rebuilt by iterator 2 whatever itemType is;
	 * buildRows does not reset it to null.
	 */
	public short[][] bagRows;
	public short[][] itemRows;
	/**
	 * For buildRows iterator 3, rowSources[j] is the skillSlots index behind itemRows[j].
	 */
	public short[] rowSources;
	/**
	 * In handleSlotTouch, gridDims[0] is the column count, gridDims[1] the visible row count and
	 * gridDims[2] the square cell size in pixels; paddedCount multiplies gridDims[0] by a per-type
	 * column count to get one page.
	 */
	protected byte[]   gridDims;
	protected String[] labels;
	protected String[] hints;
	protected byte     menuMode;
	protected short      currentTab;
	protected short       menuType;
	protected byte[]   statCache;
	/**
	 * Its length sets the number of list rows in handleListTouch; the constructor does not
	 * allocate it, so it must be set before that method runs.
	 */
	protected byte[]   slotFlags;
	/**
	 * The eleven delta fields are written by computeStats, which zeroes them first; each holds a
	 * candidate-minus-current difference.
	 */
	int attackDelta;
	int accuracyDelta;
	int hpDelta;
	int evasionDelta;
	int magicDelta;
	int spiritDelta;
	int critDelta;
	int dodgeDelta;
	int resistDelta;
	int luckDelta;
	int rangeDelta;

	/**
	 * Starts every offset, limit and mode at zero. lastMode is static, so building a new screen
	 * resets it for all instances.
	 */
	public InventoryScreen(GameCore core) {
		game     = core;
		painter  = core.painter;
		scrollOffset = 0;
		secondScrollOffset = 0;
		pendingIndex = 0;
		lastSelected = 0;
		touchIndex     = 0;
		lastMode  = 0;
		scrollLimit = 0;
		secondScrollLimit = 0;
		// Three grid values: columns, rows and cell size (see gridDims above).
		gridDims = new byte[3];
		labels    = null;
		hints     = null;
		menuMode  = 0;
		currentTab  = 0;
		pendingAction = 0;
		menuType = 0;
		// Twelve bytes cleared again by clearFlags.
		statCache = new byte[12];
	}

	void paint(Graphics g) {
	}

	/**
	 * Draws a framed box across the menu layout for column x: row 0 of that column gives the
	 * top-left corner, and row 1 gives the bottom edge.
	 */
	final void drawItemSlot(Graphics g, int x, int y) {
		short[] corner = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, x, 0);
		short   x1     = corner[0];
		short   y1     = corner[1];
		short[] corner2 = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, x, 1);
		// The box is centred horizontally: its width is the screen width minus twice the left
		// inset, e.g. 240 - 2 * 20 = 200.
		int     x2     = DataReader.screenWidth - (x1 << 1);
		int     y2     = corner2[1] - corner[1];
		painter.drawBox(g, x1, y1, x2, y2, 0, 16, 16, 1, 7, 0);
		// Columns below 9 draw only their own icon; from 9 up the icon is overlaid with layout
		// icon 14, 15 or 16 for y equal to 0, 1 or 2, and any other y adds nothing.
		if (x < 9) {
			painter.drawIcon(g, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, x, -1, null);
		} else {
			painter.drawIcon(g, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, x, -1, null);
			if (y == 0) {
				painter.drawIcon(g, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, 14, -1, null);
			}
			if (y == 1) {
				painter.drawIcon(g, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, 15, -1, null);
			}
			if (y == 2) {
				painter.drawIcon(g, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, 16, -1, null);
			}
		}
		if ((y & 1) != 0) {
			return;
		}
	}

	/**
	 * Passes straight through to the painter's string drawing with the given width and height.
	 */
	final void drawLabel(Graphics g, int x, int y, String text, int w, int h) {
		game.painter.drawString(g, x, y, text, false, null, w, h);
	}

	/**
	 * Bit 0 of bits draws frame 0 of arrow icon 5 at x + 1, and bit 1 draws frame 1 mirrored at
	 * screenWidth - x - 18; both sit 19 pixels above y. A bits value of 3 draws both arrows.
	 */
	final void drawScrollArrows(Graphics g, int x, int y, int bits) {
		if ((bits & 1) != 0) {
			painter.drawIcon(g, painter.arrowLayout, x + 1, y - 19, 5, 0, null);
		}
		if ((bits & 2) != 0) {
			painter.drawIcon(g, painter.arrowLayout, DataReader.screenWidth - x - 18, y - 19, 5, 1, null);
		}
	}

	/**
	 * The texts are drawn in color, inset from each side, with their bottom at bottom - 2. The
	 * clip is reset to the full screen so earlier clipping cannot hide the text.
	 */
	static void drawSideTexts(Graphics g, String left, String right, int inset, int bottom, int color) {
		g.setColor(color);
		g.setClip(0, 0, DataReader.screenWidth, DataReader.screenHeight);
		if (left != null) {
			g.drawString(left, inset, bottom - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (right != null) {
			g.drawString(right, DataReader.screenWidth - inset, bottom - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Returns only the vertical distance between the y of cell (col1, row1) and the y of cell
	 * (col0, row0), cast to short; y values 40 and 100 give 60.
	 */
	final short measureSpan(int col0, int row0, int col1, int row1, boolean horizontal) {
		short[] cornerA = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, col0, row0);
		short   dimA    = cornerA[1];
		short[] cornerB = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, col1, row1);
		return (short) (cornerB[1] - dimA);
	}

	/**
	 * Moves the menu index through DataReader.stepIndex over a range of 7 and opens menu action +
	 * 6, the same +6 offset handleTouch uses. It then empties the message queue, shrinks its
	 * storage and asks for a redraw.
	 */
	final void selectItem(int index, int value) {
		byte  action   = (byte) DataReader.stepIndex(value, 7, index, 5);
		game.setMenu(0, action + 6, true);
		game.messageQueue.removeAllElements();
		game.messageQueue.trimToSize();
		game.refresh = true;
	}

	/**
	 * Splits curIdx into row and column, e.g. curIdx 7 with 3 columns gives row 2, column 1. It
	 * moves one step for the given key code and returns the new linear index.
	 */
	static int navigateIndex(int curIdx, int rows, int cols, int maxIdx, int direction) {
		int col = curIdx % cols;
		int row = curIdx / cols;
		switch (direction) {
			case -4:
			case Canvas.KEY_NUM4:
			case -3:
			case Canvas.KEY_NUM6:
				// On the last row only maxIdx % cols + 1 cells exist, e.g. maxIdx 7 with 3 columns
				// leaves 2 cells, so horizontal stepping there uses that shorter width.
				if (row + 1 < rows) {
					col = DataReader.stepIndex(col, cols, direction, 5);
				} else {
					col = DataReader.stepIndex(col, maxIdx % cols + 1, direction, 5);
				}
				break;
			case -1:
			case Canvas.KEY_NUM8:
			case -2:
			case Canvas.KEY_NUM2:
				if (col < maxIdx % cols + 1) {
					// Vertical codes step the row through all rows; a column past the end of the
					// last row is handled by the clamp in the return.
					row = DataReader.stepIndex(row, rows, direction, 2);
				} else {
					row = DataReader.stepIndex(row, rows, direction, 2);
				}
				break;
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM1: {
				// Keys 1 and 3 are turned into the horizontal codes -3 and -4 grouped with keys 4
				// and 6, then stepped the same way.
				int dir = direction == Canvas.KEY_NUM1 ? -3 : -4;
				if (row + 1 < rows) {
					col = DataReader.stepIndex(col, cols, dir, 5);
				} else {
					col = DataReader.stepIndex(col, maxIdx % cols + 1, dir, 5);
				}
				break;
			}
			default:
				break;
		}
		// Clamps to maxIdx: with 3 columns and maxIdx 7, moving to row 2 column 2 would give 8, so
		// 7 is returned.
		return row * cols + col > maxIdx ? maxIdx : row * cols + col;
	}

	/**
	 * Goes back to painter.previousMenu, forgets the chosen category with -1, drops queued
	 * messages, and resets painter scroll before relayout so the layout starts from the top.
	 */
	final void resetSelection() {
		game.setMenu(0, painter.previousMenu, true);
		selectedCategory = -1;
		game.messageQueue.removeAllElements();
		painter.resetScroll();
		painter.relayout();
	}

	// satır sayısını tam sayfaya yuvarlar
	final short paddedCount(int iterator, int itemType) {
		int   count  = 0;
		short cols   = 0;
		if (itemType == 0) {
			if (itemRows != null) {
				count = itemRows.length;
			}
			// Item types 0 and 1 use gridDims[1] as the column count; type 2 uses game.pageSize
			// instead.
			cols = gridDims[1];
		} else if (itemType == 1) {
			if (equippedRows != null) {
				count = equippedRows.length;
			}
			cols = gridDims[1];
		} else if (itemType == 2) {
			if (skillRows != null) {
				count = skillRows.length;
			}
			cols = game.pageSize;
		}
		short result;
		// A count of zero, including a null row array, still gives one full page, so an empty grid
		// shows blank cells.
		if (count <= gridDims[0] * cols) {
			result = (short) (gridDims[0] * cols);
		} else if (count % (gridDims[0] * cols) == 0) {
			result = (short) count;
		} else {
			result = (short) ((count / (gridDims[0] * cols) + 1) * (gridDims[0] * cols));
		}
		return result;
	}

	/**
	 * The iterator picks the source. 1 takes every table entry owned by game.playerIndex, 2 takes
	 * the player's inventories filtered by itemType (10 takes all), 3 takes the skill slots, and 4
	 * takes the key items. Each branch counts first, then allocates exact-size arrays and fills
	 * them with the same test. A change to one filter must be matched in the other pass, or the
	 * fill overruns the array or leaves zero rows.
	 */
	final void buildRows(int iterator, int itemType) {
		int count        = 0;
		int bagItemCount = 0;
		int equipCount   = 0;
		int bagCount     = 0;
		itemRows     = null;
		equippedRows = null;
		skillRows    = null;
		if (iterator == 1) {
			// The loop runs j from 0 to size / 2 - 2, so a table with size() 10 yields 4 rows. An
			// entry counts when bit playerIndex of column 12 is 1, e.g. value 5 (binary 101) with
			// playerIndex 2.
			for (int j = 0; j <= game.painter.equipData.size() / 2 - 2; j++) {
				if ((DataReader.readValue(painter.equipData, j, 12, 0, null, false) >> game.playerIndex & 1) == 1) {
					count++;
				}
			}
			for (int j = 0; j <= game.painter.gemData.size() / 2 - 2; j++) {
				if ((DataReader.readValue(painter.gemData, j, 12, 0, null, false) >> game.playerIndex & 1) == 1) {
					count++;
				}
			}
			// Usable items keep their ownership bits in column 5 and key items in column 3, unlike
			// the column 12 of equipment and gems.
			for (int j = 0; j <= game.painter.usableData.size() / 2 - 2; j++) {
				if ((DataReader.readValue(painter.usableData, j, 5, 0, null, false) >> game.playerIndex & 1) == 1) {
					count++;
				}
			}
			for (int j = 0; j <= game.painter.keyItemData.size() / 2 - 2; j++) {
				if ((DataReader.readValue(painter.keyItemData, j, 3, 0, null, false) >> game.playerIndex & 1) == 1) {
					count++;
				}
			}
			if (count > 0) {
				// Rows are written in table order: equipment, gems, usables and key items, tagged
				// 0, 1, 2 and 3 in column 1. Each has count 1 and its type code in column 3.
				itemRows = new short[count][12];
				int j = 0;
				for (int k = 0; k <= game.painter.equipData.size() / 2 - 2; k++) {
					if ((DataReader.readValue(painter.equipData, k, 12, 0, null, false) >> game.playerIndex & 1) == 1) {
						int l = DataReader.readValue(painter.equipData, k, 1, 0, null, false);
						itemRows[j][0]  = (short) k;
						itemRows[j][1]  = 0;
						itemRows[j][2]  = 1;
						itemRows[j][3]  = (short) l;
						itemRows[j][4]  = 0;
						itemRows[j][5]  = 0;
						itemRows[j][6]  = 0;
						itemRows[j][7]  = 0;
						itemRows[j][8]  = 0;
						itemRows[j][9]  = 0;
						// Equipment rows also carry table columns 14 and 22 in columns 10 and 11;
						// for gems, usables and key items column 11 stays 0.
						itemRows[j][10] = (short) DataReader.readValue(painter.equipData, k, 14, 0, null, false);
						itemRows[j][11] = (short) DataReader.readValue(painter.equipData, k, 22, 0, null, false);
						j++;
					}
				}
				for (int k = 0; k <= game.painter.gemData.size() / 2 - 2; k++) {
					if ((DataReader.readValue(painter.gemData, k, 12, 0, null, false) >> game.playerIndex & 1) == 1) {
						int l = DataReader.readValue(painter.gemData, k, 1, 0, null, false);
						itemRows[j][0]  = (short) k;
						itemRows[j][1]  = 1;
						itemRows[j][2]  = 1;
						itemRows[j][3]  = (short) l;
						itemRows[j][4]  = 0;
						itemRows[j][5]  = 0;
						itemRows[j][6]  = 0;
						itemRows[j][7]  = 0;
						itemRows[j][8]  = 0;
						itemRows[j][9]  = 0;
						itemRows[j][10] = (short) DataReader.readValue(painter.gemData, k, 14, 0, null, false);
						itemRows[j][11] = 0;
						j++;
					}
				}
				for (int k = 0; k <= game.painter.usableData.size() / 2 - 2; k++) {
					if ((DataReader.readValue(painter.usableData, k, 5, 0, null, false) >> game.playerIndex & 1) == 1) {
						// Usable items take their type code from column 2 and their column 10
						// value from column 6, not from columns 1 and 14 as the other tables do.
						int l = DataReader.readValue(painter.usableData, k, 2, 0, null, false);
						// Usable rows are shifted by consumableIdOffset, and lookupRowValue subtracts
						// it again.
						itemRows[j][0]  = (short) (k + game.player.consumableIdOffset);
						itemRows[j][1]  = 2;
						itemRows[j][2]  = 1;
						itemRows[j][3]  = (short) l;
						itemRows[j][4]  = 0;
						itemRows[j][5]  = 0;
						itemRows[j][6]  = 0;
						itemRows[j][7]  = 0;
						itemRows[j][8]  = 0;
						itemRows[j][9]  = 0;
						itemRows[j][10] = (short) DataReader.readValue(painter.usableData, k, 6, 0, null, false);
						itemRows[j][11] = 0;
						j++;
					}
				}
				for (int k = 0; k <= game.painter.keyItemData.size() / 2 - 2; k++) {
					if ((DataReader.readValue(painter.keyItemData, k, 3, 0, null, false) >> game.playerIndex & 1) == 1) {
						int l = DataReader.readValue(painter.keyItemData, k, 1, 0, null, false);
						itemRows[j][0]  = (short) k;
						itemRows[j][1]  = 3;
						itemRows[j][2]  = 1;
						itemRows[j][3]  = (short) l;
						itemRows[j][4]  = 0;
						itemRows[j][5]  = 0;
						itemRows[j][6]  = 0;
						itemRows[j][7]  = 0;
						itemRows[j][8]  = 0;
						itemRows[j][9]  = 0;
						itemRows[j][10] = (short) DataReader.readValue(painter.keyItemData, k, 10, 0, null, false);
						itemRows[j][11] = 0;
						j++;
					}
				}
				return;
			} else {
				return;
			}
		} else if (iterator == 2) {
			// Stackable bagItems with a positive count are always counted into bagItemCount, but
			// into count only when itemType is above 7, because only then are they appended to
			// itemRows.
			for (int k = 0; k < game.player.bagItems.length; k++) {
				if (game.player.bagItems[k][2] > 0) {
					bagItemCount++;
					if (itemType > 7) {
						count++;
					}
				}
			}
			for (int k = 0; k < game.player.bagList.size(); k++) {
				short[] entry = (short[]) game.player.bagList.elementAt(k);
				// Type codes are 1-based, so an entry with code 3 matches itemType 2. Type 10
				// matches every entry, even one with a count of 0.
				int     typeId = entry[3] - 1;
				if ((typeId == itemType && entry[2] > 0) || itemType == 10) {
					count++;
					bagCount++;
				}
			}
			for (int k = 0; k < game.player.keyItems.length; k++) {
				if (game.player.keyItems[k][2] > 0 && itemType == 10) {
					count++;
				}
			}
			for (int k = 0; k < game.player.warehouseItems.size(); k++) {
				short[] entry = (short[]) game.player.warehouseItems.elementAt(k);
				int     typeId = entry[3] - 1;
				if ((typeId == itemType && entry[2] > 0) || itemType == 10) {
					// Warehouse entries feed only equipCount, and so skillRows, never itemRows.
					equipCount++;
				}
			}
			if (count > 0) {
				// itemRows is filled in the order bagList, then bagItems when itemType is above 7,
				// then keyItems for type 10. Only the bagList rows get a slotIds entry.
				itemRows  = new short[count][12];
				slotIds   = new short[count];
				int j = 0;
				for (int k = 0; k < game.player.bagList.size(); k++) {
					short[] entry = (short[]) game.player.bagList.elementAt(k);
					int     typeId = entry[3] - 1;
					if ((typeId == itemType && entry[2] > 0) || itemType == 10) {
						slotIds[j]       = (short) k;
						itemRows[j][0]  = entry[0];
						itemRows[j][1]  = entry[1];
						itemRows[j][2]  = entry[2];
						itemRows[j][3]  = entry[3];
						itemRows[j][4]  = entry[4];
						itemRows[j][5]  = entry[5];
						itemRows[j][6]  = entry[6];
						itemRows[j][7]  = entry[7];
						itemRows[j][8]  = entry[8];
						itemRows[j][9]  = entry[9];
						itemRows[j][10] = entry[10];
						itemRows[j][11] = entry[11];
						j++;
					}
				}
				if (itemType > 7) {
					for (int k = 0; k < game.player.bagItems.length; k++) {
						if (game.player.bagItems[k][2] > 0) {
							itemRows[j][0]  = (short) k;
							itemRows[j][1]  = game.player.bagItems[k][1];
							itemRows[j][2]  = game.player.bagItems[k][2];
							itemRows[j][3]  = game.player.bagItems[k][3];
							itemRows[j][4]  = 0;
							itemRows[j][5]  = 0;
							itemRows[j][6]  = 0;
							itemRows[j][7]  = 0;
							itemRows[j][8]  = 0;
							itemRows[j][9]  = 0;
							itemRows[j][10] = game.player.bagItems[k][4];
							itemRows[j][11] = 0;
							j++;
						}
					}
				}
				if (itemType == 10) {
					for (int k = 0; k < game.player.keyItems.length; k++) {
						if (game.player.keyItems[k][2] > 0) {
							itemRows[j][0]  = (short) k;
							itemRows[j][1]  = game.player.keyItems[k][1];
							itemRows[j][2]  = game.player.keyItems[k][2];
							itemRows[j][3]  = game.player.keyItems[k][3];
							itemRows[j][4]  = 0;
							itemRows[j][5]  = 0;
							itemRows[j][6]  = 0;
							itemRows[j][7]  = 0;
							itemRows[j][8]  = 0;
							itemRows[j][9]  = 0;
							itemRows[j][10] = game.player.keyItems[k][4];
							itemRows[j][11] = 0;
							j++;
						}
					}
				}
			}
			if (bagItemCount > 0) {
				// Built whenever any bagItems stack is positive, whatever itemType is.
				bagRows = new short[bagItemCount][12];
				int j = 0;
				for (int k = 0; k < game.player.bagItems.length; k++) {
					if (game.player.bagItems[k][2] > 0) {
						bagRows[j][0]  = (short) k;
						bagRows[j][1]  = game.player.bagItems[k][1];
						bagRows[j][2]  = game.player.bagItems[k][2];
						bagRows[j][3]  = game.player.bagItems[k][3];
						bagRows[j][4]  = 0;
						bagRows[j][5]  = 0;
						bagRows[j][6]  = 0;
						bagRows[j][7]  = 0;
						bagRows[j][8]  = 0;
						bagRows[j][9]  = 0;
						bagRows[j][10] = game.player.bagItems[k][4];
						bagRows[j][11] = 0;
						j++;
					}
				}
			}
			if (equipCount > 0) {
				skillRows = new short[equipCount][12];
				int j = 0;
				for (int k = 0; k < game.player.warehouseItems.size(); k++) {
					short[] entry = (short[]) game.player.warehouseItems.elementAt(k);
					int     typeId = entry[3] - 1;
					if ((typeId == itemType && entry[2] > 0) || itemType == 10) {
						skillRows[j][0]  = entry[0];
						skillRows[j][1]  = entry[1];
						skillRows[j][2]  = entry[2];
						skillRows[j][3]  = entry[3];
						skillRows[j][4]  = entry[4];
						skillRows[j][5]  = entry[5];
						skillRows[j][6]  = entry[6];
						skillRows[j][7]  = entry[7];
						skillRows[j][8]  = entry[8];
						skillRows[j][9]  = entry[9];
						skillRows[j][10] = entry[10];
						skillRows[j][11] = entry[11];
						j++;
					}
				}
			}
			// equippedRows is filled from bagList and skillRows from warehouseItems, with the same
			// filter as itemRows.
			if (bagCount > 0) {
				equippedRows = new short[bagCount][12];
				int j = 0;
				for (int k = 0; k < game.player.bagList.size(); k++) {
					short[] entry = (short[]) game.player.bagList.elementAt(k);
					int     typeId = entry[3] - 1;
					if ((typeId == itemType && entry[2] > 0) || itemType == 10) {
						equippedRows[j][0]  = entry[0];
						equippedRows[j][1]  = entry[1];
						equippedRows[j][2]  = entry[2];
						equippedRows[j][3]  = entry[3];
						equippedRows[j][4]  = entry[4];
						equippedRows[j][5]  = entry[5];
						equippedRows[j][6]  = entry[6];
						equippedRows[j][7]  = entry[7];
						equippedRows[j][8]  = entry[8];
						equippedRows[j][9]  = entry[9];
						equippedRows[j][10] = entry[10];
						equippedRows[j][11] = entry[11];
						j++;
					}
				}
				return;
			} else {
				return;
			}
		} else if (iterator == 3) {
			// Owner index from column 3: codes up to 1 give 0, codes 2 to 8 give code - 1, and
			// codes above 8 give 8, so 5 gives 4 and 12 gives 8. Only slots with a nonzero column
			// 0 are considered.
			for (int k = 0; k < game.player.skillSlots.length; k++) {
				if (game.player.skillSlots[k][0] != 0) {
					int ownerIdx = game.player.skillSlots[k][3] > 1 ? (game.player.skillSlots[k][3] > 8 ? 8 : game.player.skillSlots[k][3] - 1) : 0;
					if (ownerIdx == itemType) {
						count++;
					}
				}
			}
			if (count > 0) {
				itemRows   = new short[count][12];
				rowSources = new short[count];
				int j = 0;
				for (int k = 0; k < game.player.skillSlots.length; k++) {
					if (game.player.skillSlots[k][0] != 0) {
						int ownerIdx = game.player.skillSlots[k][3] > 1 ? (game.player.skillSlots[k][3] > 8 ? 8 : game.player.skillSlots[k][3] - 1) : 0;
						if (ownerIdx == itemType) {
							rowSources[j] = (short) k;
							// Codes up to 8 read as equipment and 9 to 15 as gems. Higher codes
							// are looked up in the usable table and shifted by consumableIdOffset.
							if (game.player.skillSlots[k][3] < 9) {
								itemRows[j][0] = game.player.skillSlots[k][1];
								itemRows[j][1] = 0;
							} else if (game.player.skillSlots[k][3] < 16) {
								itemRows[j][0] = game.player.skillSlots[k][1];
								itemRows[j][1] = 1;
							} else {
								// Reads column 1 of the usable row named by the slot's column 1
								// and adds consumableIdOffset, matching the offset in
								// lookupRowValue.
								int itemIndex = DataReader.readValue(painter.usableData, game.player.skillSlots[k][1], 1, 0, null, false);
								itemRows[j][0] = (short) (itemIndex + game.player.consumableIdOffset);
								itemRows[j][1] = 2;
							}
							itemRows[j][2]  = 1;
							itemRows[j][3]  = game.player.skillSlots[k][3];
							itemRows[j][4]  = 0;
							itemRows[j][5]  = 0;
							itemRows[j][6]  = 0;
							itemRows[j][7]  = 0;
							itemRows[j][8]  = 0;
							itemRows[j][9]  = 0;
							itemRows[j][10] = game.player.skillSlots[k][4];
							itemRows[j][11] = game.player.skillSlots[k][5];
							j++;
						}
					}
				}
				return;
			} else {
				return;
			}
		} else if (iterator == 4) {
			// Key items keep their own id in column 0 here; columns 4 to 9 and 11 stay 0 from the
			// new array.
			for (int k = 0; k < game.player.keyItems.length; k++) {
				if (game.player.keyItems[k][2] > 0) {
					count++;
				}
			}
			if (count > 0) {
				itemRows = new short[count][12];
				int j = 0;
				for (int k = 0; k < game.player.keyItems.length; k++) {
					if (game.player.keyItems[k][2] > 0) {
						itemRows[j][0]  = game.player.keyItems[k][0];
						itemRows[j][1]  = game.player.keyItems[k][1];
						itemRows[j][2]  = game.player.keyItems[k][2];
						itemRows[j][3]  = game.player.keyItems[k][3];
						itemRows[j][10] = game.player.keyItems[k][4];
						j++;
					}
				}
				return;
			} else {
				return;
			}
		} else {
			// Any other iterator leaves itemRows, equippedRows and skillRows null.
			return;
		}
	}

	/**
	 * Reads a per-source value from the row's table; an unknown source in column 1 gives 0. Usable
	 * indices have consumableIdOffset removed to match buildRows.
	 */
	final int lookupRowValue(short[] data, int index) {
		int result = 0;
		// Reads column 2 for key items, column 3 for usables, and column 11 for gems and
		// equipment.
		if (data[1] == 3) {
			result = DataReader.readValue(game.painter.keyItemData, data[0], 2, 0, null, false);
		} else if (data[1] == 2) {
			result = DataReader.readValue(game.painter.usableData, data[0] - game.player.consumableIdOffset, 3, 0, null, false);
		} else if (data[1] == 1) {
			result = DataReader.readValue(game.painter.gemData, data[0], 11, 0, null, false);
		} else if (data[1] == 0) {
			result = DataReader.readValue(game.painter.equipData, data[0], 11, 0, null, false);
		}
		return result;
	}

	/**
	 * Type codes above 8 change the stack count by the signed change, in keyItems when table is 3
	 * and in bagItems otherwise. Lower codes remove the first bagList entry whose id and columns 4
	 * to 9 match.
	 */
	final void removeStackItem(int id, int typeCode, int change, int table, int enchant, int socket1,
							   int socket2, int socket3, int refineLevel, int excellent) {
		// In the stack path, removing from an empty stack returns at once. Otherwise the count is
		// changed and clamped at 0, so a stack of 3 with change -5 ends at 0. Only the bagItems
		// branch also reports the change to game.stock.
		if (typeCode > 8) {
			if (table == 3) {
				if (change < 0 && game.player.keyItems[id][2] <= 0) {
					return;
				}
				game.player.keyItems[id][2] += change;
				if (game.player.keyItems[id][2] <= 0) {
					game.player.keyItems[id][2] = 0;
					return;
				}
			} else {
				if (change < 0 && game.player.bagItems[id][2] <= 0) {
					return;
				}
				game.stock.update(id, typeCode, change, false);
				game.player.bagItems[id][2] += change;
				if (game.player.bagItems[id][2] <= 0) {
					game.player.bagItems[id][2] = 0;
					return;
				}
			}
		} else {
			// Only the first matching bagList entry is removed, and the stock is told -1 whatever
			// change was passed.
			for (int j = 0; j < game.player.bagList.size(); j++) {
				short[] entry = (short[]) game.player.bagList.elementAt(j);
				if (entry[0] == id && entry[4] == enchant && entry[5] == socket1 && entry[6] == socket2
						&& entry[7] == socket3 && entry[8] == refineLevel && entry[9] == excellent) {
					game.stock.update(id, typeCode, -1, false);
					game.player.bagList.removeElementAt(j);
					return;
				}
			}
		}
	}

	/**
	 * v2 multiplies every bonus, so passing -1 takes off exactly what 1 added. The set pass runs
	 * even when index is negative and then returns, so set bonuses alone can be applied or
	 * removed.
	 */
	final void applyEquipmentBonuses(int index, int v2) {
		byte firstSet  = 0;
		byte secondSet = 0;
		byte thirdSet  = 0;
		byte fourthSet = 0;
		for (int slot = 0; slot < 8; slot++) {
			// stats[15] to stats[22] hold the equipped equipData row + 1 for the eight slots, with
			// 0 meaning empty, which is why each read subtracts 1.
			if (game.player.stats[slot + 15] != 0) {
				byte setId   = (byte) DataReader.readValue(game.painter.equipData, game.player.stats[slot + 15] - 1, 17, 0, null, false);
				byte setSize = (byte) DataReader.readValue(game.painter.equipData, game.player.stats[slot + 15] - 1, 16, 0, null, false);
				// A set id is handled once per call: it is recorded in the first free of four
				// holders, and its pieces are counted and checked against the set size from column
				// 16.
				if (setId > 0 && firstSet != setId && secondSet != setId && thirdSet != setId && fourthSet != setId) {
					if (firstSet == 0) {
						firstSet = setId;
					} else if (secondSet == 0) {
						secondSet = setId;
					} else if (thirdSet == 0) {
						thirdSet = setId;
					} else if (fourthSet == 0) {
						fourthSet = setId;
					}
					byte setCount = 0;
					for (int other = 0; other < 8; other++) {
						if (game.player.stats[other + 15] != 0
								&& DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 17, 0, null, false) == setId) {
							setCount++;
						}
					}
					if (setCount >= setSize) {
						for (int other = 0; other < 8; other++) {
							short mask;
							if (game.player.stats[other + 15] != 0
									&& DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 17, 0, null, false) == setId
									&& (mask = (short) DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 18, 0, null, false)) > 0) {
								byte valueIdx = 0;
								// Set bonuses are packed: each set bit of the column 18 mask takes
								// the next value from column 19 on. Mask binary 101 sends column
								// 19 to resist[0] and column 20 to resist[2].
								for (int bit = 0; bit < 8; bit++) {
									if ((mask >> bit & 1) == 1) {
										short bonus = (short) DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1,
												valueIdx + 19, 0, null, false);
										game.player.resist[bit] += bonus * v2;
										valueIdx++;
									}
								}
							}
						}
					}
				}
			}
		}

		if (index < 0) {
			return;
		}

		// Columns 6 and 7 add to stats[23] and stats[12].
		short s2 = (short) DataReader.readValue(game.painter.equipData, index, 6, 0, null, false);
		game.player.stats[23] += s2 * v2;
		short s3 = (short) DataReader.readValue(game.painter.equipData, index, 7, 0, null, false);
		game.player.stats[12] += s3 * v2;
		byte attrMask = (byte) DataReader.readValue(game.painter.equipData, index, 2, 0, null, false);
		byte attrIdx  = 0;
		// Attribute values are packed from column 3 in the order of the mask bits. Bits 0 to 4 add
		// to stats[5] to stats[9], and bits 0 and 4 also add to bonus[1], the second ten times
		// over. Bit 5 adds to stats[24] and ten times to stats[6]. A value of 2 on bit 4 gives
		// stats[9] + 2 and bonus[1] + 20.
		if (attrMask > 0) {
			for (int bit = 0; bit < 6; bit++) {
				if ((attrMask >> bit & 1) == 1) {
					short value = (short) DataReader.readValue(game.painter.equipData, index, attrIdx + 3, 0, null, false);
					if (bit == 5) {
						game.player.stats[24] += value * v2;
						game.player.stats[6] += value * v2 * 10;
					} else {
						game.player.stats[bit + 5] += value * v2;
						if (bit == 0) {
							game.player.bonus[1] += value * v2;
						}
						if (bit == 4) {
							game.player.bonus[1] += value * v2 * 10;
						}
					}
					attrIdx++;
				}
			}
		}
		byte resistMask;
		// Resist bonuses use the column 8 mask with values packed from column 9 into resist[0] to
		// resist[7].
		if ((resistMask = (byte) DataReader.readValue(game.painter.equipData, index, 8, 0, null, false)) > 0) {
			byte resistIdx = 0;
			for (int bit = 0; bit < 8; bit++) {
				if ((resistMask >> bit & 1) == 1) {
					short value = (short) DataReader.readValue(game.painter.equipData, index, resistIdx + 9, 0, null, false);
					game.player.resist[bit] += value * v2;
					resistIdx++;
				}
			}
		}
	}

	/**
	 * Column 21 is the socket count; moveItem and computeStats read one gem id per socket from
	 * columns 5 up of an equipment row.
	 */
	final byte getSlotCount(int index) {
		return (byte) DataReader.readValue(painter.equipData, index, 21, 0, null, false);
	}

	/**
	 * Builds three entries from skillData: entry i reads columns 3(i+1) to 3(i+1)+2 as kind, id
	 * and value, so entry 1 reads columns 6, 7 and 8. Kind 0 keeps only the zero kind, and kinds 1
	 * to 3 look up type, column 10 value and (for equipment) column 22.
	 */
	final short[][] loadSkillStats(int index) {
		short[][] result = new short[3][6];
		for (int i = 0; i < result.length; i++) {
			byte s = (byte) DataReader.readValue(painter.skillData, index, (i + 1) * 3, 0, null, false);
			short s2 = (short) DataReader.readValue(painter.skillData, index, (i + 1) * 3 + 1, 0, null, false);
			short s3 = (short) DataReader.readValue(painter.skillData, index, (i + 1) * 3 + 2, 0, null, false);
			result[i][0] = s;
			if (result[i][0] == 0) {
				continue;
			}
			result[i][1] = s2;
			result[i][2] = s3;
			if (result[i][0] == 1) {
				result[i][3] = (short) DataReader.readValue(painter.equipData, result[i][1], 1, 0, null, false);
				result[i][4] = (short) DataReader.readValue(painter.equipData, result[i][1], 14, 0, null, false);
				result[i][5] = (short) DataReader.readValue(painter.equipData, result[i][1], 22, 0, null, false);
				continue;
			}
			if (result[i][0] == 2) {
				result[i][3] = (short) DataReader.readValue(painter.usableData, result[i][1], 2, 0, null, false);
				result[i][4] = (short) DataReader.readValue(painter.usableData, result[i][1], 6, 0, null, false);
				result[i][5] = 0;
				continue;
			}
			if (result[i][0] == 3) {
				result[i][3] = (short) DataReader.readValue(painter.gemData, result[i][1], 1, 0, null, false);
				result[i][4] = (short) DataReader.readValue(painter.gemData, result[i][1], 14, 0, null, false);
				result[i][5] = 0;
				continue;
			}
			if (result[i][0] == 4) {
				// Kind 4 uses the fixed pair 18 and 53 instead of a table lookup.
				result[i][3] = 18;
				result[i][4] = 53;
				result[i][5] = 0;
			}
		}
		return result;
	}

	final void clearFlags() {
		for (int i = 0; i < statCache.length; i++) {
			statCache[i] = 0;
		}
	}

	/**
	 * srcItem is a 12-column row and slotIndex the equipment slot (0 to 7). With slotType 1 and
	 * bagFirst true the item is not added to bagList or the stock, but its stat contributions are
	 * still taken off.
	 */
	final void moveItem(short[] srcItem, int slotType, int slotIndex, boolean bagFirst) {
		switch (slotType) {
			// giyilen eşyadan bagaca taşıma
			case 1: {
				short[] unequippedItem = new short[12];
				// Equipped ids are stored as row + 1 (see case 0), so subtracting 1 restores the
				// table row; an empty slot gives -1 and the whole block is skipped.
				unequippedItem[0] = (short) (srcItem[0] - 1);
				unequippedItem[1] = srcItem[1];
				unequippedItem[2] = 1;
				unequippedItem[3] = srcItem[3];
				unequippedItem[4] = srcItem[4];
				unequippedItem[5] = srcItem[5];
				unequippedItem[6] = srcItem[6];
				unequippedItem[7] = srcItem[7];
				unequippedItem[8] = srcItem[8];
				unequippedItem[9] = srcItem[9];
				unequippedItem[10] = srcItem[10];
				unequippedItem[11] = srcItem[11];

				if (unequippedItem[0] >= 0) {
					if (!bagFirst) {
						game.player.bagList.addElement(unequippedItem);
						game.stock.update(unequippedItem[0], unequippedItem[3], unequippedItem[2], true);
					}
					// Refine level in column 8: type 1 items scale column 13 by
					// GameCore.levelScale(level) * 3 into stats[23], other types add column 13 *
					// level to stats[12]. Column 13 at 4 with level 3 removes 12.
					if (srcItem[8] > 0) {
						if (srcItem[3] == 1) {
							game.player.stats[23] -= DataReader.readValue(painter.equipData, srcItem[0] - 1, 13, 0, null, false)
									* GameCore.levelScale(srcItem[8]) * 3;
						} else {
							game.player.stats[12] -= DataReader.readValue(painter.equipData, srcItem[0] - 1, 13, 0, null, false)
									* srcItem[8];
						}
					}
					// A positive column 9 removes one tenth of column 6, e.g. 4 for 45, and 5 from
					// each resist whose bit is set in the column 8 mask.
					if (srcItem[9] > 0) {
						game.player.stats[23] -= DataReader.readValue(painter.equipData, srcItem[0] - 1, 6, 0, null, false) / 10;
						short s = (short) DataReader.readValue(painter.equipData, srcItem[0] - 1, 8, 0, null, false);
						if (s > 0) {
							for (int i = 0; i < 8; i++) {
								if (((s >> i) & 1) == 1) {
									game.player.resist[i] -= 5;
								}
							}
						}
					}
					byte slotCount;
					if ((slotCount = getSlotCount(srcItem[0] - 1)) > 0) {
						for (int socket = 0; socket < slotCount; socket++) {
							// Socketed gem ids sit in columns 5 onward of the equipment slot and
							// are shifted by gemIdOffset - 1 into gemData. Gem columns 3 to 5 go
							// to stats[7] to stats[9], with the third also ten times into
							// bonus[1]. Column 6 goes to resist[0], column 8 to resist[4], and
							// column 7 to stats[24] and ten times to stats[6].
							short itemIndex = game.player.equipSlots[slotIndex][socket + 5];
							if (itemIndex > 0) {
								for (int j = 0; j < 6; j++) {
									short s = (short) DataReader.readValue(game.painter.gemData, itemIndex + game.player.gemIdOffset - 1, j + 3, 0, null, false);
									if (s != 0) {
										if (j < 3) {
											game.player.stats[j + 7] -= s;
											if (j == 2) {
												game.player.bonus[1] -= s * 10;
											}
										} else {
											if (j == 3) {
												game.player.resist[0] -= s;
											} else if (j == 5) {
												game.player.resist[4] -= s;
											} else {
												game.player.stats[24] -= s;
												game.player.stats[6] -= s * 10;
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			}
			// eşyayı bagacdan giyme
			case 0: {
				// Stores the id as row + 1 so 0 can mean an empty slot, both here and in
				// stats[slotIndex + 15].
				game.player.equipSlots[slotIndex][0] = (short) (srcItem[0] + 1);
				game.player.equipSlots[slotIndex][1] = srcItem[1];
				game.player.equipSlots[slotIndex][2] = srcItem[2];
				game.player.equipSlots[slotIndex][3] = srcItem[3];
				game.player.equipSlots[slotIndex][4] = srcItem[4];
				game.player.equipSlots[slotIndex][5] = srcItem[5];
				game.player.equipSlots[slotIndex][6] = srcItem[6];
				game.player.equipSlots[slotIndex][7] = srcItem[7];
				game.player.equipSlots[slotIndex][8] = srcItem[8];
				game.player.equipSlots[slotIndex][9] = srcItem[9];
				game.player.equipSlots[slotIndex][10] = srcItem[10];
				game.player.equipSlots[slotIndex][11] = srcItem[11];
				game.player.stats[slotIndex + 15] = (short) (srcItem[0] + 1);
				if (srcItem[8] > 0) {
					if (srcItem[3] == 1) {
						game.player.stats[23] += DataReader.readValue(painter.equipData, srcItem[0], 13, 0, null, false)
								* GameCore.levelScale(srcItem[8]) * 3;
					} else {
						game.player.stats[12] += DataReader.readValue(painter.equipData, srcItem[0], 13, 0, null, false)
								* srcItem[8];
					}
				}
				if (srcItem[9] > 0) {
					game.player.stats[23] += DataReader.readValue(painter.equipData, srcItem[0], 6, 0, null, false) / 10;
					short s = (short) DataReader.readValue(painter.equipData, srcItem[0], 8, 0, null, false);
					if (s > 0) {
						for (int i = 0; i < 8; i++) {
							if (((s >> i) & 1) == 1) {
								game.player.resist[i] += 5;
							}
						}
					}
				}
				byte slotCount;
				// The socket gems are read back from the slot just written, so they are the ones
				// carried in srcItem columns 5 onward.
				if ((slotCount = getSlotCount(srcItem[0])) > 0) {
					for (int socket = 0; socket < slotCount; socket++) {
						short itemIndex = game.player.equipSlots[slotIndex][socket + 5];
						if (itemIndex > 0) {
							for (int j = 0; j < 6; j++) {
								short s = (short) DataReader.readValue(game.painter.gemData, itemIndex + game.player.gemIdOffset - 1, j + 3, 0, null, false);
								if (s != 0) {
									if (j < 3) {
										game.player.stats[j + 7] += s;
										if (j == 2) {
											game.player.bonus[1] += s * 10;
										}
									} else {
										if (j == 3) {
											game.player.resist[0] += s;
										} else if (j == 5) {
											game.player.resist[4] += s;
										} else {
											game.player.stats[24] += s;
											game.player.stats[6] += s * 10;
										}
									}
								}
							}
						}
					}
				}
				// Removing happens after the slot and stats are set; the bagList entry is found by
				// id and columns 4 to 9. The rows are then rebuilt for the item's 1-based type so
				// the open list drops the equipped item.
				removeStackItem(srcItem[0], srcItem[3], -srcItem[2], srcItem[1], srcItem[4], srcItem[5], srcItem[6],
						srcItem[7], srcItem[8], srcItem[9]);
				buildRows(2, srcItem[3] - 1);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Type codes above 8 stack by id: key items (source 3) in keyItems, others in bagItems after
	 * game.stock accepts one more. The count grows by data[2] * amount and is capped at 99; the
	 * cap shows message 40 and returns false, so 95 plus 2 * 3 ends at 99. Equipment gets a new
	 * bagList entry of count 1. A refused stock update shows message 39 and returns false.
	 */
	final boolean addItemToBag(short[] data, int amount) {
		if (data[3] > 8) {
			if (data[1] == 3) {
				game.player.keyItems[data[0]][0] = data[0];
				game.player.keyItems[data[0]][1] = data[1];
				game.player.keyItems[data[0]][2] += data[2] * amount;
				game.player.keyItems[data[0]][3] = data[3];
				game.player.keyItems[data[0]][4] = data[10];
				if (game.player.keyItems[data[0]][2] > 99) {
					game.player.keyItems[data[0]][2] = 99;
					Notifier.of(game).show(game.strings[40], null, 2);
					return false;
				} else {
					return true;
				}
			} else if (game.stock.update(data[0], data[3], 1, false)) {
				game.player.bagItems[data[0]][0] = data[0];
				game.player.bagItems[data[0]][1] = data[1];
				game.player.bagItems[data[0]][2] += data[2] * amount;
				game.player.bagItems[data[0]][3] = data[3];
				game.player.bagItems[data[0]][4] = data[10];
				if (game.player.bagItems[data[0]][2] > 99) {
					game.player.bagItems[data[0]][2] = 99;
					Notifier.of(game).show(game.strings[40], null, 2);
					return false;
				} else {
					return true;
				}
			} else {
				Notifier.of(game).show(game.strings[39], null, 2);
				// Clears the pending action and index only on the refused-stackable path.
				pendingAction = 0;
				pendingIndex  = 0;
			}
		} else {
			if (game.stock.update(data[0], 1, 1, false)) {
				short[] entry = new short[12];
				entry[0] = data[0];
				entry[1] = data[1];
				entry[2] = 1;
				entry[3] = data[3];
				entry[4] = data[4];
				entry[5] = data[5];
				entry[6] = data[6];
				entry[7] = data[7];
				entry[8] = data[8];
				entry[9] = data[9];
				entry[10] = data[10];
				entry[11] = data[11];
				game.player.bagList.addElement(entry);
				return true;
			} else {
				Notifier.of(game).show(game.strings[39], null, 2);
			}
		}
		return false;
	}

	// aday eşya ile giyilen eşya arasındaki stat farklarını hesaplar
	final void computeStats(short[] row) {
		// row is the candidate and row[3] its 1-based slot type, so it replaces slot row[3] - 1
		// and the worn item is stats[14 + row[3]]; row[3] 3 means slot 2 and stats[17]. Set
		// bonuses, base columns, attributes, resists, enchant extras, socket gems, refine and
		// excellent are summed for both sides before the deltas are taken.
		rangeDelta = 0;
		luckDelta = 0;
		resistDelta = 0;
		dodgeDelta = 0;
		critDelta = 0;
		spiritDelta = 0;
		magicDelta = 0;
		evasionDelta = 0;
		hpDelta = 0;
		accuracyDelta = 0;
		attackDelta = 0;
		short oldAttr0 = 0;
		short oldAttr1 = 0;
		short oldBase6 = 0;
		short oldBase7 = 0;
		short oldAttr2 = 0;
		short oldAttr3 = 0;
		short oldAttr5 = 0;
		short oldRes1 = 0;
		short oldRes0 = 0;
		short oldRes4 = 0;
		short oldRes2 = 0;
		short oldRes3 = 0;
		short oldRes5 = 0;
		short oldRes6 = 0;
		short newAttr0 = 0;
		short newAttr1 = 0;
		short newAttr2 = 0;
		short newAttr3 = 0;
		short newAttr5 = 0;
		short newRes1 = 0;
		short newRes0 = 0;
		short newRes4 = 0;
		short newRes2 = 0;
		short newRes3 = 0;
		short newRes5 = 0;
		short newRes6 = 0;
		byte firstSet  = 0;
		byte secondSet = 0;
		byte thirdSet  = 0;
		byte fourthSet = 0;

		// aday eşya takılıyken set bonusları
		for (int slot = 0; slot < 8; slot++) {
			byte setId;
			byte setSize;
			// The candidate stands in for its own slot, so set pieces are counted as if it were
			// already worn.
			if (row[3] - 1 == slot) {
				setId   = (byte) DataReader.readValue(game.painter.equipData, row[0], 17, 0, null, false);
				setSize = (byte) DataReader.readValue(game.painter.equipData, row[0], 16, 0, null, false);
			} else {
				if (game.player.stats[slot + 15] == 0) {
					continue;
				}
				setId   = (byte) DataReader.readValue(game.painter.equipData, game.player.stats[slot + 15] - 1, 17, 0, null, false);
				setSize = (byte) DataReader.readValue(game.painter.equipData, game.player.stats[slot + 15] - 1, 16, 0, null, false);
			}
			if (setId > 0 && firstSet != setId && secondSet != setId && thirdSet != setId && fourthSet != setId) {
				if (firstSet == 0) {
					firstSet = setId;
				} else if (secondSet == 0) {
					secondSet = setId;
				} else if (thirdSet == 0) {
					thirdSet = setId;
				} else if (fourthSet == 0) {
					fourthSet = setId;
				}
				byte setCount = 0;
				for (int other = 0; other < 8; other++) {
					if (row[3] - 1 == other) {
						if (DataReader.readValue(game.painter.equipData, row[0], 17, 0, null, false) == setId) {
							setCount++;
						}
					} else if (game.player.stats[other + 15] != 0
							&& DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 17, 0, null, false) == setId) {
						setCount++;
					}
				}
				if (setCount >= setSize) {
					for (int other = 0; other < 8; other++) {
						byte otherSet;
						if (row[3] - 1 == other) {
							otherSet = (byte) DataReader.readValue(game.painter.equipData, row[0], 17, 0, null, false);
						} else {
							if (game.player.stats[other + 15] == 0) {
								continue;
							}
							otherSet = (byte) DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 17, 0, null, false);
						}
						if (otherSet == setId) {
							short mask;
							if (row[3] - 1 == other) {
								mask = (short) DataReader.readValue(game.painter.equipData, row[0], 18, 0, null, false);
							} else {
								if (game.player.stats[other + 15] == 0) {
									continue;
								}
								mask = (short) DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 18, 0, null, false);
							}
							if (mask > 0) {
								byte valueIdx = 0;
								for (int bit = 0; bit < 8; bit++) {
									if ((mask >> bit & 1) == 1) {
										short value;
										if (row[3] - 1 == other) {
											value = (short) DataReader.readValue(game.painter.equipData, row[0], valueIdx + 19, 0, null, false);
										} else {
											if (game.player.stats[other + 15] == 0) {
												continue;
											}
											value = (short) DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, valueIdx + 19, 0, null,
													false);
										}
										if (bit == 0) {
											newRes0 += value;
										}
										if (bit == 1) {
											newRes1 += value;
										}
										if (bit == 2) {
											newRes2 += value;
										}
										if (bit == 3) {
											newRes3 += value;
										}
										if (bit == 4) {
											newRes4 += value;
										}
										if (bit == 5) {
											newRes5 += value;
										}
										if (bit == 6) {
											newRes6 += value;
										}
										valueIdx++;
									}
								}
							}
						}
					}
				}
			}
		}

		// mevcut ekipmanın set bonusları
		byte curFirstSet  = 0;
		byte curSecondSet = 0;
		byte curThirdSet  = 0;
		byte curFourthSet = 0;
		for (int slot = 0; slot < 8; slot++) {
			if (game.player.stats[slot + 15] != 0) {
				byte setId   = (byte) DataReader.readValue(game.painter.equipData, game.player.stats[slot + 15] - 1, 17, 0, null, false);
				byte setSize = (byte) DataReader.readValue(game.painter.equipData, game.player.stats[slot + 15] - 1, 16, 0, null, false);
				if (setId > 0 && curFirstSet != setId && curSecondSet != setId && curThirdSet != setId && curFourthSet != setId) {
					if (curFirstSet == 0) {
						curFirstSet = setId;
					} else if (curSecondSet == 0) {
						curSecondSet = setId;
					} else if (curThirdSet == 0) {
						curThirdSet = setId;
					} else if (curFourthSet == 0) {
						curFourthSet = setId;
					}
					byte setCount = 0;
					for (int other = 0; other < 8; other++) {
						if (game.player.stats[other + 15] != 0
								&& DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 17, 0, null, false) == setId) {
							setCount++;
						}
					}
					if (setCount >= setSize) {
						for (int other = 0; other < 8; other++) {
							short mask;
							if (game.player.stats[other + 15] != 0
									&& DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 17, 0, null, false) == setId
									&& (mask = (short) DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, 18, 0, null, false))
									> 0) {
								byte valueIdx = 0;
								for (int bit = 0; bit < 8; bit++) {
									if ((mask >> bit & 1) == 1) {
										short value = (short) DataReader.readValue(game.painter.equipData, game.player.stats[other + 15] - 1, valueIdx + 19, 0,
												null, false);
										if (bit == 0) {
											oldRes0 += value;
										}
										if (bit == 1) {
											oldRes1 += value;
										}
										if (bit == 2) {
											oldRes2 += value;
										}
										if (bit == 3) {
											oldRes3 += value;
										}
										if (bit == 4) {
											oldRes4 += value;
										}
										if (bit == 5) {
											oldRes5 += value;
										}
										if (bit == 6) {
											oldRes6 += value;
										}
										valueIdx++;
									}
								}
							}
						}
					}
				}
			}
		}

		// Unlike applyEquipmentBonuses, attribute bits 4 and 5 fold into other totals here: bit 4
		// adds ten times into attr0, and bit 5 adds to attr5 and ten times into attr1.
		short newBase6 = (short) DataReader.readValue(game.painter.equipData, row[0], 6, 0, null, false);
		short newBase7 = (short) DataReader.readValue(game.painter.equipData, row[0], 7, 0, null, false);
		short newAttrMask = (short) DataReader.readValue(game.painter.equipData, row[0], 2, 0, null, false);
		byte newAttrIdx = 0;
		if (newAttrMask > 0) {
			for (int bit = 0; bit < 6; bit++) {
				if ((newAttrMask >> bit & 1) == 1) {
					short value = (short) DataReader.readValue(game.painter.equipData, row[0], newAttrIdx + 3, 0, null, false);
					switch (bit) {
						case 0:
							newAttr0 += value;
							break;
						case 1:
							newAttr1 += value;
							break;
						case 2:
							newAttr2 += value;
							break;
						case 3:
							newAttr3 += value;
							break;
						case 4:
							newAttr0 += value * 10;
							break;
						case 5:
							newAttr5 += value;
							newAttr1 += value * 10;
							break;
						default:
							break;
					}
					newAttrIdx++;
				}
			}
		}
		short newResistMask;
		if ((newResistMask = (short) DataReader.readValue(game.painter.equipData, row[0], 8, 0, null, false)) > 0) {
			byte newResistIdx = 0;
			for (int bit = 0; bit < 8; bit++) {
				if ((newResistMask >> bit & 1) == 1) {
					short value = (short) DataReader.readValue(game.painter.equipData, row[0], newResistIdx + 9, 0, null, false);
					if (bit == 0) {
						newRes0 += value;
					}
					if (bit == 1) {
						newRes1 += value;
					}
					if (bit == 2) {
						newRes2 += value;
					}
					if (bit == 3) {
						newRes3 += value;
					}
					if (bit == 4) {
						newRes4 += value;
					}
					if (bit == 5) {
						newRes5 += value;
					}
					if (bit == 6) {
						newRes6 += value;
					}
					newResistIdx++;
				}
			}
		}
		// Candidate gem extras count only when row[3] is 1. They come from gem fields 5 to 9 of
		// row[4] shifted by enchantIdOffset, and each field is added only when it is positive.
		int newExtra4 = 0;
		// The five extra lookups each read one gem column through row[4] + enchantIdOffset - 1: 7
		// into res4, 5 into res3, 6 into res0, 9 into res1 and 8 into res5.
		if (row[4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 7, 0, null, false) > 0) {
				newExtra4 = DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 7, 0, null, false);
			}
		}
		short newRes4Total = (short) (newRes4 + newExtra4);
		int newExtra3 = 0;
		if (row[4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 5, 0, null, false) > 0) {
				newExtra3 = DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 5, 0, null, false);
			}
		}
		short newRes3Total = (short) (newRes3 + newExtra3);
		int newExtra0 = 0;
		if (row[4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 6, 0, null, false) > 0) {
				newExtra0 = DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 6, 0, null, false);
			}
		}
		short newRes0Total = (short) (newRes0 + newExtra0);
		int newExtra1 = 0;
		if (row[4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 9, 0, null, false) > 0) {
				newExtra1 = DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 9, 0, null, false);
			}
		}
		short newRes1Total = (short) (newRes1 + newExtra1);
		int newExtra5 = 0;
		if (row[4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 8, 0, null, false) > 0) {
				newExtra5 = DataReader.readValue(game.painter.gemData, row[4] + game.player.enchantIdOffset - 1, 8, 0, null, false);
			}
		}
		short newRes5Total = (short) (newRes5 + newExtra5);
		// When the slot is empty the stored id is 0, the test fails, and every old base, attribute
		// and resist total stays 0.
		if (game.player.stats[14 + row[3]] - 1 >= 0) {
			oldBase6 = (short) DataReader.readValue(game.painter.equipData, game.player.stats[14 + row[3]] - 1, 6, 0, null, false);
			oldBase7 = (short) DataReader.readValue(game.painter.equipData, game.player.stats[14 + row[3]] - 1, 7, 0, null, false);
			short oldAttrMask = (short) DataReader.readValue(game.painter.equipData, game.player.stats[14 + row[3]] - 1, 2, 0, null, false);
			byte oldAttrIdx = 0;
			if (oldAttrMask > 0) {
				for (int bit = 0; bit < 6; bit++) {
					if ((oldAttrMask >> bit & 1) == 1) {
						short value = (short) DataReader.readValue(game.painter.equipData, game.player.stats[14 + row[3]] - 1, oldAttrIdx + 3, 0, null, false);
						switch (bit) {
							case 0:
								oldAttr0 += value;
								break;
							case 1:
								oldAttr1 += value;
								break;
							case 2:
								oldAttr2 += value;
								break;
							case 3:
								oldAttr3 += value;
								break;
							case 4:
								oldAttr0 += value * 10;
								break;
							case 5:
								oldAttr5 += value;
								oldAttr1 += value * 10;
								break;
							default:
								break;
						}
						oldAttrIdx++;
					}
				}
			}
			short oldResistMask;
			if ((oldResistMask = (short) DataReader.readValue(game.painter.equipData, game.player.stats[14 + row[3]] - 1, 8, 0, null, false)) > 0) {
				byte oldResistIdx = 0;
				for (int bit = 0; bit < 8; bit++) {
					if ((oldResistMask >> bit & 1) == 1) {
						short value = (short) DataReader.readValue(game.painter.equipData, game.player.stats[14 + row[3]] - 1, oldResistIdx + 9, 0, null, false);
						if (bit == 0) {
							oldRes0 += value;
						}
						if (bit == 1) {
							oldRes1 += value;
						}
						if (bit == 2) {
							oldRes2 += value;
						}
						if (bit == 3) {
							oldRes3 += value;
						}
						if (bit == 4) {
							oldRes4 += value;
						}
						if (bit == 5) {
							oldRes5 += value;
						}
						if (bit == 6) {
							oldRes6 += value;
						}
						oldResistIdx++;
					}
				}
			}
		}
		int oldExtra4 = 0;
		// The current enchant extras are read from slot 0 and only when row[3] is 1, which is the
		// case where slot 0 is the slot being replaced.
		if (game.player.equipSlots[0][4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 7, 0, null, false) > 0) {
				oldExtra4 = DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 7, 0, null, false);
			}
		}
		short oldRes4Total = (short) (oldRes4 + oldExtra4);
		int oldExtra3 = 0;
		if (game.player.equipSlots[0][4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 5, 0, null, false) > 0) {
				oldExtra3 = DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 5, 0, null, false);
			}
		}
		short oldRes3Total = (short) (oldRes3 + oldExtra3);
		int oldExtra0 = 0;
		if (game.player.equipSlots[0][4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 6, 0, null, false) > 0) {
				oldExtra0 = DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 6, 0, null, false);
			}
		}
		short oldRes0Total = (short) (oldRes0 + oldExtra0);
		int oldExtra1 = 0;
		if (game.player.equipSlots[0][4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 9, 0, null, false) > 0) {
				oldExtra1 = DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 9, 0, null, false);
			}
		}
		short oldRes1Total = (short) (oldRes1 + oldExtra1);
		int oldExtra5 = 0;
		if (game.player.equipSlots[0][4] > 0) {
			if (row[3] == 1 && DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 8, 0, null, false) > 0) {
				oldExtra5 = DataReader.readValue(game.painter.gemData, game.player.equipSlots[0][4] + game.player.enchantIdOffset - 1, 8, 0, null, false);
			}
		}
		short oldRes5Total = (short) (oldRes5 + oldExtra5);
		byte oldSlotCount;
		// Sockets of the worn item come from equipSlots[row[3] - 1] and of the candidate from row
		// columns 5 onward, both by that item's column 21 count.
		if (game.player.stats[14 + row[3]] - 1 >= 0 && (oldSlotCount = getSlotCount(game.player.stats[14 + row[3]] - 1)) > 0) {
			for (int socket = 0; socket < oldSlotCount; socket++) {
				short itemIndex;
				if ((itemIndex = game.player.equipSlots[row[3] - 1][socket + 5]) > 0) {
					for (int col = 0; col < 6; col++) {
						short value;
						if ((value = (short) DataReader.readValue(game.painter.gemData, itemIndex + game.player.gemIdOffset - 1, col + 3, 0, null, false)) != 0) {
							// Gem column 3 adds to attr2, 4 to attr3, 5 ten times to attr0, 6 to
							// res0, 7 to attr5 and ten times to attr1, and 8 to res4.
							switch (col) {
								case 0:
									oldAttr2 += value;
									break;
								case 1:
									oldAttr3 += value;
									break;
								case 2:
									oldAttr0 += value * 10;
									break;
								case 3:
									oldRes0Total += value;
									break;
								case 4:
									oldAttr5 += value;
									oldAttr1 += value * 10;
									break;
								case 5:
									oldRes4Total += value;
									break;
								default:
									break;
							}
						}
					}
				}
			}
		}
		byte newSlotCount;
		if ((newSlotCount = getSlotCount(row[0])) > 0) {
			for (int socket = 0; socket < newSlotCount; socket++) {
				short itemIndex;
				if ((itemIndex = row[socket + 5]) > 0) {
					for (int col = 0; col < 6; col++) {
						short value;
						if ((value = (short) DataReader.readValue(game.painter.gemData, itemIndex + game.player.gemIdOffset - 1, col + 3, 0, null, false)) != 0) {
							switch (col) {
								case 0:
									newAttr2 += value;
									break;
								case 1:
									newAttr3 += value;
									break;
								case 2:
									newAttr0 += value * 10;
									break;
								case 3:
									newRes0Total += value;
									break;
								case 4:
									newAttr5 += value;
									newAttr1 += value * 10;
									break;
								case 5:
									newRes4Total += value;
									break;
								default:
									break;
							}
						}
					}
				}
			}
		}
		// Refine is scored as in moveItem: column 13 with levelScale * 3 into base6 for type 1,
		// and column 13 times the level into base7 otherwise.
		if (row[8] > 0) {
			if (row[3] == 1) {
				newBase6 += DataReader.readValue(painter.equipData, row[0], 13, 0, null, false) * GameCore.levelScale(row[8]) * 3;
			} else {
				newBase7 += DataReader.readValue(painter.equipData, row[0], 13, 0, null, false) * row[8];
			}
		}
		if (game.player.equipSlots[row[3] - 1][8] > 0) {
			if (row[3] == 1) {
				oldBase6 += DataReader.readValue(painter.equipData, game.player.stats[15] - 1, 13, 0, null, false)
						* GameCore.levelScale(game.player.equipSlots[0][8]) * 3;
			} else {
				oldBase7 += DataReader.readValue(painter.equipData, game.player.stats[14 + row[3]] - 1, 13, 0, null, false)
						* game.player.equipSlots[row[3] - 1][8];
			}
		}
		// The excellent bonus enters the comparison only for type 1: a tenth of column 6 into
		// base6 plus 5 per resist bit in the column 8 mask.
		if (row[9] > 0) {
			if (row[3] == 1) {
				newBase6 += DataReader.readValue(painter.equipData, row[0], 6, 0, null, false) / 10;
				short mask;
				if ((mask = (short) DataReader.readValue(painter.equipData, row[0], 8, 0, null, false)) > 0) {
					for (int bit = 0; bit < 8; bit++) {
						if ((mask >> bit & 1) == 1) {
							if (bit == 0) {
								newRes0Total += 5;
							}
							if (bit == 1) {
								newRes1Total += 5;
							}
							if (bit == 2) {
								newRes2 += 5;
							}
							if (bit == 3) {
								newRes3Total += 5;
							}
							if (bit == 4) {
								newRes4Total += 5;
							}
							if (bit == 5) {
								newRes5Total += 5;
							}
							if (bit == 6) {
								newRes6 += 5;
							}
						}
					}
				}
			}
		}
		if (game.player.equipSlots[row[3] - 1][9] > 0) {
			if (row[3] == 1) {
				oldBase6 += DataReader.readValue(painter.equipData, game.player.stats[15] - 1, 6, 0, null, false) / 10;
				short mask;
				if ((mask = (short) DataReader.readValue(game.painter.equipData, game.player.stats[15] - 1, 8, 0, null, false)) > 0) {
					for (int bit = 0; bit < 8; bit++) {
						if ((mask >> bit & 1) == 1) {
							if (bit == 0) {
								oldRes0Total += 5;
							}
							if (bit == 1) {
								oldRes1Total += 5;
							}
							if (bit == 2) {
								oldRes2 += 5;
							}
							if (bit == 3) {
								oldRes3Total += 5;
							}
							if (bit == 4) {
								oldRes4Total += 5;
							}
							if (bit == 5) {
								oldRes5Total += 5;
							}
							if (bit == 6) {
								oldRes6 += 5;
							}
						}
					}
				}
			}
		}
		attackDelta = newAttr0 - oldAttr0;
		accuracyDelta = newAttr1 - oldAttr1;
		// The stat paired with the base value depends on the class: 0 uses stats[8] and attr3, 1
		// uses stats[24] and attr5, 2 uses stats[7] and attr2. Any other class leaves hpDelta at
		// 0.
		switch (game.classIndex) {
			case 0:
				hpDelta = newBase6 - oldBase6 + (game.player.stats[8] + newAttr3 - oldAttr3) - game.player.stats[8];
				break;
			case 1:
				hpDelta = newBase6 - oldBase6 + (game.player.stats[24] + newAttr5 - oldAttr5) - game.player.stats[24];
				break;
			case 2:
				hpDelta = newBase6 - oldBase6 + (game.player.stats[7] + newAttr2 - oldAttr2) - game.player.stats[7];
				break;
			default:
				break;
		}
		// Each derived term is computed on the new total and on the current stat separately and
		// then subtracted, so integer rounding matches. With stats[7] at 5 and attr2 up by 1, 6 /
		// 2 - 5 / 2 gives 1.
		evasionDelta = newBase7 - oldBase7 + (game.player.stats[7] + newAttr2 - oldAttr2) / 2 - game.player.stats[7] / 2
				+ game.player.growth[19][1] * 3 * (game.player.stats[24] + newAttr5 - oldAttr5) / 100
				- game.player.growth[19][1] * 3 * game.player.stats[24] / 100;
		// Magic and spirit add one per 28 points of stats[8]: at 27 with attr3 up by 1, 28 / 28 -
		// 27 / 28 gives 1.
		magicDelta = newRes0Total - oldRes0Total + (game.player.stats[8] + newAttr3 - oldAttr3) / 28 - game.player.stats[8] / 28;
		spiritDelta = newRes1Total - oldRes1Total + (game.player.stats[8] + newAttr3 - oldAttr3) / 28 - game.player.stats[8] / 28;
		critDelta = newRes4Total - oldRes4Total;
		dodgeDelta = newRes2 - oldRes2;
		resistDelta = newRes3Total - oldRes3Total;
		luckDelta = newRes5Total - oldRes5Total;
		rangeDelta = newRes6 - oldRes6;
	}

	/**
	 * Each message takes two queue elements, the text followed by an int[3] of 0, item and group,
	 * so readers must take them in pairs.
	 */
	final void addMessage(String message, int item, int itemgroup) {
		int[] anchorinfo = new int[3];
		anchorinfo[0] = 0;
		anchorinfo[1] = item;
		anchorinfo[2] = itemgroup;
		game.messageQueue.addElement(message);
		game.messageQueue.addElement(anchorinfo);
	}

	/**
	 * Column 22 is a class bitmask: a value of 6 (binary 110) is usable by class 1 and 2 but not
	 * class 0.
	 */
	final boolean isUsable(int index) {
		boolean result = false;
		byte    v = (byte) DataReader.readValue(game.painter.equipData, index, 22, 0, null, false);
		if (((v >> game.classIndex) & 1) == 1) {
			result = true;
		}
		return result;
	}

	/**
	 * Shifts 1 left n times, so n 3 gives 8; n of 0 or below returns 1.
	 */
	public static int powerOfTwo(int value, int n) {
		if (n != 0) {
			int result = 1;
			for (int step = 0; step < n; step++) {
				result <<= 1;
			}
			return result;
		} else {
			return 1;
		}
	}

	/**
	 * index is a bagList position, as kept in slotIds. The entry is copied into a new array,
	 * appended to warehouseItems, removed from bagList, and the painter's rows are refreshed.
	 */
	final void storeFromBag(short[] data, short index) {
		short[] newEquip = new short[12];
		newEquip[0] = data[0];
		newEquip[1] = data[1];
		newEquip[2] = data[2];
		newEquip[3] = data[3];
		newEquip[4] = data[4];
		newEquip[5] = data[5];
		newEquip[6] = data[6];
		newEquip[7] = data[7];
		newEquip[8] = data[8];
		newEquip[9] = data[9];
		newEquip[10] = data[10];
		newEquip[11] = data[11];
		game.player.warehouseItems.addElement(newEquip);
		game.player.bagList.removeElementAt(index);
		painter.refreshRows();
	}

	/**
	 * Reverse of storeFromBag: here index is a warehouseItems position.
	 */
	final void takeOutToBag(short[] data, short index) {
		short[] bagEntry = new short[12];
		bagEntry[0] = data[0];
		bagEntry[1] = data[1];
		bagEntry[2] = data[2];
		bagEntry[3] = data[3];
		bagEntry[4] = data[4];
		bagEntry[5] = data[5];
		bagEntry[6] = data[6];
		bagEntry[7] = data[7];
		bagEntry[8] = data[8];
		bagEntry[9] = data[9];
		bagEntry[10] = data[10];
		bagEntry[11] = data[11];
		game.player.bagList.addElement(bagEntry);
		game.player.warehouseItems.removeElementAt(index);
		painter.refreshRows();
	}

	public final void handleTouch(int mx, int my) {
		// setMenu called with false gives the current menu index, and subtracting 6 turns it into
		// a tab number.
		int     s  = game.setMenu(0, 0, false) - 6;
		// Places seven buttons with ids 10 to 16 carrying values 0 to 6. Tabs before the current
		// one sit in layout column 6 from row 7, the rest in column 0 from row 33, so with s 2
		// tabs 0 and 1 use column 6.
		for (int i1 = 0; i1 < 7; i1++) {
			if (i1 < s) {
				short[] corner = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, 6, i1 + 7);
				painter.placeButton(i1 + 10, corner[0] - 10, corner[1] - 8, 18, 18, i1 + 0);
			} else if (i1 >= s) {
				short[] corner = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, 0, i1 + 33);
				painter.placeButton(i1 + 10, corner[0] - 10, corner[1] - 8, 18, 18, i1 + 0);
			}
		}
		int target = s;
		int[] rect = new int[4];
		// Every hit rect from id 10 up is tested and the last match wins; with no match target
		// stays s and the current menu is opened again.
		for (int i1 = 10; i1 < painter.hitRects.length; i1++) {
			rect[0] = painter.hitRects[i1][0];
			rect[1] = painter.hitRects[i1][1];
			rect[2] = painter.hitRects[i1][2];
			rect[3] = painter.hitRects[i1][3];
			if (DataReader.hitTest(rect, mx, my)) {
				target = painter.hitRects[i1][4];
			}
		}
		// Opens menu target + 6 and clears the queue, the same steps as selectItem.
		if (target != -1 && target >= 0) {
			game.setMenu(0, target + 6, true);
			game.messageQueue.removeAllElements();
			game.messageQueue.trimToSize();
			game.refresh = true;
		}
	}

	/**
	 * Category 0 uses scrollOffset with layout rows 2 and 3, and category 1 uses
	 * secondScrollOffset with rows 4 and 5 and one extra visible row. Key 3 returns KEY_NUM5 only
	 * when the selected cell is tapped again. Key 4 returns 0 if a cell was picked, else item if
	 * nonzero. Otherwise -50 is returned.
	 */
	final int handleSlotTouch(int mx, int my, int item, int key, int category) {
		int   result     = -50;
		int   picked     = 0;
		int   topPart    = 0;
		int   bottomPart = 0;
		short total      = 0;
		short current    = 0;
		int   extraRows  = 0;
		switch (category) {
			case 0:
				topPart    = 2;
				bottomPart = 3;
				current    = scrollOffset;
				total      = scrollLimit;
				extraRows  = 0;
				break;
			case 1:
				topPart    = 4;
				bottomPart = 5;
				current    = secondScrollOffset;
				total      = secondScrollLimit;
				extraRows  = 1;
				break;
			default:
				break;
		}
		short[] corner = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, selectedCategory, topPart);
		short   left   = corner[0];
		short   top    = corner[1];
		short[] corner2 = painter.layoutCell(null, painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, selectedCategory, bottomPart);
		byte    cols    = gridDims[0];
		// The grid is centred by half the leftover space: width 240 with left 20 gives 172, and
		// with 24-pixel cells 172 % 24 = 4, so the margin is 2.
		int     marginX = (DataReader.screenWidth - (left << 1) - 12 - 16) % gridDims[2] / 2;
		int     marginY = (corner2[1] - top - 8) % gridDims[2] / 2;
		// Rounds up to whole rows: 10 items in 4 columns give 2 + (2 + 3) / 4 = 3 rows.
		int     rowCount = total / cols + (total % cols + (cols - 1)) / cols;
		int     visibleRows = rowCount;
		if (rowCount > gridDims[1] + extraRows) {
			visibleRows = gridDims[1] + extraRows;
		}
		// Rounds the selection down to its page start: offset 13 with 2 visible rows of 4 gives 8.
		int pageStart = current / (visibleRows * cols) * (visibleRows * cols);
		int cell;
		// A cell past the item total is ignored, so taps on blank padding cells do not move the
		// selection.
		if ((cell = DataReader.pickCell(mx, my, visibleRows, cols, left + 6 + marginX, top + 4 + marginY, gridDims[2], gridDims[2], 0, 0)) != -1
				&& cell + pageStart < total) {
			if (cell + pageStart == current && key == 3) {
				result = Canvas.KEY_NUM5;
			} else {
				picked = 1;
			}
			switch (category) {
				case 0:
					scrollOffset = (short) (cell + pageStart);
					break;
				case 1:
					secondScrollOffset = (short) (cell + pageStart);
					break;
				default:
					break;
			}
		}
		switch (key) {
			case 3:
				if (result == Canvas.KEY_NUM5) {
					return result;
				}
				return -50;
			case 4:
				if (picked != 0) {
					return 0;
				}
				if (item != 0) {
					return item;
				}
				break;
			default:
				break;
		}
		return -50;
	}

	final int handleListTouch(int x, int y) {
		// Each row is 24 pixels plus one more row for the buttons, e.g. 3 rows give 96, and the
		// block is centred vertically.
		short height = (short) (24 * (slotFlags.length + 1));
		painter.placeButton(0, DataReader.screenWidth / 2 - 35, DataReader.screenHeight / 2 - height / 2 + (height - 19), 18, 18, -21);
		painter.placeButton(1, DataReader.screenWidth / 2 + 17, DataReader.screenHeight / 2 - height / 2 + (height - 19), 18, 18, -22);
		// The button pick comes first; a tap on a list row then selects it, and a second tap on
		// the same row overrides the result with KEY_NUM5.
		int result = painter.pickButton(x, y);
		int index;
		if ((index = DataReader.pickCell(x, y, slotFlags.length, 1, DataReader.screenWidth / 2 - 38, DataReader.screenHeight / 2 - height / 2, 73, 25, 0, 0)) != -1) {
			if (index == lastSelected) {
				result = Canvas.KEY_NUM5;
			}
			lastSelected = (short) index;
		}
		return result;
	}
}
