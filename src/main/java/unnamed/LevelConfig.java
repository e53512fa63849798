package unnamed;

// SKELETON: tables to be written
public final class LevelConfig {
    public static int[][] levels = new int[10][8];
    public static int[][] unitStats = new int[9][8];
}
