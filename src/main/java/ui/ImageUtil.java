/*
 * Loads images that are stored as PNG data with the header and end chunk removed, and offers
 * drawing and layout helpers. loadImage rebuilds a full PNG in memory and falls back to the plain
 * resource if that fails. applyAlphaMask loads both of its images through loadImage and turns the
 * mask's low byte into the image's alpha channel. wrapText hands off to splitText, which cuts one
 * line at a time from the front of the text and uses the previous line's length as its first guess
 * for the next.
 */
package ui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Screen;

public final class ImageUtil {
	// PNG signature and start of the IHDR chunk (first 18 bytes), then the IEND chunk (last 12 bytes)
	private static byte[] pngHeader = new byte[] {
		-119,80,78,71,13,10,26,10,0,0,0,13,'I','H','D','R',0,0,
	0,0,0,0,'I','E','N','D',-82,'B','`',-126
	};
	private static final int screenWidth = Screen.width;
	
	/**
	 * Example: "img/a.png" becomes "/img/a.dat". If that resource is missing or fails to decode,
	 * the original path is loaded as an ordinary image. If that also fails, a debug message is
	 * logged and null is returned.
	 */
	public static Image loadImage(String path) {
	Image image = null;
	String originalPath;
	if(!path.startsWith("/"))
	    path = "/" + path;
	originalPath = path;
	try {
	    byte data[];
	    if(path.indexOf(".png") != -1) {
		path = path.substring(0, path.length() - ".png".length());
		path = path + ".dat";
	    }
	    InputStream in = "".getClass().getResourceAsStream(path);
	    // available() is taken as the whole resource length, and the data is read in a single
	    // call.
	    data = new byte[in.available()];
	    in.read(data);
	    in.close();
	    // the .dat file holds a PNG without its leading header and trailing IEND chunk
	    byte pngData[] = new byte[data.length + pngHeader.length];
	    // The first 18 header bytes go before the data and the last 12 go after it, so pngData is
	    // exactly data.length + 30 bytes long.
	    System.arraycopy(pngHeader, 0, pngData, 0, 18);
	    System.arraycopy(data, 0, pngData, 18, data.length);
	    System.arraycopy(pngHeader, 18, pngData, data.length + 18, 12);
	    image = Image.createImage(new ByteArrayInputStream(pngData));
	} catch (Exception e) {
	try { path = originalPath;
		if(!originalPath.startsWith("/"))
		    path = "/" + path;
		InputStream fallbackIn = new Object().getClass()
			.getResourceAsStream(path);
		if(fallbackIn == null) {
		    GameScreen.logDebug(false, "\u8d44\u6e90\u52a0\u8f7d\u9519\u8bef" + path);
		} else {
		    image = Image.createImage(fallbackIn);
		    fallbackIn.close();
		}
	} catch (Exception e2) {
	    GameScreen.logDebug(false, "\u8d44\u6e90\u52a0\u8f7d\u9519\u8bef" + path);
	}
	}
	return image;
    }


