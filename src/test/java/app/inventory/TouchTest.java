/*
 * Drives WarehouseScreen with taps alone and reads back its mode, index and scroll fields. Each
 * tap goes to handleKey with key 0 and the point packed by Phone.tap. A fresh game from
 * Phone.newGame before each test deletes the save first, so the bag and gold start the same every
 * time.
 */
package app.inventory;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Taps turned into key codes, and the tab and grid touches the game's other screens call. */
public class TouchTest {
	private GameCore game;
	private WarehouseScreen screen;

	@Before
	public void newGame() throws Exception {
		game = Phone.newGame();
		screen = game.screen;
	}

	/**
	 * Phone.tap packs x into the upper 16 bits and y into the lower, so tap(100, 160) passes 100 *
	 * 65536 + 160 = 6553760.
	 */
	private void tap(int x, int y) {
		screen.handleKey(0, Phone.tap(x, y));
	}

	@Test
	public void tapsChooseThenOpenPanelsCellsAndActions() {
		// A first tap on a panel only chooses it (pendingIndex 1), and a second tap on the same
		// place opens it as menuMode 2.
		tap(100, 160);
		assertEquals(1, screen.pendingIndex);
		assertEquals(0, screen.menuMode);
		tap(100, 160);
		assertEquals(2, screen.menuMode);
		// In the grid, the tap at (80, 145) moves the cell to offset 1 and the tap at (60, 145)
		// back to 0. Tapping the chosen cell again opens its action list, menuMode 3.
		tap(80, 145);
		assertEquals(1, screen.secondScrollOffset);
		tap(60, 145);
		assertEquals(0, screen.secondScrollOffset);
		assertEquals(2, screen.menuMode);
		tap(60, 145);
		assertEquals(3, screen.menuMode);
		// The list follows the same choose-then-act rule: row 1 is highlighted first and then
		// opened as menuMode 4. The tap at (185, 220) returns to the grid.
		tap(100, 160);
		assertEquals(1, screen.lastSelected);
		assertEquals(3, screen.menuMode);
		tap(100, 160);
		assertEquals(4, screen.menuMode);
		tap(185, 220);
		assertEquals(2, screen.menuMode);
	}

	@Test
	public void theSoftKeyArrowAndBuyPlacesActAsTheirKeys() throws Exception {
		// (40, 258) and (195, 258) are the left and right soft-key places, so they open and close
		// the upper panel's grid as confirm and back do.
		tap(40, 258);
		assertEquals(1, screen.menuMode);
		tap(195, 258);
		assertEquals(0, screen.menuMode);
		tap(100, 160);
		tap(40, 258);
		assertEquals(2, screen.menuMode);
		// (200, 185) and (200, 140) act as arrows beside the grid, moving the offset by 7, one
		// row.
		tap(200, 185);
		assertEquals(7, screen.secondScrollOffset);
		tap(200, 140);
		assertEquals(0, screen.secondScrollOffset);
		// The tap at (170, 60) asks whether to buy a row. The thread started just before it
		// answers with the right soft-key place, which declines, so the gold stays at 5000.
		Thread player = Phone.answer(game, 0, Phone.tap(195, 258));
		tap(170, 60);
		player.join();
		assertEquals(5000, game.player.gold);
		// The left soft-key place accepts, and the first row costs 1000.
		Phone.answer(game, 0, Phone.tap(40, 258));
		tap(170, 60);
		assertEquals(4000, game.player.gold);
	}

	@Test
	public void aTabButtonSwitchesToItsMenuAndEmptiesTheNotices() {
		// Both (88, 22) and (5, 300) switch the menu away from the warehouse and clear the queued
		// notice.
		screen.addMessage("a", 1, 2);
		screen.handleTouch(88, 22);
		assertEquals(8, game.setMenu(0, 0, false));
		assertTrue(game.messageQueue.isEmpty());
		assertTrue(game.refresh);
		// Passing true sets the menu back to 11, so the second touch starts from the warehouse.
		game.setMenu(0, 11, true);
		screen.addMessage("b", 1, 2);
		screen.handleTouch(5, 300);
		assertEquals(11, game.setMenu(0, 0, false));
		assertTrue(game.messageQueue.isEmpty());
	}

