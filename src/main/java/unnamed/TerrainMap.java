package unnamed;

// SKELETON: bodies to be written
public final class TerrainMap {
    public int minHeight;

    public TerrainMap(TileMap map, SpawnManager spawner) { }
    public short heightAt(int col, int row) { return 0; }
}
