package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

/**
 * The flash of a shot hitting (sprite 153, frames 0..3, 100 ms each). The constructor puts it
 * into the world's effects and draw list; update takes it out of both when it is over.
 */
public final class Effect extends Placeable {
    private static final int DURATION = 400;

    private final SpriteManager world;
    private int time;

    Effect(int x, int y, int offsetY, SpriteManager world) {
        this.x = x;
        this.y = y;
        this.offsetY = offsetY;
        z = 30 * 256;
        this.world = world;
        world.effects.addElement(this);
        SpriteManager.insertSorted(world.placeables, this);
    }

    public void update() {
        time += (int) HG.CURRENT_DELAY;
        if (time >= DURATION) {
            world.effects.removeElement(this);
            world.placeables.removeElement(this);
        }
    }

    public void paint(Graphics g, int cameraX, int cameraY) {
        Gfx.drawSprite(g, (x + offsetX - cameraX) * GameEngine.tileSize / 7680, (y + offsetY - cameraY) * GameEngine.tileSize / 7680, 153, time / 100, 3);
    }
}
