package unnamed;

// SKELETON: bodies to be written
public final class ScriptRunner {
    public byte[] types = new byte[4];
    public byte[] counts = new byte[4];
    public byte[] delays = new byte[4];
    public int counter, timer, reload;

    public ScriptRunner(SpriteManager world, TowerManager towers) { }
    public void addScript(int type, int phase, int c0, int c1, int c2, int c3) { }
    public void reset() { }
    public void start(int phase) { }
    public void update() { }
}
