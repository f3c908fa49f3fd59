/*
 * Draws text in black with the device's small bold proportional font and splits a char array into
 * lines that fit a pixel width, as {start, length} pairs that drawWrapped turns back into strings
 * stacked one font height apart.
 */
package app.sudoku.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing. There is no font art: the phone's own font draws in one colour.
 */
public final class BitmapFont {

	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	public int ascent = font.getBaselinePosition();
	
	public int descent = font.getHeight() - ascent;
	
	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(0x000000);
		g.drawString(text, x, y, anchor);
	}
	
	public void drawChar(Graphics g, char c, int x, int y) {
		drawString(g, String.valueOf(c), x, y, Graphics.LEFT | Graphics.TOP);
	}
	
	public int stringWidth(char[] text) {
		return font.charsWidth(text, 0, text.length);
	}
	
	/**
	 * One {start, length} a line, broken at spaces and at '\n'.
	 */
	public short[][] wrap(char[] text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int space = -1;
		
		// Runs one past the end so the last line is always added, even when empty; a '\n' ends its
		// line and is skipped by start = i + 1.
		for (int i = 0; i <= text.length; ++i) {
			if (i == text.length || text[i] == '\n') {
				lines.addElement(new short[] {(short) start, (short) (i - start)});
				start = i + 1;
			} else if (i > start && font.charsWidth(text, start, i + 1 - start) > width) {
				int end = (space >= start) ? space : i;
				lines.addElement(new short[] {(short) start, (short) (end - start)});
				start = (end == space) ? end + 1 : end;
			}
			
			if (i < text.length && text[i] == ' ') {
				space = i;
			}
		}
		
		short[][] result = new short[lines.size()][];
		lines.copyInto(result);
		return result;
	}
	
	public void drawWrapped(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor, int firstLine, int lineCount) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// HCENTER draws from the box's middle, e.g. x 15 and width 146 centre the lines at 88.
			x += width >> 1;
		}
		
		for (int i = firstLine; i < lines.length && i < firstLine + lineCount; ++i) {
			drawString(g, new String(text, lines[i][0], lines[i][1]), x, y + (i - firstLine) * (ascent + descent), anchor);
		}
	}
}
