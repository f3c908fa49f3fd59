/*
 * Tests the game end to end through the Phone helpers, driving the menu and boards with key
 * presses and checking the board, the menu and the midlet's levels and record stores. The board
 * helper waits for a SudokuBoard screen, solve fills a copy of its cells by backtracking and
 * typeSolution types the missing digits by walking the cursor row by row. The last two tests call
 * isSolved and points directly.
 */
package z.playw.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static z.playw.sudoku.Phone.*;

import org.junit.Test;

public class BoardTest {

	static SudokuBoard board() throws Exception {
		// Waits until the shown screen is a SudokuBoard, so callers get the board a level has just
		// opened.
		await(() -> screen() instanceof SudokuBoard);
		return (SudokuBoard) screen();
	}

	/** Fills the open cells by backtracking; true when it could. */
	static boolean solve(byte[] cells) {
		// Takes the first empty cell, tries digits 1 to 9 against its row, column and box, and
		// recurses; when no digit leads to a full grid it resets the cell to 0 and returns false
		// so the caller tries its own next digit. Cells are compared mod 10, so givens of 11 to 19
		// count as their digit.
		for (int i = 0; i < 81; ++i) {
			if (cells[i] == 0) {
				for (byte digit = 1; digit <= 9; ++digit) {
					boolean fits = true;
					for (int k = 0; k < 9; ++k) {
						// i / 27 * 27 + i % 9 / 3 * 3 is the top-left cell of i's box, e.g. i 40
						// gives 27 + 3 = 30, and k then walks 30, 31, 32, 39, 40, 41, 48, 49, 50.
						fits &= cells[i / 9 * 9 + k] % 10 != digit && cells[k * 9 + i % 9] % 10 != digit
								&& cells[i / 27 * 27 + i % 9 / 3 * 3 + k / 3 * 9 + k % 3] % 10 != digit;
					}
					cells[i] = fits ? digit : 0;
					if (fits && solve(cells)) {
						return true;
					}
				}
				cells[i] = 0;
				return false;
			}
		}
		return true;
	}

	/** Types the solution of a board whose cursor is on the first cell. */
	static void typeSolution(SudokuBoard board) {
		byte[] solved = board.cells.clone();
		assertTrue(solve(solved));
		for (int i = 0; i < 81; ++i) {
			// The copy keeps the givens, so it differs only at open cells, and only those get a
			// digit typed.
			if (board.cells[i] != solved[i]) {
				press('0' + solved[i]);
			}
			// RIGHT wraps within the row, so nine presses bring the cursor back to column 0 and
			// DOWN then moves it to the next row.
			press(RIGHT);
			if (i % 9 == 8) {
				press(DOWN);
			}
		}
	}

	@Test
	public void levelListBrowsesTwentyLevelsBothWays() throws Exception {
		fresh("");
		press(FIRE);
		await(() -> menu.state == 1 && menu.levelIndex == 0);
		// LEFT from level 0 wraps to 19 and RIGHT wraps back to 0; the digit keys '4' and '6' are
		// then checked to reach the same two ends.
		press(LEFT);
		await(() -> menu.levelIndex == 19);
		press(RIGHT);
		await(() -> menu.levelIndex == 0);
		press('4');
		await(() -> menu.levelIndex == 19);
		press('6', RIGHT_SOFT);
		await(() -> menu.levelIndex == 0 && menu.state == 0);
	}

	@Test
	public void newGameWarnsBeforeReplacingTheSavedOne() throws Exception {
		fresh("");
		press(FIRE, RIGHT, FIRE);
		assertEquals(1, board().level);
		assertEquals(1, midlet.gamesStarted);
		press(RIGHT_SOFT);
		// Back from the board saves the game, marking level 1 as in progress with status 2.
		await(() -> menu.running && midlet.levels[1][1] == 2);
		press(FIRE);
		await(() -> menu.state == 1 && menu.levelIndex == 1);
		press(RIGHT, FIRE);
		// Picking another level while a game is saved brings a question naming the saved level,
		// index 1 shown as level 2; RIGHT_SOFT leaves the list in state 1, and FIRE below starts a
		// new game.
		answer("(level 2) Start a new game?", RIGHT_SOFT);
		assertEquals(1, menu.state);
		press(FIRE);
		answer("(level 2)", FIRE);
		assertEquals(2, board().level);
		assertEquals(2, midlet.gamesStarted);
		// The new game turns the in-progress level 1, which has no points, back to status 0, as
		// the SudokuBoard constructor does for each status-2 row.
		assertEquals(0, midlet.levels[1][1]);
	}

	@Test
	public void playingWritesOpenCellsAndBackSavesTheGame() throws Exception {
		fresh("");
		press(FIRE, FIRE);
		SudokuBoard board = board();
		int open = 0;
		// The assertion on cells[0] below holds only when cell 0 is given, so the '7' typed there
		// is ignored.
		while (board.cells[open] != 0) {
			++open;
		}
		byte given = board.cells[0];
		// From cell 0: RIGHT 1, DOWN 10, UP 1, LEFT 0, and LEFT again wraps to 8.
		press(RIGHT, DOWN, UP, LEFT, LEFT);
		await(() -> board.cursor == 8);
		// RIGHT wraps from 8 back to 0, so this '7' lands on the first cell.
		press(RIGHT, '7');
		for (int i = 0; i < open; ++i) {
			press(RIGHT);
		}
		press('7');
		final int cell = open;
		await(() -> board.cells[cell] == 7);
		// The cell goes 7, then 0 from '0', then 3, then 0 again from CLEAR.
		press('0', '3', CLEAR);
		await(() -> board.cells[cell] == 0);
		press('3', RIGHT_SOFT);
		await(() -> menu.running);
		assertEquals(given, board.cells[0]);
		assertEquals(2, midlet.levels[0][1]);
		assertEquals("Continue", menu.menuItems[1]);
		// After the restart the status and the Continue item come back from the record stores.
		restart();
		assertEquals(2, midlet.levels[0][1]);
		assertEquals("Continue", menu.menuItems[1]);
		press(FIRE);
		await(() -> menu.state == 1 && menu.levelIndex == 0);
	}

