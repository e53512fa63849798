package unnamed;

// SKELETON: bodies to be written
public final class Projectile extends Placeable {
    public int spriteId, frame;
}
