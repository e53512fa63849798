package unnamed;

import hg.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The flash (sprite 131, frames 0..4, 100 ms each) over the unit the player takes control of.
 * GameEngine keeps one per level in GameEngine.hud; play puts it into the draw list at
 * GameEngine.selectedUnit, update takes it out again when the flash is over.
 */
public final class EffectPlayer extends Placeable implements Drawable {
    private static final int DURATION = 500;

    private int time;

    /** type: the type of the unit taken over (the flash is the same for every type). */
    public static void play(int type) {
        final EffectPlayer fx = GameEngine.hud;
        final Unit unit = GameEngine.selectedUnit;
        fx.x = unit.x;
        // one unit below the unit's point, so that the flash is drawn after it
        fx.y = unit.y + 1;
        fx.z = unit.z;
        fx.offsetY = -unit.heightOffset();
        fx.time = DURATION;
        final Vector drawList = GameEngine.sprites.placeables;
        drawList.removeElement(fx);
        SpriteManager.insertSorted(drawList, fx);
    }

    public void update() {
        if (time > 0) {
            time -= (int) HG.CURRENT_DELAY;
            if (time <= 0) {
                GameEngine.sprites.placeables.removeElement(this);
            }
        }
    }

    public void draw(Graphics g, int cameraX, int cameraY) {
        Gfx.drawSprite(g, (x + offsetX - cameraX) * GameEngine.tileSize / 7680, (y + offsetY - cameraY) * GameEngine.tileSize / 7680, 131, (DURATION - time) / 100, 3);
    }
}
