package app.sudoku.ui;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A modal box on its own screen, run on the calling thread; the previous screen returns after it.
 */
public final class Dialog extends ScreenHost {

	private String text;
	
	private short[][] lines;
	
	private BitmapFont font;
	
	private int boxColour;
	
	private int type;
	
	private Image icons;
	
	private Image picture;
	
	private Dialog(String newText, BitmapFont newFont, int newBoxColour, int newType, Image newIcons, Image newPicture) {
		text = newText;
		font = newFont;
		lines = font.wrap(text.toCharArray(), 140);
		boxColour = newBoxColour;
		type = newType;
		icons = newIcons;
		picture = newPicture;
	}
	
	/**
	 * Type 0 a message, type 1 a question; 1 for select, 2 for back.
	 */
	public static int show(String text, BitmapFont font, int boxColour, int type, Image icons, Image picture) {
		return new Dialog(text, font, boxColour, type, icons, picture).open(null);
	}
	
	public static void waitFor(String text, BitmapFont font, int boxColour, Thread worker) {
		new Dialog(text, font, boxColour, 2, null, null).open(worker);
	}
	
	private int open(Thread worker) {
		Displayable previous = shown;
		setCurrent(canvas);
		repaint();
		
		int result = 0;
		
		try {
			if (worker != null) {
				worker.join();
				result = 1;
			}
			
			while (result == 0) {
				while (SudokuCanvas.textInput.active && result == 0) {
					char key = SudokuCanvas.textInput.nextChar();
					
					if (key == '\0' || key == '\u0002' || key == '5') {
						result = 1;
					} else if (key == '\u0001' && type == 1) {
						result = 2;
					}
				}
				
				Thread.sleep(20l);
			}
		} catch (InterruptedException e) {
			;
		}
		
		setCurrent(previous);
		return result;
	}
	
	public void paint(Graphics g) {
		clearBackground(g, 0);
		
		int h = lines.length * (font.ascent + font.descent) + 10;
		int y = (204 - h) >> 1;
		
		TextResources.fillRect(g, 10, y, 156, h, boxColour, 8);
		
		if (picture != null) {
			g.drawImage(picture, 88, y - 2, Graphics.HCENTER | Graphics.BOTTOM);
		}
		
		font.drawWrapped(g, text.toCharArray(), lines, 15, y + 5, 146, Graphics.HCENTER | Graphics.TOP, 0, lines.length);
		
		if (type < 2) {
			g.setClip(4,204 - icons.getHeight() - 4,icons.getWidth() >> 1,icons.getHeight());
			g.drawImage(icons,4,204 - icons.getHeight() - 4,Graphics.LEFT | Graphics.TOP);
		}
		
		if (type == 1) {
			g.setClip(176 - (icons.getWidth() >> 1) - 4,204 - icons.getHeight() - 4,icons.getWidth() >> 1,icons.getHeight());
			g.drawImage(icons,176 - icons.getWidth() - 4,204 - icons.getHeight() - 4,Graphics.LEFT | Graphics.TOP);
		}
		
		g.setClip(0,0,176,204);
	}
}
