/*
 * Runs the game and keeps its saved state. The first startApp reads the settings and progress
 * record stores, loads images and the font, builds the SudokuCanvas and starts run on a new
 * thread; run then alternates between the canvas loop and a SudokuBoard game until keepRunning is
 * false. Progress lives in levels, twenty rows of four ints, from which sumTotals derives the
 * totals, and persist and saveProgress write the records that startApp reads back.
 */
package z.playw.sudoku;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.sudoku.ui.BitmapFont;
import app.sudoku.ui.ScreenHost;
import app.sudoku.ui.ServerRequest;
import app.sudoku.ui.SudokuCanvas;

public final class GameMIDlet extends MIDlet implements Runnable {

	public static String[] messages;
	
	public static int helpPage = 0;
	
	public static boolean sfxOn = true;
	
	public static boolean musicOn = true;
	
	public static String versionName;
	
	public String playerName = "";
	
	public Image[] splashImages;
	
	public BitmapFont font;
	
	public Image tileImage;
	
	public Image capImage;
	
	/** {difficulty, status: 0 new / 1 solved / 2 in progress, time in seconds, points} */
	public int[][] levels = new int[20][4];
	
	public boolean logScreenOn = false;
	
	public boolean traceOn = false;
	
	public int exitCode = 0;
	
	public boolean keepRunning = true;
	
	public int pointsAvailable = 0;
	
	public int pointsSubmitted = 0;
	
	public int bonus = 0;
	
	public int bonusSubmitted = 0;
	
	public long elapsedTime = 0;
	
	public long timeSubmitted = 0;
	
	public int gamesStarted = 0;
	
	public int solvedCount = 0;
	
	public SudokuCanvas canvas;
	
	protected void startApp() {
		// A later startApp, as after pauseApp, finds the canvas built, so setup is skipped and
		// only input mode 0 is set again, undoing pauseApp's mode 1.
		if (canvas != null) {
			canvas.setInputMode(0);
			return;
		}
		
		ScreenHost.display = Display.getDisplay(this);
		
		for (int i = 0; i < levels.length; ++i) {
			// Difficulty is i / 4, so the 20 levels form five groups of four with difficulty 0 to
			// 4; level 19 has difficulty 4.
			levels[i][0] = i / 4;
		}
		
		try {
			// On a first launch neither record store exists, read returns null and the defaults
			// stay; any exception in this block skips the rest of it, image loads included.
			DataInputStream settings = read("settings");
			
			if (settings != null) {
				playerName = settings.readUTF();
				sfxOn = settings.readBoolean();
				musicOn = settings.readBoolean();
				helpPage = settings.readInt();
			}
			
			DataInputStream progress = read("progress");
			
			if (progress != null) {
				// Reads in the order saveProgress writes: 80 ints of levels row by row, then
				// gamesStarted, pointsSubmitted, timeSubmitted as a long and bonusSubmitted.
				for (int i = 0; i < levels.length; ++i) {
					for (int j = 0; j < 4; ++j) {
						levels[i][j] = progress.readInt();
					}
				}
				
				gamesStarted = progress.readInt();
				pointsSubmitted = progress.readInt();
				timeSubmitted = progress.readLong();
				bonusSubmitted = progress.readInt();
			}
			
			splashImages = new Image[] {Image.createImage("/logo.png")};
			tileImage = Image.createImage("/tile.png");
			capImage = Image.createImage("/cap.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		font = new BitmapFont();
		versionName = getAppProperty("MIDlet-Version");
		// Online features are on whenever the application descriptor gives a Server-URL.
		ServerRequest.online = getAppProperty("Server-URL") != null;
		sumTotals();
		
		canvas = new SudokuCanvas(this);
		canvas.setInputCase(0);
		new Thread(this).start();
	}
	
	protected void pauseApp() {
		canvas.setInputMode(1);
	}
	
	protected void destroyApp(boolean unconditional) {
	}
	
	public void run() {
		int nextState = 0;
		int level = 0;
		
		// Each pass loads the canvas assets, runs its loop until it returns and frees them. When
		// exitCode is 2 a SudokuBoard is played, and its result picks the next menu state: 15
		// after a solve when online, 1 after a solve offline, 0 after back.
		while (true) {
			canvas.loadAssets();
			canvas.setState(nextState);
			canvas.levelIndex = level;
			canvas.runLoop();
			canvas.releaseAssets();
			
			if (!keepRunning) {
				break;
			} else if (exitCode == 2) {
				SudokuBoard board = new SudokuBoard(this, canvas.levelIndex, canvas.resumeGame);
				nextState = board.play() ? (ServerRequest.online ? 15 : 1) : 0;
				// Taken from the board, not canvas.levelIndex, since a resumed game reads its
				// level from the save.
				level = board.level;
			}
		}
		
		notifyDestroyed();
	}
	
	public static void applyStrings(String[] strings) {
		// Keeps the strings from index 46 on; messages[0] is the text SudokuBoard shows with the
		// points of a solve.
		messages = new String[strings.length - 46];
		System.arraycopy(strings, 46, messages, 0, messages.length);
	}
	
	/**
	 * Sets the totals over the solved levels.
	 */
	public void sumTotals() {
		elapsedTime = 0;
		bonus = 0;
		pointsAvailable = 0;
		
		// Only levels with points count. bonus is the part above the base 100 x (difficulty + 1):
		// e.g. difficulty 1 with 300 points adds 300 to pointsAvailable and 100 to bonus.
		for (int i = 0; i < levels.length; ++i) {
			if (levels[i][3] > 0) {
				elapsedTime += levels[i][2];
				pointsAvailable += levels[i][3];
				bonus += levels[i][3] - 100 * (levels[i][0] + 1);
			}
		}
	}
	
	public void persist() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			// Written in the order startApp reads the settings record: name, the two sound flags,
			// then the help page.
			data.writeUTF(playerName);
			data.writeBoolean(sfxOn);
			data.writeBoolean(musicOn);
			data.writeInt(helpPage);
			write("settings", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveProgress() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			
			for (int i = 0; i < levels.length; ++i) {
				for (int j = 0; j < 4; ++j) {
					data.writeInt(levels[i][j]);
				}
			}
			
			data.writeInt(gamesStarted);
			data.writeInt(pointsSubmitted);
			data.writeLong(timeSubmitted);
			data.writeInt(bonusSubmitted);
			write("progress", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The record store of that name exists ("sudoku" is the saved game).
	 */
	public static boolean hasRecordStore(String name) {
		// A store that exists but has no record 1 also gives false, since read then fails on
		// getRecord.
		return read(name) != null;
	}
	
	/**
	 * The first record of a record store, or null when there is none.
	 */
	static DataInputStream read(String name) {
		try {
			// Opened with create false so reading never makes a store; any failure, a missing
			// store included, returns null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}
	
	static void write(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		
		// Each store holds one record: the first write adds it, which makes it record 1, and later
		// writes overwrite record 1.
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		
		store.closeRecordStore();
	}
	
	/**
	 * outer draws a two-pixel frame in the dark colour, otherwise a one-pixel frame in the light
	 * one; w - 1 and h - 1 keep the outline inside the w by h area.
	 */
	public void drawBackdrop(Graphics g, int x, int y, int w, int h, boolean outer) {
		g.setClip(0,0,176,204);
		g.setColor(outer ? 0x866728 : 0xCCFF00);
		g.drawRect(x, y, w - 1, h - 1);
		
		if (outer) {
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
		}
	}
}
