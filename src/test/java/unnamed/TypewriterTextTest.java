/*
 * Checks TypewriterText on a headless device: letter-by-letter reveal across lines, the finished
 * flag, separate state per instance and drawing in a colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.GameScreen;

public class TypewriterTextTest {
	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
		// No GameScreen is built here, so the static graphics field is given an off-screen image's
		// graphics.
		GameScreen.graphics = Image.createImage(Screen.width, Screen.height).getGraphics();
	}

	/** The text of the last string drawn by drawRevealed. */
	private static String revealed(TypewriterText text) {
		// A one-element array lets the anonymous Graphics store the last string drawn; revealed
		// sees nothing else.
		final String[] last = { null };
		text.drawRevealed(new Graphics() {
			public Font getFont() {
				return Font.getDefaultFont();
			}

			public void setColor(int rgb) {
			}

			public void drawString(String s, int x, int y, int anchor) {
				last[0] = s;
			}
		}, 120, 40, Screen.width, 0xFFFFFF, 0);
		return last[0];
	}

	@Test
	public void advanceRevealsALetterAStepLineByLineUntilFinished() {
		TypewriterText text = new TypewriterText("ab\ncd", Screen.width);
		text.advance();
		assertEquals("a", revealed(text));
		text.advance();
		// The second step reads as empty because only the last string drawn is seen.
		assertEquals("", revealed(text));
		text.advance();
		assertEquals("c", revealed(text));
		assertFalse(text.finished);
		text.advance();
		assertTrue(text.finished);
		assertEquals("cd", revealed(text));
	}

	@Test
	public void eachTextRevealsItsOwnLineAndAnEmptyOneIsFinished() {
		TypewriterText first = new TypewriterText("first", Screen.width);
		first.advance();
		first.advance();
		first.advance();
		TypewriterText second = new TypewriterText("second", Screen.width);
		second.advance();
		assertEquals("s", revealed(second));
		// An empty text is finished at once, and advancing it must not throw.
		TypewriterText empty = new TypewriterText("", Screen.width);
		assertTrue(empty.finished);
		empty.advance();
	}

	@Test
	public void drawAllDrawsAtItsPositionInItsColour() {
		TypewriterText text = new TypewriterText("W", Screen.width);
		text.advance();
		Image image = Image.createImage(60, 60);
		text.drawAll(image.getGraphics(), 30, 30, 0xFF0000, 0);
		Font font = Font.getDefaultFont();
		int width = font.stringWidth("W");
		int[] rgb = new int[width * font.getHeight()];
		image.getRGB(rgb, 0, width, 30, 30, width, font.getHeight());
		// The glyph's pixels aren't known, so the test only asks that some pixel in the W's box
		// came out opaque red.
		boolean red = false;
		for (int i = 0; i < rgb.length; i++) {
			red |= rgb[i] == 0xFFFF0000;
		}
		assertTrue(red);
	}
}
