package app.sudoku.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas that paints through its host and hands its keys,
 * as the key chars of processKeys, to SudokuCanvas.textInput.
 */
public abstract class ScreenHost {

	public static Display display;
	
	/** The screen last put on the display: Display.setCurrent takes effect later. */
	public static Displayable shown;
	
	public Canvas canvas = new Canvas() {
		{
			setFullScreenMode(true);
		}
		
		protected void paint(Graphics g) {
			ScreenHost.this.paint(g);
		}
		
		protected void keyPressed(int keyCode) {
			char key;
			
			if (keyCode >= '0' && keyCode <= '9') {
				key = (char) keyCode;
			} else if (keyCode == -6) {
				key = '\u0002';
			} else if (keyCode == -7) {
				key = '\u0001';
			} else if (keyCode == -8) {
				key = '\t';
			} else {
				switch (getGameAction(keyCode))
				{
				case FIRE:
					key = '\0';
					break;
				case LEFT:
					key = '\u0003';
					break;
				case RIGHT:
					key = '\u0004';
					break;
				case UP:
					key = '\u0005';
					break;
				case DOWN:
					key = '\u0006';
					break;
				default:
					return;
				}
			}
			
			SudokuCanvas.textInput.keyPressed(key);
		}
	};
	
	public abstract void paint(Graphics g);
	
	public static void setCurrent(Displayable next) {
		shown = next;
		display.setCurrent(next);
	}
	
	public void repaint() {
		canvas.repaint();
	}
	
	public void clearBackground(Graphics g, int colour) {
		g.setClip(0,0,176,204);
		g.setColor(colour);
		g.fillRect(0,0,176,204);
	}
}
