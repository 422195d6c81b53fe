package unnamed;

import javax.microedition.lcdui.Graphics;

import ui.GameScreen;
import ui.ImageUtil;

public final class TypewriterText {
	public boolean finished = false;
	private String[] lines;
	private int lineIndex;
	private int charIndex;

	public TypewriterText(String text, int width) {
		lines = ImageUtil.wrapText(text, width, GameScreen.graphics.getFont());
		// an empty text has no lines to reveal
		finished = lines.length == 0;
	}

	public final void advance() {
		if (finished) {
			return;
		}
		charIndex++; // this is the index of the next character
		// step back to one below if out of bounds
		if (charIndex > lines[lineIndex].length()) {
			charIndex--;
		}
		// move on to the next line once this one is fully revealed
		if (charIndex + 1 > lines[lineIndex].length()) {
			lineIndex++;
			charIndex = 0;
		}
		// Finished once past the last line.
		if (lineIndex == lines.length) {
			finished = true;
		}
	}

	public final void drawRevealed(Graphics g, int startX, int startY,
			int screenWidth, int color, int outlineColor) {
		try {
			for (int lN = 0; lN < lineIndex; lN++) {
				ImageUtil.drawOutlinedString(
						g,
						lines[lN],
						startX,
						startY + (lN * g.getFont().getHeight()),
						color,
						outlineColor,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
			// When finished, every line was drawn by the loop above.
			if (finished)
				return;
			// clipping code
			if (startY > Screen.height)
				return;
			if (startY < 0)
				return;
			if (startX > Screen.width)
				return;
			// charIndex limits the partial line to its revealed prefix.
			ImageUtil.drawOutlinedString(
					g,
					lines[lineIndex].substring(0, charIndex),
					startX,
					startY + (lineIndex * g.getFont().getHeight()),
					color,
					outlineColor,
					Graphics.HCENTER | Graphics.BOTTOM);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void drawAll(Graphics g, int startX, int startY, int color, int outlineColor) {
		try {
			g.setColor(color);
			for (int lN = 0; lN < lineIndex; lN++) {
				g.drawString(
						lines[lN],
						startX,
						startY
								+ (lN * g.getFont().getHeight()),
						0);
			}
			if (finished)
				return;
			// clipping code
			if (startY > Screen.height)
				return;
			if (startX > Screen.width)
				return;
			g.drawString(
					lines[lineIndex].substring(0, charIndex),
					startX,
					startY
							+ (lineIndex * g.getFont().getHeight()),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
