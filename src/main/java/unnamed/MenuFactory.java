package unnamed;

/**
 * Shared set-up of every menu before TileMap.setupMenu's per-state changes. Menu.resetState already
 * clears a menu and MenuLoader builds all of its items, title and soft keys from the table, so no
 * menu needs anything more: init does nothing.
 */
public final class MenuFactory {
    public static void init(Menu menu) {
    }
}
