package app.inventory;

/**
 * The bag's room. Each bagList entry and each stack holding anything takes one place; the count
 * is read from the player's lists, so moves that do not pass through update keep it right.
 */
final class Stock {
	private final Player player;
	private final int room;

	Stock(Player player, int room) {
		this.player = player;
		this.room = room;
	}

	/**
	 * Whether the bag takes the change to item id of typeCode. Removals and forced adds always
	 * succeed; an add to a stack that holds something (type codes above 8) needs no new place.
	 */
	boolean update(int id, int typeCode, int change, boolean force) {
		if (change <= 0 || force || typeCode > 8 && player.bagItems[id][2] > 0) {
			return true;
		}
		int used = player.bagList.size();
		for (int i = 0; i < player.bagItems.length; i++) {
			if (player.bagItems[i][2] > 0) {
				used++;
			}
		}
		return used < room;
	}
}
