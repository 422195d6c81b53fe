/*
 * Builds a GameScreen on a headless device and calls update and draw directly instead of running
 * its loop, checking start positions, walking with the camera, and a puzzle slide.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Screen;
import unnamed.TileMap;

public class GameScreenTest {
	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void startPutsActorZeroOnTheSpawnPointAndTheOthersOnTheOtherPieces() {
		GameScreen screen = new GameScreen();
		// 144 is the centre of spawn cell (4, 4) with 32 px tiles: 4 × 32 + 16.
		assertEquals(144, screen.actors[0].getX());
		assertEquals(144, screen.actors[0].getY());
		assertEquals(144, TileMap.findSpawnPoint(0)[1]);
		// the camera centres actor 0, held inside the map
		assertEquals(24, TileMap.cameraX);
		assertEquals(0, TileMap.cameraY);
		// pieces are 320 x 256 px: actors 1 and 2 stand in the top-right and bottom-right ones
		assertEquals(496, screen.actors[1].getX());
		assertEquals(400, screen.actors[2].getY());
		Image frame = Image.createImage(Screen.width, Screen.height);
		screen.draw(frame.getGraphics());
		// with the camera 24 px in, the screen's last column is the partly visible ninth tile: grass
		assertEquals(0xFF4CAF50, Pixels.at(frame, 239, 100));
	}

	@Test
	public void aStepMovesActorZeroAndTheCameraFollowsUpToTheMapEdge() {
		GameScreen screen = new GameScreen();
		Actor actor = screen.actors[0];
		screen.update(GameCanvas.RIGHT_PRESSED);
		assertEquals(148, actor.getX());
		assertFalse(actor.isFlipped());
		// The camera leads by one step in the direction walked: 148 − 120 + 4 = 32.
		assertEquals(148 - 120 + actor.speed, TileMap.cameraX);
		screen.update(GameCanvas.LEFT_PRESSED);
		assertEquals(144, actor.getX());
		assertTrue(actor.isFlipped());
		// A step from 638 would reach 642, so walk clamps it to width − 1.
		actor.setX(TileMap.getPixelWidth() - 2);
		screen.update(GameCanvas.RIGHT_PRESSED);
		assertEquals(TileMap.getPixelWidth() - 1, actor.getX());
		assertEquals(TileMap.getPixelWidth() - 240, TileMap.cameraX);
	}

	@Test
	public void aSlideMovesThePieceAndItsActorThenLandsAndAMoveAtTheEdgeChangesNothing() {
		GameScreen screen = new GameScreen();
		screen.update(GameCanvas.FIRE_PRESSED);
		assertTrue(screen.puzzle);
		screen.update(0);
		// the gap is bottom left: the piece above it, with actor 0 and the spawn cell, slides down
		screen.update(GameCanvas.UP_PRESSED);
		// Row 12 is row 4 shifted down by one piece of 8 rows, just as actor 0 shifts by the
		// piece's 256 px.
		assertEquals(5, TileMap.getTileAtCell(4, 12));
		assertEquals(-1, TileMap.getTileAtCell(4, 4));
		assertEquals(144 + 256, screen.actors[0].getY());
		assertEquals(144, screen.actors[1].getY());
		assertEquals(2, screen.map.getCurrentIndex());
		for (int frame = 0; frame < 30; frame++) {
			screen.draw(GameScreen.graphics);
		}
		assertEquals(0, screen.map.getCurrentIndex());
		assertEquals(65 + 95, screen.map.getUnitPosition(2)[1]);
		// update acts only on keys not held in the previous call, so UP is released first; the
		// gap, now top left, can't go further up.
		screen.update(0);
		screen.update(GameCanvas.UP_PRESSED);
		assertEquals(0, screen.map.getCurrentIndex());
		assertEquals(5, TileMap.getTileAtCell(4, 12));
		assertEquals(144 + 256, screen.actors[0].getY());
		screen.update(GameCanvas.FIRE_PRESSED);
		assertFalse(screen.puzzle);
	}
}