	@Test
	public void continueResumesTheBoardAsItWasLeft() throws Exception {
		fresh("");
		press(FIRE, RIGHT, RIGHT, FIRE);
		SudokuBoard left = board();
		// Sleeps so that playTime passes 1000 ms before back saves it.
		Thread.sleep(1500);
		press(RIGHT_SOFT);
		await(() -> menu.running);
		press(DOWN, FIRE);
		SudokuBoard resumed = board();
		assertEquals(2, resumed.level);
		assertArrayEquals(left.cells, resumed.cells);
		// playTime comes back from the save and keeps counting, so it is at least the time spent
		// before back.
		assertTrue(resumed.playTime >= left.playTime && left.playTime >= 1000);
		press(RIGHT_SOFT);
		await(() -> menu.running);
		press(FIRE, FIRE);
		answer("Continue the game", FIRE);
		assertEquals(2, board().level);
	}

	@Test
	public void solvingScoresTheLevelAndDropsTheSavedGame() throws Exception {
		fresh("");
		// LEFT from level 0 wraps to level 19; the game is then left and resumed, so the solve
		// happens on a resumed board.
		press(FIRE, LEFT, FIRE);
		SudokuBoard board = board();
		press(RIGHT_SOFT);
		await(() -> menu.running);
		press(DOWN, FIRE);
		board = board();
		typeSolution(board);
		answer("Level solved!", FIRE);
		await(() -> menu.running && menu.state == 1);
		int[] level = midlet.levels[19];
		assertEquals(1, level[1]);
		// Level 19 has difficulty 19 / 4 = 4, and as the only solved level its points make up all
		// of pointsAvailable.
		assertEquals(SudokuBoard.points(4, level[2]), level[3]);
		assertEquals(level[3], midlet.pointsAvailable);
		assertEquals(19, menu.levelIndex);
		assertFalse(GameMIDlet.hasRecordStore("sudoku"));
	}

	@Test
	public void aReplacedOrReplayedLevelKeepsItsPoints() throws Exception {
		fresh("");
		midlet.levels[0][1] = 1;
		midlet.levels[0][3] = 9999;
		press(FIRE, FIRE);
		assertEquals(1, board().level);
		press(RIGHT_SOFT);
		await(() -> menu.running && midlet.levels[1][1] == 2);
		press(FIRE, LEFT, FIRE);
		answer("(level 2)", FIRE);
		typeSolution(board());
		answer("Level solved!", FIRE);
		await(() -> menu.running);
		// The replaced level 1 drops back to status 0, and the replay of level 0 keeps 9999, since
		// solve stores only a higher score and points(0, t) is at most 100 + 600 / 10 = 160.
		assertEquals(0, midlet.levels[1][1]);
		assertEquals(1, midlet.levels[0][1]);
		assertEquals(9999, midlet.levels[0][3]);
	}

	@Test
	public void aGridWithARepeatIsNotSolved() {
		byte[] grid = new byte[81];
		for (int i = 0; i < 81; ++i) {
			// (row x 3 + row / 3 + column) % 9 + 1 is a valid solution; the SudokuBoard
			// constructor builds its first grid with the same formula and + 11.
			grid[i] = (byte) ((i / 9 * 3 + i / 27 + i % 9) % 9 + 1);
		}
		assertTrue(SudokuBoard.isSolved(grid));
		byte[] rows = grid.clone();
		// Swapping cells 0 and 9 keeps each column's digits but repeats a digit within rows 0 and
		// 1.
		rows[0] = grid[9];
		rows[9] = grid[0];
		assertFalse(SudokuBoard.isSolved(rows));
		byte[] columns = grid.clone();
		// Swapping cells 0 and 1 keeps row 0's digits but repeats a digit within columns 0 and 1.
		columns[0] = grid[1];
		columns[1] = grid[0];
		assertFalse(SudokuBoard.isSolved(columns));
		byte[] boxes = new byte[81];
		for (int i = 0; i < 81; ++i) {
			// (row + column) % 9 passes every row and column, but box 0 holds 1, 2, 3 then 2, 3,
			// 4, so the box check fails; the + 11 also shows that givens are read as their digit.
			boxes[i] = (byte) ((i / 9 + i % 9) % 9 + 11);
		}
		assertFalse(SudokuBoard.isSolved(boxes));
		// An empty cell sets bit 0 and leaves one digit bit unset, so seen cannot equal 0x3FE.
		grid[40] = 0;
		assertFalse(SudokuBoard.isSolved(grid));
	}

	@Test
	public void pointsAreTheDifficultyAndATimeBonus() {
		// Difficulty 1 at 200 s: the base 200 plus (1200 - 200) / 10 = 100, so 300.
		assertEquals(200 + (1200 - 200) / 10, SudokuBoard.points(1, 200));
		// At 3001 s, past 600 x 5 = 3000, the time bonus stops at 0, which leaves the base 500.
		assertEquals(500, SudokuBoard.points(4, 3001));
	}
}
