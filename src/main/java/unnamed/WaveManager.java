package unnamed;

// SKELETON: bodies to be written
public final class WaveManager {
    public static int[] slotTypes = new int[5];
    public static int[] typeCategory = new int[9];
    public int currentWave;
    public boolean spawning;

    public WaveManager(int unused, SpawnManager spawner) { }
    public void init() { }
    public void addGroup(int id, int banner, int delay, int strength, int rewardPercent) { }
    public void addUnits(int entrance, int interval, int c1, int c2, int c3, int c4, int c5, int c6, int c7, int c8) { }
    public void update() { }
    public int remaining() { return 0; }
    public void spawnNext() { }
    public boolean checkVictory(int progress) { return false; }
    public int costOf(int phase) { return 0; }
    public int getRewardPercent(int phase) { return 100; }
}
