package unnamed;

import java.util.Vector;

// SKELETON: bodies to be written
public final class Enemy extends Placeable {
    public int type, groupId, poolSlot = -1;
    public int velX, velY, prevX, prevY, tileX, tileY;
    public int facing, frame, sprite, animStep, walked, turnDelay, exitDelay;
    public int hp, maxHp, bounty;
    public int[] armor = new int[2];
    public int burnDamage, burnTime;
    public int deathKind, dyingTime;
    public boolean friendly, blocked, marked;
    public Tile gate;

    public Enemy(int x, int y, int z, int type, int deathKind, int hp, Vector drawList, int offsetX, int offsetY, int bounty, int groupId) { }
    public void setFireParams(int dx, int dy) { }
    public int nextStepX() { return 0; }
    public int nextStepY() { return 0; }
    public void face(int dx, int dy) { }
    public void restore(int vx, int vy) { }
    public void resetAnimation(int type) { }
    public void die() { }
    public int getDamage() { return 0; }
}
