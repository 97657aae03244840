/*
 * Tests the item rules of InventoryScreen on a game built by Phone.newGame, whose screen is a
 * WarehouseScreen and so also an InventoryScreen. Each test lists rows with buildRows, or adds,
 * removes, equips and unequips items, then checks the player's lists, stacks and stats and the
 * notices the Notifier shows. The equip and unequip helpers copy the order of calls the item rules
 * need: set bonuses come off, the item moves, and set bonuses go back on.
 */
package app.inventory;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** InventoryScreen's item rules, called on the objects the start creates, with the shipped tables. */
public class ItemRulesTest {
	private GameCore game;
	private InventoryScreen screen;
	private Player player;

	/**
	 * JUnit runs this before every test, so changes such as a raised playerIndex, extra bag
	 * entries or a larger pageSize are gone by the next test.
	 */
	@Before
	public void newGame() throws Exception {
		game = Phone.newGame();
		screen = game.screen;
		player = game.player;
	}

	@Test
	public void buildRowsListsTheRecordsWhoseOwnerBitsHoldThePlayer() {
		// With playerIndex 0 the lists give ten rows. Row 6 is the first usable: table 2, id equal
		// to consumableIdOffset and a price of 10.
		screen.buildRows(1, 0);
		// equipment 0 to 2 (the ring is not player 0's), 3 gems, 2 usables, 2 key items
		assertEquals(10, screen.itemRows.length);
		short[] potion = screen.itemRows[6];
		assertEquals(2, potion[1]);
		assertEquals(player.consumableIdOffset, potion[0]);
		assertEquals(10, screen.lookupRowValue(potion, 0));
		assertEquals(20, screen.itemRows[8][3]);
		// Raising playerIndex changes which records pass the owner bits. Row 3 is now equipment
		// record 3, which player 0 did not get.
		game.playerIndex = 1;
		screen.buildRows(1, 0);
		assertEquals(3, screen.itemRows[3][0]);
		assertEquals(player.consumableIdOffset, screen.itemRows[7][0]);
		assertEquals(3, screen.itemRows[8][1]);
	}

	@Test
	public void buildRowsListsTheBagAndWarehouseByTypeCodeAndTenListsAll() {
		// Ten lists every type code. The call also fills the equipped, skill and bag lists that
		// the screen keeps beside itemRows.
		screen.buildRows(2, 10);
		assertEquals(5, screen.itemRows.length);
		assertEquals(2, screen.equippedRows.length);
		assertEquals(1, screen.skillRows.length);
		assertEquals(2, screen.bagRows.length);
		assertEquals(5, screen.itemRows[2][2]);
		assertEquals(20, screen.itemRows[4][3]);
		// A single type code leaves one row, in slot 1. No skill rows are listed, so skillRows is
		// null.
		screen.buildRows(2, 2);
		assertEquals(1, screen.itemRows.length);
		assertEquals(2, screen.itemRows[0][0]);
		assertEquals(1, screen.slotIds[0]);
		assertNull(screen.skillRows);
	}

	@Test
	public void buildRowsListsSkillSlotsByTypeAndKeyItems() {
		// Each skill slot is a row of six shorts. Field 1 differs between the slots, and the type
		// argument of buildRows picks which of them are listed.
		player.skillSlots[0] = new short[] { 1, 1, 0, 3, 2, 3 };
		player.skillSlots[1] = new short[] { 1, 0, 0, 12, 4, 0 };
		player.skillSlots[2] = new short[] { 1, 1, 0, 17, 8, 0 };
		screen.buildRows(3, 2);
		assertEquals(1, screen.itemRows.length);
		assertEquals(0, screen.itemRows[0][1]);
		screen.buildRows(3, 8);
		assertEquals(2, screen.itemRows.length);
		assertEquals(1, screen.itemRows[0][1]);
		assertEquals(2, screen.itemRows[1][1]);
		assertEquals(1 + player.consumableIdOffset, screen.itemRows[1][0]);
		assertEquals(2, screen.rowSources[1]);
		screen.buildRows(4, 0);
		assertEquals(1, screen.itemRows.length);
		assertEquals(9, screen.itemRows[0][10]);
	}

	@Test
	public void lookupRowValueReadsEachTablesPrice() {
		// Each row is {id, table}. Equipment, gems and usables each read their own price, and
		// usable ids start at consumableIdOffset. Tables 3 and 4 give 0.
		assertEquals(120, screen.lookupRowValue(new short[] { 0, 0 }, 0));
		assertEquals(50, screen.lookupRowValue(new short[] { 1, 1 }, 0));
		assertEquals(40, screen.lookupRowValue(new short[] { (short) (1 + player.consumableIdOffset), 2 }, 0));
		assertEquals(0, screen.lookupRowValue(new short[] { 0, 3 }, 0));
		assertEquals(0, screen.lookupRowValue(new short[] { 0, 4 }, 0));
	}

