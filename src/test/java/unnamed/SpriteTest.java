/*
 * Checks Sprite on a headless device: loading sheets, placing and mirroring a frame, flipped
 * bounds and animation steps, by reading pixels back from a 40 x 40 canvas that starts white.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.ImageUtil;
import ui.Pixels;

public class SpriteTest {
	private static final int FACE = 0xFFFFE0B2;
	private static final int BODY = 0xFF1E88E5;

	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
	}

	/**
	 * Each call loads a new Sprite, so no test sees another's state.
	 */
	private static Sprite hero() {
		Sprite sprite = new Sprite();
		sprite.load("/hero.spr");
		return sprite;
	}

	@Test
	public void loadsAnEmbeddedSheetOrTakesOneFromSetSheet() {
		// hero.spr carries its own sheet; ghost.spr has none until setSheet.
		assertEquals(32, hero().getSheet().getWidth());
		Sprite ghost = new Sprite();
		ghost.load("/ghost.spr");
		assertNull(ghost.getSheet());
		ghost.setSheet(ImageUtil.applyAlphaMask("/ghost.png", "/ghostmask.png"));
		Image canvas = Image.createImage(40, 40);
		ghost.drawFrame(canvas.getGraphics(), 20, 30, false, false, 0);
		assertEquals(0xFF8E24AA, Pixels.at(canvas, 16, 20));
		// the mask cut the body's top-left corner away
		assertEquals(0xFFFFFFFF, Pixels.at(canvas, 14, 12));
	}

	@Test
	public void drawFramePlacesThePartByItsOffsetAndMirrorsIt() {
		Image canvas = Image.createImage(40, 40);
		Graphics g = canvas.getGraphics();
		hero().drawFrame(g, 20, 30, false, false, 0);
		// the part is drawn from (20 - 8, 30 - 20); its body starts 2 px in, its nose at 14 px
		assertEquals(BODY, Pixels.at(canvas, 14, 12));
		assertEquals(FACE, Pixels.at(canvas, 26, 15));
		canvas = Image.createImage(40, 40);
		hero().drawFrame(canvas.getGraphics(), 20, 30, true, false, 0);
		// Mirroring maps an offset d from the anchor to −d − 1: the nose at +6 (x 26) lands at −7
		// (x 13).
		assertEquals(FACE, Pixels.at(canvas, 13, 15));
		assertEquals(0xFFFFFFFF, Pixels.at(canvas, 26, 15));
	}

	@Test
	public void flippedFrameInfoMirrorsTheBounds() {
		Sprite sprite = hero();
		// A horizontal flip negates and swaps the first and third values, a vertical one the
		// second and fourth: −6 and 8 become −8 and 6.
		assertArrayEquals(new int[] { -6, -18, 8, 2 }, sprite.getFlippedFrameInfo(0, false, false));
		assertArrayEquals(new int[] { -8, -18, 6, 2 }, sprite.getFlippedFrameInfo(0, true, false));
		assertArrayEquals(new int[] { -6, -2, 8, 18 }, sprite.getFlippedFrameInfo(0, false, true));
	}

	@Test
	public void drawAnimationStepDrawsTheStepsFrame() {
		Sprite sprite = hero();
		Image canvas = Image.createImage(40, 40);
		// step 1 shows frame 1, whose body sits a pixel lower than frame 0's
		sprite.drawAnimationStep(canvas.getGraphics(), 20, 30, false, false, 0, 1);
		assertEquals(0xFFFFFFFF, Pixels.at(canvas, 14, 12));
		assertEquals(BODY, Pixels.at(canvas, 14, 13));
	}
}
