/*
 * Checks the warehouse's drawing by pressing keys through handleKey and painting the whole 240 x
 * 320 screen into an image after each key. Assertions either count pixels near a colour in fixed
 * areas or compare pixel blocks before and after a key, so they depend on the layout's
 * coordinates: the upper panel's outline band at y 68, the lower one at y 124, and the item text
 * from y 205 down.
 */
package app.inventory;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The warehouse as the player sees it: keys go to handleKey as the game's loop hands them on. */
public class WarehouseScreenTest {
	private static final int YELLOW = 0xffff00;
	private static final int WHITE = 0xffffff;
	private static final int GREEN = 0x00ff00;
	/**
	 * Counted beside the grid at x 193 to find which page the marker shows.
	 */
	private static final int DARK = 0x404040;
	private GameCore game;
	private WarehouseScreen screen;

	@Before
	public void newGame() throws Exception {
		game = Phone.newGame();
		screen = game.screen;
	}

	private Image press(int key) {
		screen.handleKey(key, 0);
		return Phone.shot(game);
	}

	@Test
	public void theArrowsMoveTheOutlineBetweenThePanelsAndConfirmOpensTheGrid() {
		// Down moves the yellow outline to the lower panel. -5 then opens it, as 53 opens the
		// upper one.
		Image lower = press(-2);
		assertEquals(0, Phone.count(lower, 35, 68, 170, 6, YELLOW));
		assertTrue(Phone.count(lower, 35, 124, 170, 6, YELLOW) > 100);
		press(-1);
		assertEquals(0, screen.pendingIndex);
		press(53);
		assertEquals(1, screen.menuMode);
		press(-22);
		assertEquals(0, screen.menuMode);
		press(-2);
		press(-5);
		assertEquals(2, screen.menuMode);
	}

	@Test
	public void anItemShowsItsNameInItsColourAndItsTextWhileAnEmptyCellShowsNone() {
		// In the first bag cell, the sword's name shows in green in the band from y 205, with
		// white text below it. The next cell to the right (-4) has a white name, and the one after
		// it is empty.
		press(-21);
		Image sword = Phone.shot(game);
		assertTrue(Phone.count(sword, 30, 205, 180, 16, GREEN) > 20);
		assertTrue(Phone.count(sword, 35, 222, 170, 44, WHITE) > 100);
		Image helmet = press(-4);
		assertEquals(0, Phone.count(helmet, 30, 205, 180, 16, GREEN));
		assertTrue(Phone.count(helmet, 30, 205, 180, 16, WHITE) > 10);
		Image empty = press(-4);
		assertEquals(0, Phone.count(empty, 30, 205, 180, 60, WHITE));
	}

	@Test
	public void theCursorAndTheActionListShowOverAnItemsText() {
		// Each pair needs only a change between before and after a key: the cursor over the bag's
		// first cell, the action list over the text, and the cursor over the warehouse's first
		// cell.
		int[] bagCell = Phone.pixels(Phone.shot(game), 49, 76, 20, 20);
		Image grid = press(-21);
		assertFalse(Arrays.equals(bagCell, Phone.pixels(grid, 49, 76, 20, 20)));
		int[] behindList = Phone.pixels(grid, 79, 124, 82, 72);
		assertFalse(Arrays.equals(behindList, Phone.pixels(press(-21), 79, 124, 82, 72)));
		press(-22);
		press(-22);
		int[] warehouseCell = Phone.pixels(press(-2), 50, 135, 20, 20);
		assertFalse(Arrays.equals(warehouseCell, Phone.pixels(press(-21), 50, 135, 20, 20)));
	}

	@Test
	public void aLongDescriptionScrollsByItself() {
		press(-21);
		int[] first = Phone.pixels(Phone.shot(game), 35, 222, 170, 44);
		// Painting alone moves the text: after lineHeight + 4 more shots the area differs from the
		// first.
		for (int i = 0; i < game.painter.lineHeight + 4; i++) {
			Phone.shot(game);
		}
		assertFalse(Arrays.equals(first, Phone.pixels(Phone.shot(game), 35, 222, 170, 44)));
	}

	@Test
	public void theGridMovesPageByPage() {
		// Fourteen copies of the second item make 16 in the bag, raising the grid's limit from 14
		// to 28 cells. The screen is rebuilt so its limits take in the longer bag.
		for (int i = 0; i < 14; i++) {
			game.player.bagList.addElement(((short[]) game.player.bagList.elementAt(1)).clone());
		}
		screen = game.screen = new WarehouseScreen(game);
		assertEquals(28, screen.scrollLimit);
		Image first = press(-21);
		assertEquals(0, Phone.count(first, 193, 76, 10, 10, DARK));
		assertTrue(Phone.count(first, 193, 106, 10, 10, DARK) > 10);
		press(-2);
		Image second = press(-2);
		assertEquals(14, screen.scrollOffset);
		assertTrue(Phone.count(second, 193, 76, 10, 10, DARK) > 10);
		assertEquals(0, Phone.count(second, 193, 106, 10, 10, DARK));
	}

	@Test
	public void confirmOnAnItemOpensItsGridsActionsAndBackClosesThem() {
		// The sword's actions carry flags 8 and 10, and the warehouse item's carry 9 and 10. Down
		// highlights row 1 over a large area of 0xe7e0b5. Confirm on the empty cell to the right
		// of the warehouse item only returns to mode 2.
		press(-21);
		press(-21);
		assertEquals(3, screen.menuMode);
		assertArrayEquals(new byte[] { 8, 10 }, screen.slotFlags);
		Image list = press(-2);
		assertEquals(1, screen.lastSelected);
		assertTrue(Phone.count(list, 80, 125, 80, 70, 0xe7e0b5) > 1000);
		press(-22);
		assertEquals(1, screen.menuMode);
		press(-22);
		press(-2);
		press(-21);
		press(-21);
		assertArrayEquals(new byte[] { 9, 10 }, screen.slotFlags);
		press(-4);
		press(-21);
		assertEquals(2, screen.menuMode);
	}

	@Test
	public void detailsShowTheWholeTextAndTheArrowsScrollIt() {
		// Confirm on row 1 opens the details box, menuMode 4, with the whole text in white. Down
		// scrolls that text, and back goes straight to the bag grid, mode 1.
		press(-21);
		press(-21);
		press(-2);
		Image box = press(-21);
		assertEquals(4, screen.menuMode);
		assertTrue(Phone.count(box, 45, 93, 150, 134, WHITE) > 300);
		Image scrolled = press(-2);
		assertFalse(Arrays.equals(Phone.pixels(box, 45, 93, 150, 134), Phone.pixels(scrolled, 45, 93, 150, 134)));
		press(-22);
		assertEquals(1, screen.menuMode);
	}
}
