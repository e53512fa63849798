package unnamed;

/**
 * The tally shown after a won phase: GameEngine.update moves pending into counts slot by slot.
 */
public final class ArmyStats {
    public int[] pending = new int[5];
    public int[] counts = new int[5];
    public int[] value = new int[5];
    public int slot;
    public int total;
    public boolean finished;
}
