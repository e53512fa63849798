/*
 * A placeable at height 7680 that holds 20 Spark points along its row. i runs from -10 to 9, and
 * each point sits at x - 384 * i, from x + 3840 down to x - 3456.
 */
package unnamed;

import java.util.Vector;

public final class Track extends Placeable {
    public Vector points;

    public Track(int x, int y) {
        this.x = x;
        this.y = y;
        z = 30 * 256;

        this.points = new Vector();
        int half = 10;
        for (int i = -half; i < half; i++) {
            Spark spark = new Spark(this.x - ((30 * 256) * i) / (half << 1), this.y);
            this.points.addElement(spark);
        }
    }    

}
