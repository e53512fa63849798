package unnamed;

/**
 * Anything kept in SpriteManager.placeables, the draw list: a world position in fixed point
 * (7680 units a tile), a height z and a drawing offset.
 */
public class Placeable {
    public int x, y, z;
    public int offsetX, offsetY;
}
