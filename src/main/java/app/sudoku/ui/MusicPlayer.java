/*
 * Holds one shared list of MIDI players prefetched from jar resources, each known by its index;
 * play rewinds and starts one, stop halts it, and release closes them all and empties the list.
 */
package app.sudoku.ui;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI players from the jar. A phone with no sound plays nothing and goes on.
 */
public final class MusicPlayer {

	private static MusicPlayer player = new MusicPlayer();
	
	private Vector players = new Vector();
	
	public static MusicPlayer getInstance() {
		return player;
	}
	
	public int load(String name) {
		Player midi = null;
		
		try {
			midi = Manager.createPlayer(MusicPlayer.class.getResourceAsStream("/" + name), "audio/midi");
			midi.prefetch();
		} catch (Exception e) {
			;
		}
		
		// Added even when loading failed, maybe as null, so each load takes the next index and
		// play or stop on it does nothing.
		players.addElement(midi);
		return players.size() - 1;
	}
	
	public void play(int id) {
		try {
			Player midi = (Player) players.elementAt(id);
			midi.stop();
			midi.setMediaTime(0);
			midi.start();
		} catch (Exception e) {
			;
		}
	}
	
	public void stop(int id) {
		try {
			((Player) players.elementAt(id)).stop();
		} catch (Exception e) {
			;
		}
	}
	
	public void release() {
		for (int i = 0; i < players.size(); ++i) {
			if (players.elementAt(i) != null) {
				((Player) players.elementAt(i)).close();
			}
		}
		
		players.removeAllElements();
	}
}
