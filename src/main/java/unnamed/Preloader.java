package unnamed;

// SKELETON: bodies to be written
public final class Preloader {
    public static void load() { }
}