    /**
     * Fills the full Screen.width by Screen.height area; the Graphics colour stays set to color
     * afterwards.
     */
    static final void fillScreen(int color, Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, Screen.width,
			Screen.height);
	}

	/**
	 * The outline comes from eight one-pixel offsets, including the diagonals, drawn before the
	 * main text so the main text sits on top.
	 */
	public static void drawOutlinedString(Graphics g,
		String text, int x, int y, int color,
		int outlineColor, int anchor) {
	    g.setColor(outlineColor);
	    g.drawString(text, x - 1, y - 1,
		    anchor);
	    g.drawString(text, x + 1, y - 1,
		    anchor);
	    g.drawString(text, x - 1, y + 1,
		    anchor);
	    g.drawString(text, x + 1, y + 1,
		    anchor);
	    g.drawString(text, x, y + 1,
		    anchor);
	    g.drawString(text, x, y - 1,
		    anchor);
	    g.drawString(text, x + 1, y,
		    anchor);
	    g.drawString(text, x - 1, y,
		    anchor);
	    g.setColor(color);
	    g.drawString(text, x, y,
		    anchor);
    }


	/**
	 * An empty cutChars means lines are cut purely by pixel width, at any character.
	 */
	public static String[] wrapText(String text,
		int width, Font font) {
	    return splitText(text, width, font, "");
	}

	/**
	 * Each pass takes one line from rest: either up to the nearest explicit break, or the longest
	 * prefix that fits if there is no break or the text before it is too wide. A non-empty
	 * cutChars then pulls the cut back to just after the last such character.
	 */
	private static String[] splitText(String text, int width,
		Font font, String cutChars) {
	    Vector lines = new Vector();
	    String rest = text;
	    int lastLength = 1;
	    // A width narrower than one space is raised to the width of two spaces, so the prefix
	    // search has room to work.
	    if(width < font.stringWidth(" ")) {
		width = font.stringWidth("  ");
	    }
	    try { while(! rest.equals("")) {
		int escIndex = rest.indexOf("\\n");
		int nlIndex = rest.indexOf("\n");
		// A negative min means one of the two markers is absent, so max picks the one that was
		// found; it stays -1 if neither was found.
		int end = Math.min(escIndex, nlIndex);
		if(end < 0)
		    end = Math.max(escIndex, nlIndex);
		int breakLength;
		if(end < 0) {
		    breakLength = 0;
		} else {
		// skip the line break: one char for a newline, two for an escaped "\n"
		breakLength = (end == nlIndex) ? 1 : 2;
		}
		// A break at index 0 keeps end at 0, which adds an empty line and then skips the marker.
		if((end > 0) && (font.stringWidth(rest.substring(0, end)) >= width)) {
		    end = -1;
		    breakLength = 0;
		}
		// Example: if the previous line was 10 characters and rest has 6, the whole of rest is
		// taken. Otherwise the search starts at 10 and steps up while the next character still
		// fits, or steps down if 10 is already too wide.
		if(end == -1)
		    if(lastLength > rest.length()) {
			end = rest.length();
		    } else {
		    end = lastLength;
		    int step = 1;
		    if(font.stringWidth(rest.substring(0, end)) > width)
			step = -1;
		    // move from the previous line length to the longest prefix that still fits
		    if((end < rest.length()) || (step < 0))
			while (true) {
			    if((font.stringWidth(rest.substring(0, end)) <= width)
				    && (font.stringWidth(rest.substring(0, end + 1)) > width))
				break;
			    end += step;
			    // Reaching the end of rest stops the upward walk, because the remainder fits
			    // whole.
			    if(end == rest.length()) {
				break;
			    }
			}
		    // a first character wider than the line still takes a line of its own
		    if(end == 0)
			end = 1;
		    // If no cut character lies before the width cut, the width cut is kept.
		    if(! cutChars.equals("")) {
			int saved = end;
			if(end < rest.length())
			    while (true) {
				if(cutChars.indexOf(rest.substring(
					end - 1, end)) != -1) {
				    break;
				}
				end--;
				if(end == 0) {
				    end = saved;
				    break;
				}
			    }
		    }
		}
		// lastLength seeds the starting guess for the next line's search.
		lastLength = end;
		lines.addElement(rest.substring(0, end));
		// For a cut made by width, breakLength is 0, so no character is lost between lines.
		if(end == rest.length())
		    rest = "";
		else
		    rest = rest.substring(end + breakLength);
	    }
	}

	catch (Exception e) {
	}
	String[] result = new String[lines.size()];
	lines.copyInto(result);
	return result;
    }

    


	// scales to the size requested
	public static Image resample(Image source, int targetWidth, int targetHeight) {
	    // Nearest-neighbour scaling. Example: a 4-pixel-wide source scaled to 8 maps x=3 to
	    // (3*4+4)/8 = 2.
	    int sourceWidth = source.getWidth();
	    int sourceHeight = source.getHeight();
	    int pixels[] = new int[sourceWidth * sourceHeight];
	    int scaled[] = new int[targetWidth * targetHeight];
	    source.getRGB(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
	    for(int x = 0; x < targetWidth; x++)
		for(int y = 0; y < targetHeight; y++) {
		int srcY;
		// Rounding can reach the source size; in the same 4-to-8 case, index 7 gives 4, so it is
		// clamped to the last row or column.
		if((srcY = divRound(y, sourceHeight, targetHeight)) >= sourceHeight)
		    srcY = sourceHeight - 1;
		int srcX;
		if((srcX = divRound(x, sourceWidth, targetWidth)) >= sourceWidth)
		    srcX = sourceWidth - 1;
		scaled[y * targetWidth + x] = pixels[srcY * sourceWidth + srcX];
	    } return Image.createRGBImage(scaled, targetWidth, targetHeight, true);
	}

	/**
	 * Adding half the divisor before integer division rounds to nearest; for example, divRound(1,
	 * 3, 2) = (3+1)/2 = 2.
	 */
	private static int divRound(int value, int multiplier, int divisor) {
	    return ((value * multiplier) + (divisor >> 1)) / divisor;
	}

	public static Image applyAlphaMask(String imagePath,
		String maskPath) {
		int width = 0;
		int height = 0;
		int[] pixels = null;
	    try {
	    try {
		Image image = loadImage(imagePath);
		width = image.getWidth();
		height = image.getHeight();
		pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		Image mask = loadImage(maskPath);
		int maskWidth = mask.getWidth();
		int maskHeight = mask.getHeight();
		int[] maskPixels = new int[maskWidth * maskHeight];
		mask.getRGB(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
		// dark mask pixels become opaque, light ones transparent
		for(int n = 0; n < maskPixels.length; n++) {
		// Example: a mask low byte of 0x30 gives an alpha of 0xCF.
		maskPixels[n] = (0xFF - (0xFF & maskPixels[n]))
			& 0xFF;
	    } for(int x = 0; x < width; x++) {
		for(int y = 0; y < height; y++) {
		// The colour bits are kept and the existing alpha is ANDed with the mask value. Example:
		// 0xFF112233 with mask 0x80 becomes 0x80112233.
		pixels[y * width + x] &= 0xFFFFFF
			| (maskPixels[y * width + x] << 24);
	    }
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	} catch (Throwable t) {
	} return Image.createRGBImage(pixels, width, height, true);
    }


}
