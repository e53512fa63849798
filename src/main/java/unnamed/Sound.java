package unnamed;

// SKELETON: bodies to be written
public final class Sound {
    public static int getState() { return 0; }
    public static void setState(int s) { }
    public static void load(int id) { }
    public static void playEffect(int id) { }
    public static void playLoop(int id) { }
    public static void playTrack(int id) { }
    public static void stopAll() { }
}
