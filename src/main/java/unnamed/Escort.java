package unnamed;

import hg.HG;

import java.util.Vector;

/**
 * The former crew of a captured vehicle: members walk in a line behind it. Slot i lies
 * (i + 1) * 5760 units (three quarters of a tile each) behind the vehicle, against the way it
 * last drove; members walk there at the units' speed, so a faster vehicle leaves them behind
 * until it stops.
 */
public final class Escort {
    public Vector members = new Vector();
    /** The way the leader last drove (-1, 0 or 1 on each axis); right at first. */
    private int headX = 1, headY;

    /** count members standing at (x, y), the captured vehicle's point. */
    public Escort(int x, int y, int count) {
        for (int i = 0; i < count; i++) {
            final EscortMember m = new EscortMember();
            m.x = x;
            m.y = y;
            members.addElement(m);
        }
    }

    public void update(Unit leader) {
        if (leader.velX != 0 || leader.velY != 0) {
            headX = leader.velX > 0 ? 1 : leader.velX < 0 ? -1 : 0;
            headY = leader.velY > 0 ? 1 : leader.velY < 0 ? -1 : 0;
        }
        final int step = Unit.SPEED * (int) HG.CURRENT_DELAY / 100;
        for (int i = 0; i < members.size(); i++) {
            final EscortMember m = (EscortMember) members.elementAt(i);
            final int dx = leader.x - headX * 5760 * (i + 1) - m.x;
            final int dy = leader.y - headY * 5760 * (i + 1) - m.y;
            m.x += Math.max(-step, Math.min(step, dx));
            m.y += Math.max(-step, Math.min(step, dy));
            // two walking frames while on the way, frame 0 standing
            m.frame = dx != 0 || dy != 0 ? (int) (HG.NOW / 200 % 2) : 0;
        }
    }
}
