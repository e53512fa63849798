package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A placeable that draws itself; GameEngine.paint hands it the pixel-snapped camera.
 */
public interface Drawable {
    void draw(Graphics g, int cameraX, int cameraY);
}
