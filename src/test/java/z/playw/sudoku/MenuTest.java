/*
 * Drives the real MIDlet through the headless emulator by key presses, then checks the canvas's
 * state numbers, menu arrays and GameMIDlet's static settings. Each test begins with fresh(""),
 * which wipes the record stores and starts with sound effects and music on. Key presses take
 * effect on the game's own thread, so checks made after a press poll with await. Checks made right
 * after fresh or start can assert at once, because start returns only when the menu runs.
 */
package z.playw.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static z.playw.sudoku.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Test
	public void startShowsTheSplashThenTheMainMenu() throws Exception {
		long start = System.currentTimeMillis();
		fresh("");
		// fresh returns only once the menu is running, so the time it took must cover the splash;
		// 2500 ms is a lower bound.
		assertTrue(System.currentTimeMillis() - start >= 2500);
		assertEquals(0, menu.state);
		assertArrayEquals(new String[] {"Play", "Options", "Exit"}, menu.menuItems);
		assertTrue(GameMIDlet.musicOn);
	}

	@Test
	public void mainMenuSelectionWrapsBothWays() throws Exception {
		fresh("");
		// With three items, UP from index 0 wraps to 2 and DOWN from 2 wraps to 0. Digit '8' moves
		// down (0 to 1), and two '2's move up, 1 to 0 and then wrap to 2.
		press(UP);
		await(() -> menu.menuIndex == 2);
		press(DOWN);
		await(() -> menu.menuIndex == 0);
		press('8');
		await(() -> menu.menuIndex == 1);
		press('2', '2');
		await(() -> menu.menuIndex == 2);
	}

	@Test
	public void optionsAndHelpPageSurviveARestart() throws Exception {
		fresh("");
		press(DOWN, FIRE, FIRE);
		answer("Sound effects", FIRE);
		assertFalse(GameMIDlet.sfxOn);
		press(DOWN, DOWN, FIRE);
		await(() -> !GameMIDlet.musicOn);
		press(UP, FIRE);
		await(() -> menu.state == 3 && menu.menuIndex == 0);
		press(RIGHT);
		await(() -> menu.menuIndex == 1);
		press(LEFT, RIGHT, DOWN, FIRE);
		await(() -> menu.state == 2 && GameMIDlet.helpPage == 1);
		press(RIGHT_SOFT);
		// start sets sfxOn and musicOn back to true and helpPage to 0 before launching, so the
		// values checked next must have been read from the store the first run wrote.
		restart();
		assertFalse(GameMIDlet.sfxOn);
		assertFalse(GameMIDlet.musicOn);
		press(DOWN, FIRE, DOWN, FIRE);
		await(() -> menu.state == 3 && menu.menuIndex == 1);
		press(RIGHT_SOFT);
		await(() -> menu.state == 2);
	}

	@Test
	public void aboutAndMoreScreensGoBackWhereTheyCameFrom() throws Exception {
		fresh("");
		press(DOWN, FIRE, UP, UP, FIRE);
		await(() -> menu.state == 9);
		// start writes MIDlet-Version: 1.0.0 into the JAD, and the about screen reads the version
		// from it.
		assertEquals("1.0.0", GameMIDlet.versionName);
		press(RIGHT_SOFT, UP, FIRE, FIRE);
		await(() -> menu.state == 7);
		press(RIGHT_SOFT, DOWN, FIRE);
		await(() -> menu.state == 6);
		press(RIGHT_SOFT);
		await(() -> menu.state == 5);
		press(RIGHT_SOFT, RIGHT_SOFT);
		await(() -> menu.state == 0);
	}

	@Test
	public void hiddenKeysTurnOnTheLogScreenAndTheTrace() throws Exception {
		fresh("");
		press('1', '4', '7', '8', '9', '6', '3', '2', '0');
		await(() -> menu.state == 16);
		// The reference is kept so that '0' can be shown to build a new wrapped-lines array; the
		// check compares by identity.
		short[][] first = menu.wrappedLines;
		press('0');
		await(() -> menu.wrappedLines != first);
		press(RIGHT_SOFT, '1', '2', '3', '6', '9', '8', '7', '4');
		await(() -> midlet.traceOn && menu.state == 0);
	}

	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
		fresh("");
		press(DOWN, FIRE, DOWN, DOWN, FIRE, RIGHT_SOFT);
		await(() -> menu.state == 0 && !GameMIDlet.musicOn);
		press(UP, FIRE);
		await(() -> MIDletBridge.getCurrentMIDlet() != midlet && !menu.running);
		// start, unlike fresh, keeps the record store and first sets musicOn to true, so a false
		// value here proves that exit saved it.
		start("");
		assertFalse(GameMIDlet.musicOn);
	}
}
