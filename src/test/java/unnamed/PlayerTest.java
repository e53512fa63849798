package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The player's side, engine-driven (100 ms frames): the steered unit, buying towers, towers
 * firing, capturing; then the rules under them (targeting, armour, reload, price, level edges).
 */
public class PlayerTest {
    static final int UP = 2, LEFT = 3, RIGHT = 4, DOWN = 5, FIRE = 6, LEFT_SOFT = 7, RIGHT_SOFT = 8;
    static final int TILE = 7680, STEP = 768;

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
    }

    /** Level 1 after its briefing, without waves: the enemies come from the tests. */
    @Before
    public void level1WithoutWaves() {
        play(1);
        GameEngine.waves.init();
    }

    /** Loads the level and confirms its briefing. */
    static void play(int level) {
        Harness.level(level);
        GameEngine.onKeyPressed(LEFT_SOFT);
        closePanel();
    }

    static void closePanel() {
        for (int i = 0; i < 50 && GameEngine.panelOpen; i++) {
            Harness.frames(1);
        }
        assertFalse(GameEngine.panelOpen);
    }

    /** A key, then the frames its input cooldown takes (fire 300 ms, directions one frame). */
    static void key(int code) {
        GameEngine.onKeyPressed(code);
        Harness.frames(code == FIRE ? 3 : 1);
    }

    static int at(int cell) {
        return cell * TILE + TILE / 2;
    }

    static Unit unitAt(int col, int row) {
        for (Object o : GameEngine.sprites.units) {
            Unit u = (Unit) o;
            if (u.x / TILE == col && u.y / TILE == row) {
                return u;
            }
        }
        throw new AssertionError("no unit on " + col + "," + row);
    }

    /** Puts the build-mode cursor on the unit; the next frame selects it. */
    static void pointAt(Unit u) {
        GameEngine.viewX = u.x - GameEngine.cameraX;
        GameEngine.viewY = u.y - 1920 - GameEngine.cameraY;
        Harness.frames(1);
        assertSame(u, GameEngine.selectedUnit);
    }

    /** A standing enemy (no heading) at the point; returns it. */
    static Enemy enemy(int x, int y, int type, int hp) {
        GameEngine.battle.spawn(x, y, type, type >= 3 && type <= 6 ? 11 : 1, hp, 0, 0, 0, 0, 10, true);
        return (Enemy) GameEngine.sprites.enemies.lastElement();
    }

    /** The tower place on (6, 7) built (mode 3) and left as the only unit of the level. */
    static Unit onlyTower() {
        Unit tower = unitAt(6, 7);
        tower.variant = 1;
        tower.applyType((byte) 2);
        assertEquals(3, tower.mode);
        SpriteManager world = GameEngine.sprites;
        for (Object o : new ArrayList<Object>(world.units)) {
            if (o != tower) {
                world.units.removeElement(o);
                world.placeables.removeElement(o);
            }
        }
        return tower;
    }

    static boolean shotFlying() {
        for (Object o : GameEngine.sprites.placeables) {
            if (o instanceof Projectile) {
                return true;
            }
        }
        return false;
    }

    static Pickup pickup(int col, int row, int kind) {
        Pickup p = new Pickup(at(col), at(row), TILE, (byte) kind, GameEngine.units);
        GameEngine.sprites.addPickup(p);
        return p;
    }

    /** Walks right until the value changes (at most 12 steps). */
    static void walkRightUntil(IntSupplier value) {
        int was = value.getAsInt();
        for (int i = 0; i < 12 && value.getAsInt() == was; i++) {
            key(RIGHT);
        }
    }

    @Test
    public void theSteeredUnitWalksStopsAtObstaclesSlidesRoundCornersAndPicksUp() {
        Unit u = GameEngine.selectedUnit;
        assertEquals(5, u.mode);
        assertTrue(GameEngine.moveMode);
        assertEquals(at(6), u.x);
        assertEquals(at(6), u.y);
        key(RIGHT);
        key(DOWN);
        assertEquals(at(6) + STEP, u.x);
        assertEquals(at(6) + STEP, u.y);
        // keypad 1: up and left at once
        key(10);
        assertEquals(at(6), u.x);
        assertEquals(at(6), u.y);

        // a rock right of the unit's tile: on the tile's middle line there is no way round
        GameEngine.units.tiles.addElement(new Tile(at(7), at(6), false));
        for (int i = 0; i < 8; i++) {
            key(RIGHT);
        }
        assertEquals(7 * TILE - STEP, u.x);
        assertEquals(at(6), u.y);
        // near its lower corner the unit slides down past the rock, then walks on under it
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        int y = u.y;
        key(RIGHT);
        assertEquals(7 * TILE - STEP, u.x);
        assertTrue(u.y > y);
        walkRightUntil(() -> u.x);
        assertTrue(u.x >= 7 * TILE);
        assertEquals(7, u.y / TILE);

        // gold +25 and its banner queued; health +5, but not past the maximum
        Pickup gold = pickup(8, 7, 1);
        int before = GameEngine.gold;
        walkRightUntil(() -> GameEngine.gold);
        assertEquals(before + 25, GameEngine.gold);
        assertEquals(Integer.valueOf(1), GameEngine.bannerQueue.lastElement());
        assertTrue(gold.expired);
        assertFalse(GameEngine.units.tiles.contains(gold.tile));
        Harness.frames(5);
        assertFalse(GameEngine.sprites.pickups.contains(gold));
        assertFalse(GameEngine.sprites.placeables.contains(gold));

        pickup(9, 7, 4);
        pickup(10, 7, 4);
        GameEngine.health = GameEngine.maxHealth - 7;
        walkRightUntil(() -> GameEngine.health);
        assertEquals(GameEngine.maxHealth - 2, GameEngine.health);
        assertEquals(Integer.valueOf(4), GameEngine.bannerQueue.lastElement());
        walkRightUntil(() -> GameEngine.health);
        assertEquals(GameEngine.maxHealth, GameEngine.health);
    }

    @Test
    public void fireOnATowerPlaceOpensItsPanelWhereConfirmBuysOnlyWithEnoughGoldAndCancelCloses() throws Exception {
        key(FIRE);
        assertTrue(GameEngine.buildMode);
        Unit place = unitAt(6, 7);
        assertEquals(2, place.mode);
        pointAt(place);
        key(FIRE);
        assertTrue(GameEngine.panelOpen);
        assertEquals(1, LevelsTest.panelKind());
        int gold = GameEngine.gold;
        GameEngine.onKeyPressed(LEFT_SOFT);
        assertEquals(gold - GameEngine.getLevelCost(0), GameEngine.gold);
        assertEquals(3, place.mode);
        closePanel();

        Unit other = unitAt(6, 4);
        GameEngine.gold = GameEngine.getLevelCost(0) - 1;
        pointAt(other);
        key(FIRE);
        assertEquals(1, LevelsTest.panelKind());
        GameEngine.onKeyPressed(LEFT_SOFT);
        assertEquals(GameEngine.getLevelCost(0) - 1, GameEngine.gold);
        assertEquals(2, other.mode);
        closePanel();

        GameEngine.gold = 1000;
        pointAt(other);
        key(FIRE);
        assertTrue(GameEngine.panelOpen);
        GameEngine.onKeyPressed(RIGHT_SOFT);
        closePanel();
        assertEquals(1000, GameEngine.gold);
        assertEquals(2, other.mode);
    }

    @Test
    public void aBuiltTowerShootsAnEnemyInRangeTillItDiesAndPaysItsBountyButNotOneOutOfRange() {
        onlyTower();
        Enemy near = enemy(at(7), at(7), 1, 100);
        // four tiles away, beyond the tower's two and a half
        Enemy far = enemy(at(10), at(7), 1, 100);
        int gold = GameEngine.gold;
        Harness.frames(1);
        assertTrue(shotFlying());
        Harness.frames(1);
        assertEquals(100 - 40, near.hp);
        for (int f = 0; f < 50 && near.alive; f++) {
            Harness.frames(1);
        }
        assertFalse(near.alive);
        assertEquals(gold + near.bounty, GameEngine.gold);
        Harness.frames(10);
        assertFalse(GameEngine.sprites.enemies.contains(near));
        assertFalse(shotFlying());
        assertTrue(far.alive);
        assertEquals(far.maxHp, far.hp);
    }

    @Test
    public void fireOnTheSteeredUnitSwitchesModesAndBesideAVehicleTheSoldierCapturesIt() throws Exception {
        Unit soldier = GameEngine.selectedUnit;
        key(FIRE);
        assertTrue(GameEngine.buildMode);
        assertFalse(GameEngine.moveMode);
        // level 1 (skill 0) allows no capture, even beside a jeep
        enemy(soldier.x + TILE / 2, soldier.y, 3, 160);
        pointAt(soldier);
        key(FIRE);
        assertTrue(GameEngine.moveMode);
        assertFalse(GameEngine.buildMode);
        assertFalse(GameEngine.canCapture);

        // level 3 allows capturing (skill 1); its level starts in build mode
        play(3);
        GameEngine.waves.init();
        assertTrue(LevelConfig.levels[2][5] > 0);
        soldier = unitAt(5, 6);
        assertEquals(5, soldier.mode);
        pointAt(soldier);
        key(FIRE);
        assertTrue(GameEngine.moveMode);
        // no vehicle beside the soldier: the soft key opens nothing; one that comes later can be taken
        GameEngine.onKeyPressed(LEFT_SOFT);
        assertFalse(GameEngine.panelOpen);
        Enemy jeep = enemy(soldier.x + TILE / 2, soldier.y, 3, 160);
        Harness.frames(1);
        GameEngine.onKeyPressed(LEFT_SOFT);
        assertEquals(5, LevelsTest.panelKind());
        GameEngine.onKeyPressed(LEFT_SOFT);
        assertEquals(12, soldier.type);
        assertFalse(GameEngine.sprites.enemies.contains(jeep));
        assertFalse(GameEngine.sprites.placeables.contains(jeep));
        assertEquals(jeep.x, soldier.x);
        assertEquals(jeep.y, soldier.y);
        assertNotNull(soldier.escort);
        assertFalse(GameEngine.canCapture);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aTowerAimsAtTheNearestEnemyInRangeAndTakesItsDamageTimesTheHitArmourOffIt() {
        onlyTower();
        // in range: two tiles below, one tile right, two below and one left (in list order); the
        // nearest is a type 6, which takes 60 percent of hits (and 70 of burning)
        Enemy first = enemy(at(6), at(9), 1, 100);
        Enemy nearest = enemy(at(7), at(7), 6, 1000);
        Enemy last = enemy(at(5), at(9), 1, 100);
        Harness.frames(2);
        assertEquals(1000 - LevelConfig.unitStats[1][10] * 60 / 100, nearest.hp);
        assertEquals(first.maxHp, first.hp);
        assertEquals(last.maxHp, last.hp);
    }

    @Test
    public void aTowerDoesNotFireAgainBeforeItsReloadTime() {
        onlyTower();
        Enemy e = enemy(at(7), at(7), 5, 100000);
        List<Integer> hits = new ArrayList<>();
        for (int f = 1, hp = e.hp; f <= 30; f++) {
            Harness.frames(1);
            if (e.hp != hp) {
                hits.add(f);
                hp = e.hp;
            }
        }
        int reloadFrames = LevelConfig.unitStats[1][9] / 100;
        assertEquals(4, hits.size());
        for (int i = 1; i < hits.size(); i++) {
            assertEquals(hits.toString(), reloadFrames, hits.get(i) - hits.get(i - 1));
        }
    }

    @Test
    public void goldEqualToThePriceBuysAndEachStepAsksItsOwnPrice() {
        key(FIRE);
        Unit place = unitAt(6, 7);
        GameEngine.gold = GameEngine.getLevelCost(0);
        for (int mode = 2; mode <= 4; mode++) {
            int gold = GameEngine.gold;
            pointAt(place);
            key(FIRE);
            GameEngine.onKeyPressed(LEFT_SOFT);
            closePanel();
            // an upgraded tower (mode 4) has nothing more to buy
            assertEquals(Math.min(mode + 1, 4), place.mode);
            assertEquals(mode < 4 ? gold - GameEngine.getLevelCost(mode - 2) : gold, GameEngine.gold);
        }
        assertEquals(0, GameEngine.gold);
    }

    @Test
    public void theSteeredUnitStopsAtEveryEdgeOfTheLevel() {
        Unit u = GameEngine.selectedUnit;
        int w = GameEngine.battle.map.width * TILE, h = GameEngine.battle.map.height * TILE, margin = GameEngine.edgeMargin;
        // {start column, row, key, axis (0 x, 1 y), direction, last coordinate allowed}: the point
        // is the unit's feet, so the top edge keeps half a tile more
        int[][] walks = {{0, 6, LEFT, 0, -1, margin}, {11, 6, RIGHT, 0, 1, w - margin},
                {6, 1, UP, 1, -1, TILE / 2 + margin}, {6, 15, DOWN, 1, 1, h - 1}};
        for (int[] walk : walks) {
            u.x = at(walk[0]);
            u.y = at(walk[1]);
            u.position.setXY(u.x, u.y);
            for (int i = 0; i < 12; i++) {
                key(walk[2]);
            }
            // within the limit, and as near to it as a step allows
            int left = walk[5] - (walk[3] == 0 ? u.x : u.y), dir = walk[4];
            assertTrue("key " + walk[2] + " to " + u.x + "," + u.y, dir * left >= 0 && dir * (left - dir * STEP) < 0);
        }
    }
}
