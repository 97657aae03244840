package app.inventory;

import java.util.Vector;

/**
 * The player: stats, worn equipment, the bag and the warehouse. bagItems and keyItems are stacks
 * indexed by record id, rows of {id, table, count, type code, icon}; bagItems holds the gem
 * records first and the usable records from armorOffset on. bagList (the bag) and equipList (the
 * warehouse) hold one short[12] row an item. A new game starts with the settings' gold and items.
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
	Vector equipList = new Vector();
	int armorOffset;
	int weaponOffset;
	int weaponOffset2;
	int gold;

	Player(DataReader painter, Vector settings) {
		armorOffset = DataReader.setting(settings, "armorOffset");
		weaponOffset = DataReader.setting(settings, "weaponOffset");
		weaponOffset2 = DataReader.setting(settings, "weaponOffset2");
		gold = DataReader.setting(settings, "gold");
		bagItems = new short[armorOffset + painter.usableData.size() / 2 - 1][5];
		keyItems = new short[painter.keyItemData.size() / 2 - 1][5];
		for (int i = 0; i < settings.size(); i++) {
			String[] line = DataReader.split((String) settings.elementAt(i), '=');
			short[] row = toShorts(DataReader.numbers(line[1], 0));
			if (line[0].equals("bag") || line[0].equals("warehouse")) {
				(line[0].equals("bag") ? bagList : equipList).addElement(row);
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
