/*
 * Loads a UTF-8 text resource into the shared lines array, and fills rounded rectangles in a
 * colour.
 */
package app.sudoku.ui;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextResources {

	public static String[] lines;
	
	/**
	 * Reads a UTF-8 text resource, one entry a line.
	 */
	public static void load(String name) throws IOException {
		InputStreamReader reader = new InputStreamReader(TextResources.class.getResourceAsStream("/" + name), "UTF-8");
		Vector entries = new Vector();
		StringBuffer line = new StringBuffer();
		int c;
		
		// Only '\n' closes an entry and every '\r' is skipped, so CRLF files read the same; an
		// entry is kept only once its '\n' is read.
		while ((c = reader.read()) != -1) {
			if (c == '\n') {
				entries.addElement(line.toString());
				line.setLength(0);
			} else if (c != '\r') {
				line.append((char) c);
			}
		}
		
		reader.close();
		lines = new String[entries.size()];
		entries.copyInto(lines);
	}
	
	public static void fillRect(Graphics g, int x, int y, int w, int h, int colour, int arc) {
		g.setColor(colour);
		g.fillRoundRect(x, y, w, h, arc, arc);
	}
}
