package unnamed;

// SKELETON: bodies to be written
public final class TowerManager {
    public SpriteManager world;

    public TowerManager(TerrainMap terrain, TileGrid grid, SpriteManager world) { this.world = world; }
    public void select(WaveManager waves, Unit unit) { }
    public void moveUnit(Unit unit, int dx, int dy) { }
    public void tick(Unit unit) { }
    public void update() { }
}
