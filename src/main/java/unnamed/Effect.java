package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public final class Effect extends Placeable {
    public void update() { }
    public void paint(Graphics g, int cameraX, int cameraY) { }
}
