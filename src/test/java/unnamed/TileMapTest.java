/*
 * Checks TileMap on a headless device: reading tiles by cell and by pixel with bounds checks, the
 * spawn point, the state timer and camera clamping.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ui.Actor;

public class TileMapTest {
	private TileMap map;

	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
	}

	/**
	 * Runs before each test, so each starts from a freshly loaded map.
	 */
	@Before
	public void loadMap() {
		// three 10 x 8 pieces make a 20 x 16 map; the spawn cell is (4, 4)
		map = new TileMap(new String[] { "/meadow.map", "/desert.map", "/lake.map" }, "/tiles.png", 2, 2, 2);
	}

	@Test
	public void tilesInsideAndOutsideTheMap() {
		assertEquals(5, TileMap.getTileAtCell(4, 4));
		assertEquals(5, TileMap.getTileAtPixel(4 * 32 + 5, 4 * 32 + 5));
		assertEquals(-1, TileMap.getTileAtCell(5, 4));
		// cells that read the spawn cell through the next or the previous row when x goes unchecked
		assertEquals(-1, TileMap.getTileAtCell(24, 3));
		assertEquals(-1, TileMap.getTileAtCell(-16, 5));
		assertEquals(-1, TileMap.getTileAtPixel(24 * 32 + 5, 3 * 32 + 5));
		assertEquals(-1, TileMap.getTileAtPixel(-520, 5 * 32 + 5));
		// y 512 is row 16, one past the last row.
		assertEquals(-1, TileMap.getTileAtPixel(5, 16 * 32));
		assertArrayEquals(new int[] { 144, 144 }, TileMap.findSpawnPoint(0));
	}

	@Test
	public void stateTimerFlipsAfterFiveTicksAndResetsAfterTen() {
		map.setState(1);
		for (int tick = 0; tick < 4; tick++) {
			map.toggleStateTick();
		}
		assertEquals(1, TileMap.getState());
		map.toggleStateTick();
		assertEquals(0, TileMap.getState());
		map.setState(1);
		for (int tick = 0; tick < 9; tick++) {
			map.resetStateTimer();
		}
		assertEquals(1, TileMap.getState());
		map.resetStateTimer();
		assertEquals(0, TileMap.getState());
	}

	@Test
	public void updateCameraStopsAtEachEdgeOfTheMap() {
		Actor actor = new Actor(0, 20, 20, 4);
		TileMap.scrollFlags[0] = true;
		TileMap.updateCamera(actor);
		TileMap.scrollFlags[2] = true;
		TileMap.updateCamera(actor);
		assertEquals(0, TileMap.getCameraX());
		assertEquals(0, TileMap.getCameraY());
		actor.setY(500);
		TileMap.scrollFlags[1] = true;
		TileMap.updateCamera(actor);
		// From 500 the camera would pass the bottom, so it stops at map height minus screen
		// height.
		assertEquals(512 - 320, TileMap.getCameraY());
		// away from the edges the camera leads the actor by a step
		actor.setY(300);
		TileMap.scrollFlags[1] = true;
		TileMap.updateCamera(actor);
		// 300 − 160 + 4 = 144 lies inside 0 to 192, so no clamp applies.
		assertEquals(300 - 160 + 4, TileMap.getCameraY());
	}
}
