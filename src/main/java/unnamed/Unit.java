package unnamed;

import java.util.Vector;

// SKELETON: bodies to be written
public final class Unit extends Placeable {
    public int type, mode, variant, roboType, weaponType, target;
    public int poolSlot, groupId;
    public int hitPoints, cooldown;
    public int velX, velY;
    public boolean blocked;
    public int anchorX, anchorY;
    public int spriteId, frame, rank;
    public int bonusType, bonusTime;
    public Tile position;
    public UnitPool terrain;
    public Escort escort;
    public Marker marker;

    public Unit(int x, int y, int z, byte type, Vector drawList, byte variant, byte roboType, UnitPool terrain) { }
    public void applyType(byte type) { }
    public void setWeapon(byte weaponType, int target) { }
    public void step(int dx, int dy) { }
    public void applyBonus(int kind, int time) { }
    public boolean canCapture(int skill) { return false; }
    public int heightOffset() { return 0; }
}
