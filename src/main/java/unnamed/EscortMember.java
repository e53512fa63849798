/*
 * One crew member trailing a captured vehicle; Escort.update moves it and sets its frame.
 */
package unnamed;

public final class EscortMember {
    /**
     * frame is 0 when standing, and alternates 0 and 1 every 200 ms while walking.
     */
    public int x, y, frame;
}
