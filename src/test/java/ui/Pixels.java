package ui;

import javax.microedition.lcdui.Image;

/** Reads an image's pixels for the tests. */
public final class Pixels {
	public static int at(Image image, int x, int y) {
		int[] rgb = new int[1];
		// Reads one 1 x 1 region as 0xAARRGGBB, alpha in the top byte.
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}
}
