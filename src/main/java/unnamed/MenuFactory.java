package unnamed;

/**
 * Shared set-up of every menu before TileMap.setupMenu's per-state changes. MenuLoader has built
 * the items, title and soft keys from the table; a new menu page (not a dialog, menu type 3)
 * starts the highlight flash of the backdrop, CommandPanel.selectFlash, which Menu.animateScroll lets
 * fade while the page is shown.
 */
public final class MenuFactory {
    public static void init(Menu menu) {
        if (menu.menuType != 3) {
            CommandPanel.selectFlash = 100;
        }
    }
}
