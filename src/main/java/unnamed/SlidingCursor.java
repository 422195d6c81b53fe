/*
 * Slides an image one grid cell left, right, up or down, easing each frame's step by a sine of a
 * growing counter. A startMove method sets the direction and target, then update is called each
 * frame until the target is passed. At that point the owning TileMap's index shifts by one cell
 * and the state is cleared. getPosition adds a grid-centering offset to the local x and y.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import ui.GameScreen;
import ui.ImageUtil;

public final class SlidingCursor {
	public Image image;

	private byte direction; // 0 = none, 1 = left, 2 = right, 3 = up, 4 = down

	private int x;
	private int y;
	private int current;
	private int target;
	private int stepCount;
	private boolean moving;

	private TileMap owner;

	public SlidingCursor(TileMap owner, int slot, int x, int y, Image image) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.image = image;
		try {
			// The marker images live in a static array shared by all cursors, so only the first
			// construction loads them; a load failure is printed and the missing entries stay
			// null.
			if (TileMap.markerImages == null) {
				TileMap.markerImages = new Image[3];
			}
			for (int i = 0; i < 3; i++) {
				if (TileMap.markerImages[i] == null) {
					TileMap.markerImages[i] = ImageUtil
							.loadImage("/mhead_" + i + ".png");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int[] getPosition() {
		// Half the spare screen space centers the grid, e.g. width 240, 4 columns, 50-pixel
		// images: (240 - 4*55) >> 1 = 10.
		return new int[] {
				x + ((Screen.width - owner.gridCols
						* (image.getWidth() + 5)) >> 1),
				y + ((Screen.height - owner.gridRows
						* (image.getHeight() + 5)) >> 1) };
	}

	public final void update() {
		if (!moving) {
			return;
		}
		switch (direction) {
		case 0:
			break;
		case 1: // left
			// The step is taken from the already-moved x, so travel grows with the counter, and an
			// overshoot snaps to target.
			current = x - nextStep();
			if (current <= target) {
				setX(target);
				applyDirection(direction);
				// Clearing after applyDirection restarts the counter at zero for the next move.
				reset();
				break;
			} else {
				setX(current);
			}
			break;
		case 2: // right
			current = x + nextStep();
			if (current >= target) {
				setX(target);
				applyDirection(direction);
				reset();
				break;
			} else {
				setX(current);
			}
			break;
		case 3: // up
			current = y - nextStep();
			if (current <= target) {
				setY(target);
				applyDirection(direction);
				reset();
				break;
			} else {
				setY(current);
			}
			break;
		case 4: // down
			current = y + nextStep();
			if (current >= target) {
				setY(target);
				applyDirection(direction);
				reset();
				break;
			} else {
				setY(current);
			}
			break;
		}
	}

	private void applyDirection(int direction) {
		switch (direction) {
		case 0:
			return;
		case 1: // left
			TileMap.setIndexOf(owner, TileMap.getIndexOf(owner) + 1);
			break;
		case 2: // right
			TileMap.setIndexOf(owner, TileMap.getIndexOf(owner) - 1);
			break;
		case 3: // up
			TileMap.setIndexOf(owner, TileMap.getIndexOf(owner) + owner.gridCols);
			break;
		case 4: // down
			TileMap.setIndexOf(owner, TileMap.getIndexOf(owner) - owner.gridCols);
			break;
		}
	}

	/**
	 * The sine argument grows 6 degrees per call: 6, 12, 18.
	 */
	private int nextStep() {
		stepCount += 3;
		return GameScreen.sinDegrees(stepCount << 1);
	}

	private void reset() {
		moving = false;
		direction = 0;
		current = 0;
		target = 0;
		stepCount = 0;
	}

	private void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private void setX(int x) {
		setPosition(x, this.y);
	}

	private void setY(int y) {
		setPosition(this.x, y);
	}

	public final void startMoveLeft() {
		moving = true;
		direction = 1;
		current = x;
		// One cell is the image width plus the 5-pixel gap used in getPosition.
		target = x - image.getWidth() - 5;
	}

	public final void startMoveRight() {
		moving = true;
		direction = 2;
		current = x;
		target = x + image.getWidth() + 5;
	}

	public final void startMoveUp() {
		moving = true;
		direction = 3;
		current = y;
		target = y - image.getHeight() - 5;
	}

	public final void startMoveDown() {
		moving = true;
		direction = 4;
		current = y;
		target = y + image.getHeight() + 5;
	}

	// lets other classes check whether the cursor is still sliding
	static boolean isMoving(SlidingCursor cursor) {
		return cursor.moving;
	}

}
