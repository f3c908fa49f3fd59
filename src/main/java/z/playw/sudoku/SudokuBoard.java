package z.playw.sudoku;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

import app.sudoku.ui.Dialog;
import app.sudoku.ui.ScreenHost;
import app.sudoku.ui.SudokuCanvas;
import app.sudoku.ui.TimeFormatter;

/**
 * The sudoku board of one level: a cell holds 0 when empty, its digit, or its digit + 10 when given.
 */
public final class SudokuBoard extends ScreenHost {

	public int level;
	
	public byte[] cells = new byte[81];
	
	public int cursor = 0;
	
	public long playTime = 0;
	
	private GameMIDlet midlet;
	
	/**
	 * Resumes the saved game, or starts a new one of the level and drops the saved one.
	 */
	public SudokuBoard(GameMIDlet newMidlet, int newLevel, boolean resume) {
		midlet = newMidlet;
		level = newLevel;
		DataInputStream saved = resume ? GameMIDlet.read("sudoku") : null;
		
		try {
			if (saved != null) {
				level = saved.readByte();
				saved.readFully(cells);
				playTime = saved.readLong();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for (int i = 0; i < midlet.levels.length; ++i) {
			if (midlet.levels[i][1] == 2) {
				midlet.levels[i][1] = (midlet.levels[i][3] > 0) ? 1 : 0;
			}
		}
		
		deleteSavedGame();
		midlet.saveProgress();
		
		Random random = new Random(level);
		
		for (int i = 0; i < 81; ++i) {
			cells[i] = (byte) ((i / 9 * 3 + i / 27 + i % 9) % 9 + 11);
		}
		
		// swap two rows of a band, two columns of a stack and two digits
		for (int n = 0; n < 40; ++n) {
			int a = random.nextInt(9);
			int b = a / 3 * 3 + random.nextInt(3);
			int d = random.nextInt(9);
			
			for (int k = 0; k < 9; ++k) {
				swap(a * 9 + k, b * 9 + k);
			}
			
			for (int k = 0; k < 9; ++k) {
				swap(k * 9 + a, k * 9 + b);
			}
			
			for (int i = 0; i < 81; ++i) {
				if (cells[i] == a + 11) {
					cells[i] = (byte) (d + 11);
				} else if (cells[i] == d + 11) {
					cells[i] = (byte) (a + 11);
				}
			}
		}
		
		for (int n = 0; n < 30 + midlet.levels[level][0] * 6; ) {
			int i = random.nextInt(81);
			
			if (cells[i] != 0) {
				cells[i] = 0;
				++n;
			}
		}
	}
	
	private void swap(int i, int j) {
		byte cell = cells[i];
		cells[i] = cells[j];
		cells[j] = cell;
	}
	
	/**
	 * Plays until back (the game is saved) or a solve; true when solved.
	 */
	public boolean play() {
		setCurrent(canvas);
		long last = System.currentTimeMillis();
		
		while (true) {
			long now = System.currentTimeMillis();
			
			if (canvas.isShown()) {
				playTime += now - last;
			}
			
			last = now;
			
			while (SudokuCanvas.textInput.active) {
				char key = SudokuCanvas.textInput.nextChar();
				
				if (SudokuCanvas.textInput.mode != 0) {
					continue;
				}
				
				if (key == '\u0001') {
					save();
					return false;
				} else if (key == '\u0003') {
					cursor = cursor / 9 * 9 + (cursor + 8) % 9;
				} else if (key == '\u0004') {
					cursor = cursor / 9 * 9 + (cursor + 1) % 9;
				} else if (key == '\u0005') {
					cursor = (cursor + 72) % 81;
				} else if (key == '\u0006') {
					cursor = (cursor + 9) % 81;
				} else if (cells[cursor] < 10 && ((key >= '0' && key <= '9') || key == '\t')) {
					cells[cursor] = (byte) ((key == '\t') ? 0 : key - '0');
					
					if (GameMIDlet.sfxOn && cells[cursor] > 0) {
						try {
							Manager.playTone(60 + cells[cursor], 100, 80);
						} catch (Exception e) {
							;
						}
					}
					
					if (isSolved(cells)) {
						solve();
						return true;
					}
				}
			}
			
			repaint();
			canvas.serviceRepaints();
			
			try {
				Thread.sleep(50l);
			} catch (InterruptedException e) {
				;
			}
		}
	}
	
	/**
	 * A full grid with no repeat in any row, column or box.
	 */
	public static boolean isSolved(byte[] grid) {
		for (int unit = 0; unit < 27; ++unit) {
			int seen = 0;
			
			for (int k = 0; k < 9; ++k) {
				int i = (unit < 9) ? unit * 9 + k 
						: (unit < 18) ? k * 9 + unit - 9 
						: (unit - 18) / 3 * 27 + (unit - 18) % 3 * 3 + k / 3 * 9 + k % 3;
				seen |= 1 << (grid[i] % 10);
			}
			
			if (seen != 0x3FE) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 100 x (difficulty + 1) and the time bonus.
	 */
	public static int points(int difficulty, long seconds) {
		return 100 * (difficulty + 1) + (int) Math.max(0, 600 * (difficulty + 1) - seconds) / 10;
	}
	
	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeByte(level);
			data.write(cells);
			data.writeLong(playTime);
			GameMIDlet.write("sudoku", bytes.toByteArray());
			midlet.levels[level][1] = 2;
			midlet.saveProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void solve() {
		int[] entry = midlet.levels[level];
		int seconds = (int) (playTime / 1000);
		int points = points(entry[0], seconds);
		
		entry[1] = 1;
		
		if (points > entry[3]) {
			entry[2] = seconds;
			entry[3] = points;
		}
		
		deleteSavedGame();
		midlet.sumTotals();
		midlet.saveProgress();
		Dialog.show(GameMIDlet.messages[0] + " " + points, midlet.font, 0xC69A3E, 0, midlet.canvas.iconImage, null);
	}
	
	private static void deleteSavedGame() {
		try {
			RecordStore.deleteRecordStore("sudoku");
		} catch (Exception e) {
			;
		}
	}
	
	public void paint(Graphics g) {
		clearBackground(g, 0xE8DCB0);
		
		for (int i = 0; i < 81; ++i) {
			int x = 7 + i % 9 * 18;
			int y = 8 + i / 9 * 18;
			
			g.setColor((i == cursor) ? 0xCCFF00 : ((cells[i] > 9) ? 0xC69A3E : 0xFFFFFF));
			g.fillRect(x, y, 17, 17);
			
			if (cells[i] != 0) {
				midlet.font.drawString(g, String.valueOf(cells[i] % 10), x + 9, y + 2, Graphics.HCENTER | Graphics.TOP);
			}
		}
		
		g.setColor(0x866728);
		
		for (int k = 0; k < 4; ++k) {
			g.fillRect(6 + k * 54, 7, 2, 163);
			g.fillRect(6, 7 + k * 54, 163, 2);
		}
		
		midlet.font.drawString(g, "#" + (level + 1), 8, 176, Graphics.LEFT | Graphics.TOP);
		midlet.font.drawString(g, TimeFormatter.format(playTime / 1000, false), 168, 176, Graphics.RIGHT | Graphics.TOP);
		midlet.drawBackdrop(g, 0, 0, 176, 204, true);
	}
}
