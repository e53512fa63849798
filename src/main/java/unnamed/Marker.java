/*
 * Holds a position x, y and a frame number as public, mutable fields, with no behaviour.
 */
package unnamed;

public final class Marker {
    public int x, y, frame;
}
