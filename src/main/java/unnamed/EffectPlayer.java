package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public final class EffectPlayer extends Placeable implements Drawable {
    public static void play(int type) { }
    public void update() { }
    public void draw(Graphics g, int cameraX, int cameraY) { }
}
