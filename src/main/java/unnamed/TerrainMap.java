package unnamed;

/**
 * A height 0..255 per tile that GameEngine uses to weigh kills: a kill far from the exits
 * (low height) counts more than one next to an exit. The height falls linearly with the
 * Manhattan distance in tiles to the nearest exit gate: 255 on an exit, 0 on the tile farthest
 * from every exit. A map without exits is flat 0. minHeight is the smallest height.
 */
public final class TerrainMap {
    public int minHeight;
    private final short[][] heights;

    public TerrainMap(TileMap map, SpawnManager spawner) {
        int[][] dist = new int[map.width][map.height];
        int far = 1;
        for (int col = 0; col < map.width; col++) {
            for (int row = 0; row < map.height; row++) {
                int d = -1;
                for (int i = 0; i < spawner.objects.size(); i++) {
                    Gate g = (Gate) spawner.objects.elementAt(i);
                    int e = Math.abs(g.col - col) + Math.abs(g.row - row);
                    if (g.kind == 3 && (d < 0 || e < d)) {
                        d = e;
                    }
                }
                dist[col][row] = d;
                far = Math.max(far, d);
            }
        }
        heights = new short[map.width][map.height];
        minHeight = 255;
        for (int col = 0; col < map.width; col++) {
            for (int row = 0; row < map.height; row++) {
                int d = dist[col][row];
                heights[col][row] = (short) (d < 0 ? 0 : 255 - 255 * d / far);
                minHeight = Math.min(minHeight, heights[col][row]);
            }
        }
    }

    /** The height of the tile, the column and row clamped to the map. */
    public short heightAt(int col, int row) {
        col = Math.max(0, Math.min(col, heights.length - 1));
        row = Math.max(0, Math.min(row, heights[0].length - 1));
        return heights[col][row];
    }
}