	@Test
	public void paddedCountRoundsUpToWholePagesOfTheGrid() {
		// Two bag rows pad to 14. Fifteen rows pad to 28 with the second argument 1, and to 21
		// with 2. Raising pageSize to 4 lifts the second count from 21 to 28.
		screen.buildRows(2, 10);
		assertEquals(14, screen.paddedCount(0, 1));
		for (int i = 0; i < 13; i++) {
			player.bagList.addElement(new short[12]);
		}
		screen.buildRows(2, 10);
		assertEquals(28, screen.paddedCount(0, 1));
		assertEquals(21, screen.paddedCount(0, 2));
		game.pageSize = 4;
		assertEquals(28, screen.paddedCount(0, 2));
	}

	@Test
	public void addItemToBagGivesEquipmentAnEntryAndStacksTheRest() {
		// Equipment (table 0) gets its own bagList entry with a count of 1. A gem or key item
		// instead adds to the stack of its record in bagItems or keyItems.
		short[] boots = { 2, 0, 1, 3, 0, 0, 0, 0, 0, 0, 2, 3 };
		assertTrue(screen.addItemToBag(boots, 5));
		assertEquals(3, player.bagList.size());
		assertEquals(1, ((short[]) player.bagList.lastElement())[2]);
		short[] ruby = { 0, 1, 2, 9, 0, 0, 0, 0, 0, 0, 4, 0 };
		assertTrue(screen.addItemToBag(ruby, 3));
		assertEquals(11, player.bagItems[0][2]);
		short[] key = { 1, 3, 1, 21, 0, 0, 0, 0, 0, 0, 10, 0 };
		assertTrue(screen.addItemToBag(key, 1));
		assertEquals(1, player.keyItems[1][2]);
	}

	@Test
	public void aStackStopsAt99WithTheStackNotice() {
		short[] ruby = { 0, 1, 50, 9, 0, 0, 0, 0, 0, 0, 4, 0 };
		// Going past 99 fills the stack to 99, returns false and shows strings[40].
		assertFalse(screen.addItemToBag(ruby, 2));
		assertEquals(99, player.bagItems[0][2]);
		assertEquals(game.strings[40], Notifier.of(game).lines[0]);
	}

	@Test
	public void aFullBagShowsTheBagNoticeAndAddsNothing() {
		// The two starting entries plus these sixteen fill the bag's room. Neither a gem with an
		// empty stack nor new equipment can take a new place, so both adds fail.
		for (int i = 0; i < 16; i++) {
			player.bagList.addElement(new short[12]);
		}
		short[] sapphire = { 1, 1, 1, 9, 0, 0, 0, 0, 0, 0, 5, 0 };
		short[] boots = { 2, 0, 1, 3, 0, 0, 0, 0, 0, 0, 2, 3 };
		assertFalse(screen.addItemToBag(sapphire, 1));
		assertFalse(screen.addItemToBag(boots, 1));
		assertEquals(18, player.bagList.size());
		assertEquals(0, player.bagItems[1][2]);
		assertEquals("背包已满", Notifier.of(game).lines[0]);
		short[] ruby = { 0, 1, 1, 9, 0, 0, 0, 0, 0, 0, 4, 0 };
		// The ruby's stack already holds something and its type code 9 is above 8, so Stock.update
		// asks for no new place.
		assertTrue(screen.addItemToBag(ruby, 1));
		// Storing one entry frees one place. The boots fit once, then the bag is full again.
		screen.storeFromBag((short[]) player.bagList.elementAt(0), (short) 0);
		assertTrue(screen.addItemToBag(boots, 1));
		assertFalse(screen.addItemToBag(boots, 1));
	}

	@Test
	public void removeStackItemTakesFromStacksAndRemovesTheMatchingEntry() {
		// Taking more than a stack holds leaves it at 0, and a further removal keeps it at 0.
		// Table 3 works on keyItems.
		screen.removeStackItem(3, 16, -5, 2, 0, 0, 0, 0, 0, 0);
		assertEquals(0, player.bagItems[3][2]);
		screen.removeStackItem(3, 16, -1, 2, 0, 0, 0, 0, 0, 0);
		assertEquals(0, player.bagItems[3][2]);
		screen.removeStackItem(0, 20, -1, 3, 0, 0, 0, 0, 0, 0);
		assertEquals(0, player.keyItems[0][2]);
		// These fields match no bag entry, so the bag keeps both entries. The next call matches
		// one and leaves only the entry of record 2.
		screen.removeStackItem(0, 1, -1, 0, 1, 0, 2, 0, 3, 1);
		assertEquals(2, player.bagList.size());
		screen.removeStackItem(0, 1, -1, 0, 1, 1, 2, 0, 3, 1);
		assertEquals(1, player.bagList.size());
		assertEquals(2, ((short[]) player.bagList.elementAt(0))[0]);
	}

