package unnamed;

// SKELETON: bodies to be written
public final class MenuFactory {
    public static void init(Menu menu) { }
}
