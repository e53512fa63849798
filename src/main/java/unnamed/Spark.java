package unnamed;

/**
 * One spark of a Track: thrown up from the ground with a random drift, pulled down by gravity.
 */
public final class Spark {
    public int x, y, z;
    public int vx, vy, vz;
    public int gravity;
    public int frame;

    public Spark(int x, int y) {
        this.x = x;
        this.y = y;
        vx = MathUtil.random(513) - 256;
        vy = MathUtil.random(513) - 256;
        vz = 2000 + MathUtil.random(1000);
        gravity = 150;
        frame = MathUtil.random(4);
    }
}
