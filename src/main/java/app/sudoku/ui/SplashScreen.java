/*
 * Animates a loading screen: show puts its canvas up and starts a thread that, every 250 ms, steps
 * the dot count through 1 to 8 and back to 0 and repaints, while hide stops that loop and returns
 * to the host's canvas.
 */
package app.sudoku.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The loading screen: the logo over the background, and a row of dots.
 */
public final class SplashScreen extends ScreenHost implements Runnable {

	public Image image = null;
	
	private ScreenHost host;
	
	private int x;
	
	private int y;
	
	private Image logo;
	
	private BitmapFont font;
	
	/**
	 * Volatile so the animation thread sees hide's write and ends within one sleep.
	 */
	private volatile boolean running = false;
	
	private int dots = 0;
	
	public SplashScreen(ScreenHost newHost, int newX, int newY, Image newLogo, BitmapFont newFont) {
		host = newHost;
		x = newX;
		y = newY;
		logo = newLogo;
		font = newFont;
	}
	
	public void show() {
		running = true;
		setCurrent(canvas);
		new Thread(this).start();
	}
	
	public void hide() {
		running = false;
		setCurrent(host.canvas);
	}
	
	public void run() {
		while (running) {
			dots = (dots + 1) % 9;
			repaint();
			
			try {
				Thread.sleep(250l);
			} catch (InterruptedException e) {
				;
			}
		}
	}
	
	public void paint(Graphics g) {
		clearBackground(g, 0);
		
		if (image != null) {
			g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		g.drawImage(logo, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
		
		// Dots are drawn 20 px apart, starting at (x, y).
		for (int i = 0; i < dots; ++i) {
			font.drawChar(g, '.', x + i * 20, y);
		}
	}
}
