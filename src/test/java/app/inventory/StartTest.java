/*
 * Starts the game on the emulated phone and checks that its first screen is the warehouse, menu
 * 11, with the yellow outline on the upper panel only, and that keys and back then end the game.
 */
package app.inventory;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void theStartOpensTheWarehouseRunsKeysOnItsThreadAndEndsOnBack() throws Exception {
		MIDlet midlet = Phone.midlet();
		GameCore game = (GameCore) Display.getDisplay(midlet).getCurrent();
		assertEquals(11, game.setMenu(0, 0, false));
		assertEquals(0, game.painter.previousMenu);
		assertEquals(14, game.screen.scrollLimit);
		assertEquals(21, game.screen.secondScrollLimit);
		Image shot = Phone.shot(game);
		assertTrue(Phone.count(shot, 35, 68, 170, 6, 0xffff00) > 100);
		assertEquals(0, Phone.count(shot, 35, 124, 170, 6, 0xffff00));

		// keyPressed hands the keys to the game's own thread, so each step polls up to 100 times,
		// 20 ms apart, before asserting.
		game.keyPressed(-2);
		game.keyPressed(-6);
		for (int i = 0; i < 100 && game.screen.menuMode != 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, game.screen.menuMode);
		// Two backs leave the grid and then the warehouse: the menu becomes 0, after which the
		// current MIDlet is no longer this one.
		game.keyPressed(-7);
		game.keyPressed(-7);
		for (int i = 0; i < 100 && game.setMenu(0, 0, false) == 11; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, game.setMenu(0, 0, false));
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(20);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
