package unnamed;

/**
 * Walk animation of the enemy types (index = type, 0 unused): (frame, upper bound) pairs over the
 * distance walked in world units; the last bound is the length of one cycle. Soldiers (1, 2) step
 * through frames 0 1 2 1 over a tile, vehicles (3..8) alternate frames 0 and 1 every sixth of a tile.
 */
public final class PathTable {
    public static int[][] animSteps = {
        {0, 1920, 1, 3840, 2, 5760, 1, 7680},
        {0, 1920, 1, 3840, 2, 5760, 1, 7680},
        {0, 1920, 1, 3840, 2, 5760, 1, 7680},
        {0, 1280, 1, 2560},
        {0, 1280, 1, 2560},
        {0, 1280, 1, 2560},
        {0, 1280, 1, 2560},
        {0, 1280, 1, 2560},
        {0, 1280, 1, 2560}
    };
}
