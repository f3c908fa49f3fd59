/*
 * Queues key chars from the canvas for nextChar, with active true while the queue holds any. When
 * editing is allowed, digit keys instead type letters into buffer: the same key again within a
 * second, with buffer non-empty, replaces the last letter with that key's next one, wrapping
 * round.
 */
package app.sudoku.ui;

/**
 * The key queue and multi-tap text entry.
 */
public final class T9Input {

	public volatile boolean active = false;
	
	public int mode = 0;
	
	public StringBuffer buffer = new StringBuffer();
	
	private String[] keyMap = new String[10];
	
	private StringBuffer queue = new StringBuffer();
	
	private boolean allowEdit = false;
	
	private int letterCase = 0;
	
	private char lastKey = 0;
	
	private long lastKeyTime = 0;
	
	private int tapCount = 0;
	
	/**
	 * keys lists the letters of digit keys 0 to 9 in order, separated by '^'.
	 */
	public T9Input(String keys) {
		int start = 0;
		
		for (int i = 0; i < keyMap.length; ++i) {
			int end = keys.indexOf('^', start);
			
			if (end < 0) {
				end = keys.length();
			}
			
			keyMap[i] = keys.substring(start, end);
			start = end + 1;
		}
	}
	
	/**
	 * Call only while active is set: it removes and returns the first queued char.
	 */
	public synchronized char nextChar() {
		char key = queue.charAt(0);
		queue.deleteCharAt(0);
		active = queue.length() > 0;
		return key;
	}
	
	public synchronized void keyPressed(char key) {
		long now = System.currentTimeMillis();
		
		if (allowEdit && key >= '0' && key <= '9') {
			String letters = keyMap[key - '0'];
			
			if (key == lastKey && (now - lastKeyTime) < 1000l && buffer.length() > 0) {
				tapCount = (tapCount + 1) % letters.length();
				buffer.deleteCharAt(buffer.length() - 1);
			} else {
				tapCount = 0;
			}
			
			char letter = letters.charAt(tapCount);
			buffer.append((letterCase == 0) ? letter : Character.toLowerCase(letter));
			lastKey = key;
			lastKeyTime = now;
		} else {
			// A queued key ends any multi-tap run, so the next digit starts a new letter.
			lastKey = 0;
			queue.append(key);
			active = true;
		}
	}
	
	public void setMode(int newMode) {
		mode = newMode;
	}
	
	public void setCase(int newCase) {
		letterCase = newCase;
	}
	
	public synchronized void setAllowEdit(boolean allow) {
		allowEdit = allow;
		lastKey = 0;
		
		if (allow) {
			buffer.setLength(0);
		}
	}
}
