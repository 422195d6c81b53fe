package ui;

/**
 * A character on the map; x and y are pixels in the assembled map.
 */
public final class Actor {
	/**
	 * Set by GameScreen on a sideways step of actor 0: true after a step left, kept on vertical
	 * steps.
	 */
	public int speed;
	private int x;
	private int y;
	boolean flipped;
	private int phase;

	public Actor(int phase, int x, int y, int speed) {
		this.phase = phase;
		this.x = x;
		this.y = y;
		this.speed = speed;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public int getPhase() {
		return phase;
	}
}
