package app.inventory;

import java.util.Vector;

/**
 * The player: stats, worn equipment, the bag and the warehouse. bagItems and keyItems are stacks
 * indexed by record id, rows of {id, table, count, type code, icon}; bagItems holds the gem
 * records first and the usable records from consumableIdOffset on. bagList (the bag) and
 * warehouseItems (the warehouse) hold one short[12] row an item. A new game starts with the
 * settings' gold and items.
 */
final class Player {
	short[] stats = new short[25];
	short[] resist = new short[8];
	short[] bonus = new short[2];
	short[][] growth = new short[20][2];
	short[][] equipSlots = new short[8][12];
	short[][] skillSlots = new short[8][6];
	short[][] bagItems;
	short[][] keyItems;
	Vector bagList = new Vector();
	Vector warehouseItems = new Vector();
	int consumableIdOffset;
	int gemIdOffset;
	int enchantIdOffset;
	int gold;

	Player(DataReader painter, Vector settings) {
		consumableIdOffset = DataReader.setting(settings, "consumableIdOffset");
		gemIdOffset = DataReader.setting(settings, "gemIdOffset");
		enchantIdOffset = DataReader.setting(settings, "enchantIdOffset");
		gold = DataReader.setting(settings, "gold");
		bagItems = new short[consumableIdOffset + painter.usableData.size() / 2 - 1][5];
		keyItems = new short[painter.keyItemData.size() / 2 - 1][5];
		for (int i = 0; i < settings.size(); i++) {
			String[] line = DataReader.split((String) settings.elementAt(i), '=');
			short[] row = toShorts(DataReader.numbers(line[1], 0));
			if (line[0].equals("bag") || line[0].equals("warehouse")) {
				(line[0].equals("bag") ? bagList : warehouseItems).addElement(row);
			} else if (line[0].equals("stack") || line[0].equals("key")) {
				(line[0].equals("stack") ? bagItems : keyItems)[row[0]] = row;
			}
		}
	}

	private static short[] toShorts(int[] values) {
		short[] row = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			row[i] = (short) values[i];
		}
		return row;
	}
}
