package z.playw.sudoku;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.sudoku.ui.Dialog;
import app.sudoku.ui.ScreenHost;
import app.sudoku.ui.SudokuCanvas;

/** Runs the real MIDlet in MicroEmulator with no window, and presses its keys as a player would. */
final class Phone {

	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static Process server;

	static GameMIDlet midlet;

	static SudokuCanvas menu;

	static String properties;

	/** A new phone: its record stores are wiped. */
	static GameMIDlet fresh(String properties) throws Exception {
		stopGame();
		Path home = Paths.get(System.getProperty("user.home"), ".microemulator");
		if (Files.exists(home)) {
			Files.walk(home).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		return start(properties);
	}

	/** Starts the MIDlet with these JAD properties, and waits for its main menu. */
	static GameMIDlet start(String jadProperties) throws Exception {
		properties = jadProperties;
		stopGame();
		SudokuCanvas.textInput.setAllowEdit(false);
		while (SudokuCanvas.textInput.active) {
			SudokuCanvas.textInput.nextChar();
		}
		GameMIDlet.sfxOn = GameMIDlet.musicOn = true;
		GameMIDlet.helpPage = 0;
		File jad = new File("target/test.jad");
		FileWriter writer = new FileWriter(jad);
		writer.write("MIDlet-1: Sudoku,,z.playw.sudoku.GameMIDlet\nMIDlet-Name: Sudoku\nMIDlet-Version: 1.0.0\n" + properties);
		writer.close();
		GameMIDlet old = midlet;
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad", jad.getAbsolutePath(), "z.playw.sudoku.GameMIDlet"});
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && MIDletBridge.getCurrentMIDlet() != old);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		menu = midlet.canvas;
		await(() -> menu.running);
		return midlet;
	}

	/** As on a phone, where each start is a new VM: no game thread, key or static is left of the last one, nor a record it writes. */
	static void stopGame() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(GameMIDlet.class.getName()) && frame.getMethodName().equals("run")) {
					thread.stop();
					thread.join(1000);
				}
			}
		}
	}

	/** Exit from the main menu, then the MIDlet starts again. */
	static void restart() throws Exception {
		await(() -> menu.running && menu.state == 0);
		press(UP, FIRE);
		await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		start(properties);
	}

	/** Presses keys: a digit char, or one of the key codes above. */
	static void press(int... keys) {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
		}
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The screen now shown, or null while there is none. */
	static ScreenHost screen() {
		try {
			Displayable current = ScreenHost.display.getCurrent();
			Field host = current.getClass().getDeclaredField("this$0");
			host.setAccessible(true);
			return (ScreenHost) host.get(current);
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the dialog now shown, or "". */
	static String dialog() throws Exception {
		ScreenHost shown = screen();
		if (!(shown instanceof Dialog)) {
			return "";
		}
		Field text = Dialog.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(shown);
	}

	/** Waits for a dialog holding this text, and answers it. */
	static void answer(String text, int key) throws Exception {
		await(() -> {
			try {
				return dialog().indexOf(text) >= 0;
			} catch (Exception e) {
				return false;
			}
		});
		ScreenHost asked = screen();
		press(key);
		await(() -> screen() != asked);
	}

	/** Starts the ranking stand-in on a free loopback port; its Server-URL. */
	static String startServer() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankingServer.java", "" + port).inheritIO().start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				new java.net.Socket("127.0.0.1", port).close();
				return "Server-URL: http://127.0.0.1:" + port + "/ranking\n";
			} catch (java.io.IOException e) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}
}
