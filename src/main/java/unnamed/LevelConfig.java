package unnamed;

/**
 * Level and unit tables.
 * levels[level - 1]: 0 starting gold, 1 health and its maximum (at most 127: it is saved as a byte;
 * SpawnManager divides 200 by it), 2 and 3 unused, 4 enemy health percent on top of each wave's
 * strength (kept at 100: the wave strengths already grow from level to level), 5 skill level (capturing
 * needs skill > 0), 6 kill-banner cooldown ms, 7 least enemy type whose kill can show a banner.
 * unitStats[type - 1] for types 1..8: 0 hit points at strength 100, 1 speed (world units per 100 ms,
 * 768 = a tile a second), 2 tally value of a kill, 3 range (world units), 4 percent of burn damage taken,
 * 5 percent of hit damage taken, 6 turn delay ms (the turn frame shows that long), 7 health the base
 * loses when it exits, 8 bounty (gold), 9 reload ms, 10 shot damage. Range, reload and shot damage are
 * read for the player's soldier (row of type 1) and tower (row of type 2).
 */
public final class LevelConfig {
    public static int[][] levels = {
        {160, 20, 0, 0, 100, 0, 10000, 1},
        {200, 20, 0, 0, 100, 0, 10000, 1},
        {220, 20, 0, 0, 100, 1, 9000, 2},
        {240, 25, 0, 0, 100, 1, 9000, 3},
        {260, 25, 0, 0, 100, 1, 8000, 3},
        {280, 25, 0, 0, 100, 1, 8000, 3},
        {300, 30, 0, 0, 100, 2, 7000, 4},
        {320, 30, 0, 0, 100, 2, 7000, 4},
        {340, 30, 0, 0, 100, 2, 6000, 4},
        {360, 30, 0, 0, 100, 2, 6000, 4}
    };

    public static int[][] unitStats = {
        // hp, speed, tally, range, burn %, hit %, turn ms, damage, bounty, reload, shot
        {100, 300, 10, 15360, 100, 100, 0, 1, 10, 800, 25},
        {140, 280, 15, 19200, 100, 100, 0, 1, 15, 800, 40},
        {160, 520, 25, 0, 80, 80, 150, 2, 25, 0, 0},
        {300, 260, 50, 0, 60, 60, 300, 3, 40, 0, 0},
        {450, 200, 80, 0, 50, 50, 400, 4, 60, 0, 0},
        {350, 300, 100, 0, 70, 60, 300, 3, 50, 0, 0},
        {250, 450, 30, 0, 100, 80, 150, 0, 30, 0, 0},
        {300, 600, 60, 0, 100, 70, 0, 5, 50, 0, 0}
    };
}
