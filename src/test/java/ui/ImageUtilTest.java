/*
 * Checks ImageUtil on a headless device: image loading with its fallbacks and missing-resource
 * log, text wrapping, alpha masking and resampling.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageUtilTest {
	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void loadsFromDatFromPngAndLogsAMissingResource() {
		// only tiles.dat ships, only tilesm.png ships
		assertEquals(224, ImageUtil.loadImage("/tiles.png").getWidth());
		assertEquals(84, ImageUtil.loadImage("tilesm.png").getWidth());
		// The missing resource is reported on System.out, so that stream is swapped for a buffer
		// and restored in finally even if the assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		try {
			assertNull(ImageUtil.loadImage("/missing.png"));
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().indexOf("/missing.png") != -1);
	}

	/**
	 * The timeout turns a wrap loop that stops advancing into a failure instead of a hung build.
	 */
	@Test(timeout = 10000)
	public void wrapTextWrapsByWidthAndAtBothKindsOfBreak() {
		Font font = Font.getDefaultFont();
		String text = "the pieces slide into the gap";
		String[] lines = ImageUtil.wrapText(text, 60, font);
		assertTrue(lines.length > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(font.stringWidth(lines[i]) <= 60);
			joined.append(lines[i]);
		}
		// Joining the lines gives back the text, so wrapping drops no character, spaces included.
		assertEquals(text, joined.toString());
		assertArrayEquals(new String[] { "ab", "cd" }, ImageUtil.wrapText("ab\ncd", 200, font));
		// A real newline and the two characters backslash and n both break a line.
		assertArrayEquals(new String[] { "ab", "cd" }, ImageUtil.wrapText("ab\\ncd", 200, font));
		// a letter wider than the line gets a line of its own
		assertArrayEquals(new String[] { "W", "W" },
				ImageUtil.wrapText("WW", font.stringWidth("W") - 1, font));
	}

	@Test
	public void alphaMaskMakesBlackOpaqueAndWhiteTransparent() {
		Image image = ImageUtil.applyAlphaMask("/ghost.png", "/ghostmask.png");
		assertEquals(0, Pixels.at(image, 0, 0) >>> 24);
		assertEquals(0xFF8E24AA, Pixels.at(image, 8, 12));
	}

	@Test
	public void resampleScalesToTheSizeAskedFor() {
		// seven 12 px tiles of one colour each become seven 2 px ones
		Image image = ImageUtil.resample(ImageUtil.loadImage("/tilesm.png"), 14, 2);
		assertEquals(14, image.getWidth());
		assertEquals(2, image.getHeight());
		// x 4 falls in the third 2 px tile and x 3 in the second.
		assertEquals(0xFF3C78D8, Pixels.at(image, 4, 1));
		assertEquals(0xFFE6C86E, Pixels.at(image, 3, 0));
	}
}