	private short[] stats() {
		// Puts the 25 stats, 8 resists and 2 bonuses into one array, so a single assertArrayEquals
		// checks them all. Resists start at 25 and bonuses at 33.
		short[] all = new short[25 + 8 + 2];
		System.arraycopy(player.stats, 0, all, 0, 25);
		System.arraycopy(player.resist, 0, all, 25, 8);
		System.arraycopy(player.bonus, 0, all, 33, 2);
		return all;
	}

	/** Set bonuses come off before a piece goes on and back with it, as applyEquipmentBonuses adds them. */
	private void equip(short[] row, int slot) {
		screen.applyEquipmentBonuses(-1, -1);
		screen.moveItem(row, 0, slot, false);
		screen.applyEquipmentBonuses(row[0], 1);
	}

	private void unequip(int slot) {
		// Field 0 of an equipped row is one above the record number that applyEquipmentBonuses
		// takes.
		int record = player.equipSlots[slot][0] - 1;
		screen.applyEquipmentBonuses(record, -1);
		screen.moveItem(player.equipSlots[slot], 1, slot, false);
		// Each of the eight slots has its own stat entry from index 15 on. The helper clears it
		// and the slot itself.
		player.stats[slot + 15] = 0;
		player.equipSlots[slot] = new short[12];
		screen.applyEquipmentBonuses(-1, 1);
	}

	@Test
	public void equippingThenUnequippingBringsEveryStatBack() {
		short[] before = stats();
		short[] sword = (short[]) player.bagList.elementAt(0);
		equip(sword, 0);
		assertEquals(1, player.bagList.size());
		assertEquals(30 + 36 + 3, player.stats[23]);
		assertEquals(3, player.resist[4]);
		unequip(0);
		assertEquals(2, player.bagList.size());
		assertArrayEquals(before, stats());
	}

	@Test
	public void aCompleteSetAddsItsBonusesAndTakesThemBack() {
		short[] before = stats();
		short[] helmet = (short[]) player.bagList.elementAt(1);
		short[] armour = (short[]) player.warehouseItems.elementAt(0);
		equip(helmet, 2);
		assertEquals(2, player.resist[4]);
		equip(armour, 1);
		// the armour's own resist 3 and socketed ruby, the helmet's 2, the set's 4, 6 and 5
		assertEquals(3 + 4, player.resist[0]);
		assertEquals(6, player.resist[1]);
		assertEquals(2 + 3 + 5, player.resist[4]);
		unequip(1);
		assertEquals(2, player.resist[4]);
		unequip(2);
		assertArrayEquals(before, stats());
	}

	@Test
	public void computeStatsPreviewsWhatEquippingChanges() {
		short[] sword = (short[]) player.bagList.elementAt(0);
		sword[4] = 0;
		short[] before = stats();
		screen.computeStats(sword);
		equip(sword, 0);
		short[] after = stats();
		// Each preview delta must equal the change that equipping really makes: bonus 1, stat 6,
		// stat 23, resist 0 and resist 4.
		assertEquals(after[33 + 1] - before[33 + 1], screen.attackDelta);
		assertEquals(after[6] - before[6], screen.accuracyDelta);
		assertEquals(after[23] - before[23], screen.hpDelta);
		assertEquals(after[25 + 0] - before[25 + 0], screen.magicDelta);
		assertEquals(after[25 + 4] - before[25 + 4], screen.critDelta);
		assertEquals(3, screen.critDelta);
	}

	@Test
	public void loadSkillStatsReadsEachEntryKind() {
		// Each entry comes back as a row of six shorts. Rows past the last entry stay all zero.
		short[][] first = screen.loadSkillStats(0);
		assertArrayEquals(new short[] { 1, 0, 5, 1, 0, 7 }, first[0]);
		assertArrayEquals(new short[] { 2, 1, 3, 17, 8, 0 }, first[1]);
		assertArrayEquals(new short[6], first[2]);
		short[][] second = screen.loadSkillStats(1);
		assertArrayEquals(new short[] { 3, 0, 2, 9, 4, 0 }, second[0]);
		assertArrayEquals(new short[] { 4, 0, 1, 18, 53, 0 }, second[1]);
	}

	@Test
	public void isUsableFollowsTheClassBitsAndSlotCountTheSockets() {
		assertTrue(screen.isUsable(0));
		assertFalse(screen.isUsable(3));
		// Changing classIndex swaps which records are usable: record 3 becomes usable and record 2
		// no longer is.
		game.classIndex = 2;
		assertTrue(screen.isUsable(3));
		assertFalse(screen.isUsable(2));
		// Record 0 has two sockets and record 2 has none.
		assertEquals(2, screen.getSlotCount(0));
		assertEquals(0, screen.getSlotCount(2));
	}
}
