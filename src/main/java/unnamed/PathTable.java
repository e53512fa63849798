package unnamed;

// SKELETON: table to be written
public final class PathTable {
    public static int[][] animSteps = new int[9][2];
}
