package unnamed;

/**
 * The game's screen: its size, and the point where the camera keeps the followed actor.
 */
public final class Screen {
	public static final int width = 240;
	public static final int height = 320;
	/**
	 * Half the screen, 120 and 160: the camera keeps the followed actor this far from its top-left
	 * corner.
	 */
	public static final int offsetX = width >> 1;
	public static final int offsetY = height >> 1;
}
