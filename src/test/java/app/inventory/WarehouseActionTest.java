/*
 * Checks what the warehouse's actions do to the player's bag, warehouse list and gold, and that
 * buying a row is saved. Key codes go straight to handleKey on a fresh game. Where an action asks
 * a question, Phone.answer first starts a thread that answers it as the player would, because the
 * question is asked on the thread that pressed the key.
 */
package app.inventory;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Store, take out and buying a row, with keys handed to handleKey as the game's loop does. */
public class WarehouseActionTest {
	private GameCore game;
	private WarehouseScreen screen;
	private Player player;

	@Before
	public void newGame() throws Exception {
		game = Phone.newGame();
		screen = game.screen;
		player = game.player;
	}

	private void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			screen.handleKey(keys[i], 0);
		}
	}

	@Test
	public void storeMovesTheBagItemToTheWarehouse() {
		short[] sword = (short[]) player.bagList.elementAt(0);
		// Three confirms open the bag grid, open the first item's actions and pick the first one,
		// store. The warehouse then holds the sword after its one starting item, and the screen is
		// back at the grid, mode 1.
		press(-21, -21, -21);
		assertEquals(1, player.bagList.size());
		assertEquals(2, player.warehouseItems.size());
		assertArrayEquals(sword, (short[]) player.warehouseItems.lastElement());
		assertEquals(2, screen.skillRows.length);
		assertEquals(1, screen.menuMode);
	}

	@Test
	public void aFullWarehouseSaysSoAndNothingMoves() {
		// Twenty extra entries bring the warehouse to 21, the cell count secondScrollLimit starts
		// with, so the store is refused with a notice.
		for (int i = 0; i < 20; i++) {
			player.warehouseItems.addElement(new short[12]);
		}
		press(-21, -21, -21);
		assertEquals(2, player.bagList.size());
		assertEquals(21, player.warehouseItems.size());
		assertEquals("\u4ed3\u5e93\u5df2\u6ee1\u4e0d\u80fd\u5b58\u653e", Notifier.of(game).lines[0]);
	}

	@Test
	public void takeOutMovesTheWarehouseItemBackToTheBag() {
		// Down first chooses the warehouse panel, so the same three confirms take its only item
		// out, and skillRows becomes null for the now empty warehouse.
		press(-2, -21, -21, -21);
		assertEquals(3, player.bagList.size());
		assertEquals(0, player.warehouseItems.size());
		assertEquals(3, screen.equippedRows.length);
		assertNull(screen.skillRows);
		assertEquals(2, screen.menuMode);
	}

	@Test
	public void buyingARowTakesTheGoldAddsSevenCellsAndSavesTheGame() throws Exception {
		// Answer -21 accepts: the row costs 1000 of the starting 5000 gold, and it raises pageSize
		// from 3 to 4 and secondScrollLimit from 21 to 28.
		Phone.answer(game, -21, 0);
		press(48);
		assertEquals(4000, player.gold);
		assertEquals(4, game.pageSize);
		assertEquals(28, screen.secondScrollLimit);
		assertEquals("\u4ed3\u5e93\u5df2\u6269\u5bb9", Notifier.of(game).lines[0]);

		// A second GameCore on the same MIDlet loads what the purchase saved, so the gold, page
		// size, expandLevel and bag come back from the record store.
		GameCore started = new GameCore(Phone.midlet());
		assertEquals(4000, started.player.gold);
		assertEquals(4, started.pageSize);
		assertEquals(1, started.expandLevel);
		assertEquals(2, started.player.bagList.size());
		assertEquals(28, started.screen.secondScrollLimit);
		assertEquals(5, started.player.bagItems[0][2]);
		assertEquals(1, started.player.keyItems[0][2]);
	}

	@Test
	public void theRowPriceDoublesUpTo8000() throws Exception {
		player.gold = 100000;
		// Answer 53 also accepts. The prices go 1000, 2000, 4000, then stay at 8000, and five rows
		// take pageSize from 3 to 8.
		int[] prices = { 1000, 2000, 4000, 8000, 8000 };
		for (int i = 0; i < prices.length; i++) {
			int gold = player.gold;
			Thread answer = Phone.answer(game, 53, 0);
			press(48);
			answer.join();
			assertEquals(prices[i], gold - player.gold);
		}
		assertEquals(3 + 5, game.pageSize);
	}

	@Test
	public void tooLittleGoldOrNoChangesNothing() throws Exception {
		// 999 is one short of the first price, so only a notice appears.
		player.gold = 999;
		Phone.answer(game, -21, 0);
		press(48);
		assertEquals(999, player.gold);
		assertEquals(3, game.pageSize);
		assertEquals("\u91d1\u94b1\u4e0d\u8db3", Notifier.of(game).lines[0]);
		player.gold = 5000;
		// With -22 the question is declined and no notice follows, so lines stays null.
		Phone.answer(game, -22, 0);
		press(48);
		assertEquals(5000, player.gold);
		assertEquals(3, game.pageSize);
		assertNull(Notifier.of(game).lines);
	}

	@Test
	public void queuedNoticesShowInOrderAndGoAwayByThemselvesOrOnAKey() {
		screen.addMessage("first", 1, 2);
		screen.addMessage("second", 3, 4);
		Notifier notices = Notifier.of(game);
		// The shown notice stays in messageQueue until it is hidden, hence size 2. hide reports
		// true while a notice shows, and the next tick brings the second one.
		notices.tick();
		assertEquals("first", notices.lines[0]);
		assertEquals(2, game.messageQueue.size());
		assertTrue(notices.hide());
		notices.tick();
		assertEquals("second", notices.lines[0]);
		// After 2 * FRAMES_PER_SECOND ticks the second notice has gone by itself, so there is
		// nothing left for hide to remove.
		for (int i = 0; i < 2 * GameCore.FRAMES_PER_SECOND; i++) {
			notices.tick();
		}
		assertNull(notices.lines);
		assertFalse(notices.hide());
	}

	@Test
	public void backFromThePanelChoiceLeavesTheWarehouse() {
		// Back from the panel choice returns to the menu kept in painter.previousMenu and resets
		// selectedCategory to -1.
		press(-2, -22);
		assertEquals(game.painter.previousMenu, game.setMenu(0, 0, false));
		assertEquals(-1, InventoryScreen.selectedCategory);
	}
}
