package com.quabenor.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Used kind of like Image
 * A wrapper class for Image, implements disposable images
 *  ImLoader to be used for creating images
 */
public class Im{

	private Image image;

	/** creating reference to image - used to call (Im.)draw() functions
	 */
	public static Im createIm(String name,Im im){
		// Reuses the given Im and loads only when its image is null. Passing a disposed Im back
		// reloads it.
		if (im == null) im = new Im();
		if (im.image == null) im.image = ImLoader.createImage(name);
		return im;
	}
	public static Im createIm(Im im){
		if (im == null) im = new Im();
		if (im.image == null) im.image = ImLoader.createImage();
		return im;
	}

	/**
	 * Protected, so instances come from createIm.
	 */
	protected Im(){	// nobody can create instance of Im
		image = null;
	}
	protected Im(Image image){	// nobody can create instance of Im
		this.image=image;
	}

	public int getWidth(){
		return image.getWidth();
	}
	public int getHeight(){
		return image.getHeight();
	}
	public Graphics getGraphics(){
		return image.getGraphics();
	}

	public void draw(Graphics g, int x, int y, int anchor){
		g.drawImage(image, x, y, anchor);
	}
	public void drawRegion(Graphics g, int x_src, int y_src, int width, int height,
                        int transform, int x_dest, int y_dest, int anchor){
		g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}
	/**
	 * After this, methods other than createIm throw NullPointerException until the image is
	 * reloaded.
	 */
	public void dispose(){
		image=null;
	}
}