	@Test
	public void selectItemStepsTheTabWrappingOverSeven() {
		// The results fit menu = 6 + tab over tabs 0 to 6: -3 steps left (5 to 4 gives 10; 0 wraps
		// to 6, giving 12), -4 steps right (6 wraps to 0, giving 6), and -1 leaves tab 3 as it is
		// (9).
		screen.selectItem(-3, 5);
		assertEquals(10, game.setMenu(0, 0, false));
		screen.selectItem(-4, 6);
		assertEquals(6, game.setMenu(0, 0, false));
		screen.selectItem(-3, 0);
		assertEquals(12, game.setMenu(0, 0, false));
		screen.selectItem(-1, 3);
		assertEquals(9, game.setMenu(0, 0, false));
	}

	@Test
	public void navigateIndexStaysWithinAShortLastRow() {
		// Read as 4 cells a row with last index 9, the short last row holds 8 and 9. So -4 from 7
		// wraps to that row's start, 4, and -2 from 7 would reach 11 and stops at 9. Key 0 leaves
		// the index unchanged.
		assertEquals(9, InventoryScreen.navigateIndex(8, 3, 4, 9, -4));
		assertEquals(8, InventoryScreen.navigateIndex(9, 3, 4, 9, 54));
		assertEquals(9, InventoryScreen.navigateIndex(8, 3, 4, 9, 49));
		assertEquals(9, InventoryScreen.navigateIndex(7, 3, 4, 9, -2));
		assertEquals(1, InventoryScreen.navigateIndex(9, 3, 4, 9, 56));
		assertEquals(4, InventoryScreen.navigateIndex(7, 3, 4, 9, -4));
		assertEquals(5, InventoryScreen.navigateIndex(5, 3, 4, 9, 0));
	}

	@Test
	public void handleSlotTouchGivesTheCodesItsCommentNames() {
		// A touch on the chosen cell gives 53, and a touch that only moves the choice gives -50,
		// here moving it to offset 1. At (5, 5), outside the grid, the third argument comes back
		// when it is 7, else -50. With a last argument of 1, the lower touch moves
		// secondScrollOffset instead.
		InventoryScreen.selectedCategory = 11;
		assertEquals(53, screen.handleSlotTouch(60, 85, 0, 3, 0));
		assertEquals(-50, screen.handleSlotTouch(80, 85, 0, 3, 0));
		assertEquals(1, screen.scrollOffset);
		assertEquals(0, screen.handleSlotTouch(60, 85, 0, 4, 0));
		assertEquals(7, screen.handleSlotTouch(5, 5, 7, 4, 0));
		assertEquals(-50, screen.handleSlotTouch(5, 5, 0, 4, 0));
		assertEquals(0, screen.handleSlotTouch(60, 160, 0, 4, 1));
		assertEquals(7, screen.secondScrollOffset);
	}

	@Test
	public void handleListTouchGivesConfirmForTheHighlightedRowAndTheButtonsValues() {
		// With two action rows, touching the highlighted row gives 53. Touching the other row
		// gives -50 and highlights it. The buttons at y 180 give -21 and -22, the codes confirm
		// and back use as keys.
		screen.slotFlags = new byte[] { 8, 10 };
		assertEquals(53, screen.handleListTouch(100, 135));
		assertEquals(-50, screen.handleListTouch(100, 160));
		assertEquals(1, screen.lastSelected);
		assertEquals(53, screen.handleListTouch(100, 160));
		assertEquals(-21, screen.handleListTouch(90, 180));
		assertEquals(-22, screen.handleListTouch(140, 180));
	}
}
