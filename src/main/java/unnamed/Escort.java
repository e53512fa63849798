package unnamed;

import java.util.Vector;

// SKELETON: bodies to be written
public final class Escort {
    public Vector members = new Vector();

    public void update(Unit leader) { }
}
