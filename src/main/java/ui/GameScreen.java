package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Screen;
import unnamed.Sprite;
import unnamed.TileMap;
import unnamed.TypewriterText;

/**
 * The game's screen. In the walking view the arrows move actor 0 over the map; FIRE opens the
 * sliding-puzzle view of the map's pieces, where the arrows move the gap, and FIRE goes back.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	/**
	 * Set by the constructor; the loop draws into it and flushGraphics shows it.
	 */
	public static Graphics graphics;

	final TileMap map;
	final Actor[] actors = new Actor[3];
	private final Sprite[] sprites = { new Sprite(), new Sprite() };
	private final TypewriterText hint;
	boolean puzzle;
	private int lastKeys;
	private int tick;

	public GameScreen() {
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();
		map = new TileMap(new String[] { "/meadow.map", "/desert.map", "/lake.map" }, "/tiles.png", 2, 2, 2);
		int[] spawn = TileMap.findSpawnPoint(0);
		actors[0] = new Actor(0, spawn[0], spawn[1], 4);
		// Placed before the first frame so the spawn is on screen at once.
		TileMap.updateCamera(actors[0]);
		// actors 1 and 2 stand in the middle of the pieces that neither actor 0 nor the gap takes
		int pieceWidth = TileMap.getPixelWidth() / map.gridCols;
		int pieceHeight = TileMap.getPixelHeight() / map.gridRows;
		// The piece, counted row by row, that holds the spawn. With 320 x 256 px pieces, a spawn
		// at (144, 144) gives slot 0.
		int spawnSlot = spawn[0] / pieceWidth + spawn[1] / pieceHeight * map.gridCols;
		for (int i = 1, slot = 0; i < actors.length; i++, slot++) {
			// Skips the spawn's piece and the gap. With the gap in slot 2, actors 1 and 2 take
			// slots 1 and 3.
			while (slot == spawnSlot || slot == map.getCurrentIndex()) {
				slot++;
			}
			// Piece centre plus 16 px: slot 1 gives x = 320 + 160 + 16 = 496, and slot 3 gives y =
			// 256 + 128 + 16 = 400.
			actors[i] = new Actor(i, slot % map.gridCols * pieceWidth + (pieceWidth >> 1) + 16,
					slot / map.gridCols * pieceHeight + (pieceHeight >> 1) + 16, 4);
		}
		sprites[0].load("/hero.spr");
		sprites[1].load("/ghost.spr");
		sprites[1].setSheet(ImageUtil.applyAlphaMask("/ghost.png", "/ghostmask.png"));
		hint = new TypewriterText("Arrows walk, FIRE slides the map", Screen.width);
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			update(getKeyStates());
			draw(graphics);
			flushGraphics();
			try {
				// Aims at 50 ms a frame. A frame that took 70 ms still sleeps 1 ms, so other
				// threads get to run.
				Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
				// An interrupt ends the loop and with it the thread.
				return;
			}
		}
	}

	void update(int keys) {
		// Only keys that were up last tick count as pressed, so holding FIRE or an arrow toggles
		// or slides once.
		int pressed = keys & ~lastKeys;
		lastKeys = keys;
		tick++;
		if ((pressed & FIRE_PRESSED) != 0) {
			puzzle = !puzzle;
			// Only on entering the puzzle are the actors' positions handed to the map, each with
			// its index.
			for (int i = 0; puzzle && i < actors.length; i++) {
				map.setSlotOffset(actors[i].getX(), actors[i].getY(), i);
			}
		} else if (puzzle) {
			// each arrow sends the gap that way: the piece on that side slides into it
			if ((pressed & LEFT_PRESSED) != 0) {
				map.moveLeft(actors);
			} else if ((pressed & RIGHT_PRESSED) != 0) {
				map.moveRight(actors);
			} else if ((pressed & UP_PRESSED) != 0) {
				map.moveUp(actors);
			} else if ((pressed & DOWN_PRESSED) != 0) {
				map.moveDown(actors);
			}
		} else {
			// Walking reads held keys, so a held arrow moves every tick and two arrows move
			// diagonally. Flags are 0 up, 1 down, 2 left, 3 right.
			walk(keys, UP_PRESSED, 0, 0, -1);
			walk(keys, DOWN_PRESSED, 1, 0, 1);
			walk(keys, LEFT_PRESSED, 2, -1, 0);
			walk(keys, RIGHT_PRESSED, 3, 1, 0);
			hint.advance();
		}
	}

	private void walk(int keys, int key, int scrollFlag, int dx, int dy) {
		if ((keys & key) == 0) {
			return;
		}
		Actor actor = actors[0];
		// Clamped to 0 .. size - 1: from 2 px before the right edge, a 4 px step stops on the last
		// column.
		actor.setX(Math.max(0, Math.min(TileMap.getPixelWidth() - 1, actor.getX() + dx * actor.speed)));
		actor.setY(Math.max(0, Math.min(TileMap.getPixelHeight() - 1, actor.getY() + dy * actor.speed)));
		if (dx != 0) {
			// Vertical steps leave the facing as it was.
			actor.flipped = dx < 0;
		}
		// Set before updateCamera; at speed 4, a step right to x 148 leaves cameraX at 148 - 120 +
		// 4 = 32.
		TileMap.scrollFlags[scrollFlag] = true;
		TileMap.updateCamera(actor);
	}

	void draw(Graphics g) {
		ImageUtil.fillScreen(0, g);
		if (puzzle) {
			// The puzzle view draws only the pieces and actors, with no layers and no hint.
			map.drawUnits(g, actors);
			return;
		}
		int x = -TileMap.cameraX;
		int y = -TileMap.cameraY;
		// Layers 0 and 1 go under the actors; layer 2 is drawn over them.
		map.drawLayer(g, x, y, 0, 0);
		map.drawLayer(g, x, y, 1, 0);
		for (int i = 0; i < actors.length; i++) {
			Sprite sprite = sprites[i == 0 ? 0 : 1];
			sprite.drawAnimationStep(g, actors[i].getX() + x, actors[i].getY() + y, actors[i].isFlipped(), false, 0,
					(tick >> 2) % sprite.getStepCount(0));
		}
		map.drawLayer(g, x, y, 2, 0);
		hint.drawRevealed(g, Screen.width >> 1, Screen.height - 4, Screen.width, 0xFFFFFF, 0);
	}

	/** A slide step in pixels for an angle in degrees: a one-cell slide of 120 px lands at 108°. */
	public static int sinDegrees(int degrees) {
		// The cast truncates toward zero: 90 gives 10, 270 gives -10, 180 gives 0.
		return (int) (Math.sin(Math.toRadians(degrees)) * 10);
	}

	/**
	 * Fatal messages go to standard error, others to standard out.
	 */
	public static void logDebug(boolean fatal, String message) {
		(fatal ? System.err : System.out).println(message);
	}
}
