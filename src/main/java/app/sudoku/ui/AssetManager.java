/*
 * Loads images from the jar root through one shared instance: preload decodes the named images and
 * keeps them, loadImage returns a kept image or else decodes a new one on each call, and release
 * drops a kept one.
 */
package app.sudoku.ui;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images from the jar root, cached while preloaded.
 */
public final class AssetManager {

	private static AssetManager manager = new AssetManager();
	
	private Hashtable cache = new Hashtable();
	
	public static AssetManager instance() {
		return manager;
	}
	
	public Image loadImage(String name) throws IOException {
		Image image = (Image) cache.get(name);
		return (image != null) ? image : Image.createImage("/" + name);
	}
	
	public void preload(String[] names) throws IOException {
		for (int i = 0; i < names.length; ++i) {
			cache.put(names[i], Image.createImage("/" + names[i]));
		}
	}
	
	public void release(String name) {
		cache.remove(name);
	}
}
