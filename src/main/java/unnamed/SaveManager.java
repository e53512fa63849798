/*
 * Saves and restores game state through four numbered records. Record 1 holds the ten level
 * scores, 2 the available value and per-level open flags, 3 a short header of level, progress,
 * phase and gold, and 4 the full battle snapshot. Each save opens its record with
 * MathUtil.openRecordOutput, writes fields in a fixed order and closes it. Each load checks
 * MathUtil.recordExists first, then reads the same fields in the same order, so any change to a
 * writer must be matched in its reader. Failures go to HG.handleError and come back as a false
 * return.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveManager {
    public static boolean saveHighscores() {
        boolean success = false;
        try {
            DataOutputStream os = MathUtil.openRecordOutput(1);
            // Writes indexes 1 to 10 of levelScores; index 0 is not stored.
            for (int i = 0; i < 10; i++) {
                os.writeInt(GameEngine.levelScores[i + 1]);
            }
            MathUtil.closeRecordOutput();
            success = true;
        } catch (Throwable tw) {
            HG.handleError(tw, "write Highscore");
        }
        return success;
    }

    public static boolean loadHighscores() {
        boolean success = false;
        // Without a record, the scores stay as they are and false is returned.
        if (MathUtil.recordExists(1)) {
            try {
                DataInputStream is = MathUtil.openRecordInput(1);
                for (int i = 0; i < 10; i++) {
                    GameEngine.levelScores[i + 1] = is.readInt();
                }
                success = true;
            } catch (Throwable tw) {
                // Scores read before the failure keep their new values, since nothing is rolled
                // back.
                HG.handleError(tw, "failed reading highscore");
                success = false;
            }
        }
        return success;
    }

    public static int available;


    public static boolean saveAvailable() {
        boolean success = false;
        try {
            DataOutputStream os = MathUtil.openRecordOutput(2);
            // Layout is one int for available, then ten bytes for levelOpen[1..10], 14 bytes in
            // all.
            os.writeInt(SaveManager.available);
            for (int i = 0; i < 10; i++) {
                os.writeByte(GameEngine.levelOpen[i + 1]);
            }
            MathUtil.closeRecordOutput();
            success = true;
        } catch (Throwable tw) {
            HG.handleError(tw, "write available");
        }
        return success;
    }

    public static boolean loadAvailable() {
        boolean success = false;
        if (MathUtil.recordExists(2)) {
            try {
                DataInputStream is = MathUtil.openRecordInput(2);
                SaveManager.available = is.readInt();
                for (int i = 0; i < 10; i++) {
                    GameEngine.levelOpen[i + 1] = is.readByte();
                }
                success = true;
            } catch (Throwable tw) {
                HG.handleError(tw, "failed reading available");
                success = false;
            }
        }
        return success;
    }

    public static boolean saveHeader() {
        boolean success = false;
        try {
            DataOutputStream os = MathUtil.openRecordOutput(3);
            // Header layout is byte, int, byte, int, int, 14 bytes in all. writeByte keeps only
            // the low 8 bits of level and phase.
            os.writeByte(GameEngine.level);
            os.writeInt(GameEngine.progress);
            os.writeByte(GameEngine.phase);
            os.writeInt(GameEngine.gold);
            os.writeInt(GameEngine.totalGold);
            MathUtil.closeRecordOutput();
            success = true;
        } catch (Throwable tw) {
            HG.handleError(tw, "write savegame header");
        }
        return success;
    }

    public static boolean saveGame() {
        boolean success = false;
        try {
            DataOutputStream os = MathUtil.openRecordOutput(4);

            // write units
            int count = GameEngine.sprites.units.size();
            // loadGame reads this count back with readByte before the unit records.
            os.writeByte(count);

            for (int i = 0; i < count; i++) {
                Unit unit = (Unit) GameEngine.sprites.units.elementAt(i);
                // Each unit record is 25 bytes: type and poolSlot bytes, then x, y, hitPoints and
                // cooldown ints, then variant, roboType and weaponType bytes, then the kills int.
                os.writeByte(unit.type);
                os.writeByte(unit.poolSlot);
                os.writeInt(unit.x);
                os.writeInt(unit.y);
                os.writeInt(unit.hitPoints);
                os.writeInt(unit.cooldown);
                os.writeByte(unit.variant);
                os.writeByte(unit.roboType);
                os.writeByte(unit.weaponType);
                os.writeInt(unit.kills);

            }

            // write items
            count = GameEngine.sprites.pickups.size();
            os.writeByte(count);

            for (int i = 0; i < count; i++) {
                Pickup pickup = (Pickup) GameEngine.sprites.pickups.elementAt(i);
                // Each pickup record is 9 bytes: type, x, y.
                os.writeByte(pickup.type);
                os.writeInt(pickup.x);
                os.writeInt(pickup.y);
            }

            // save script
            for (int i = 0; i < 4; i++) {
                // The script has four entries, and each is stored as type, count and delay bytes.
                os.writeByte(GameEngine.script.types[i]);
                os.writeByte(GameEngine.script.counts[i]);
                os.writeByte(GameEngine.script.delays[i]);
            }

            // save battle state
            os.writeInt(GameEngine.gold);
            // Health is stored in a single byte.
            os.writeByte(GameEngine.health);

            for (int i = 0; i < 5; i++) {
                os.writeInt(GameEngine.battle.counters[i]);
            }

            os.writeInt(GameEngine.script.rounds);
            os.writeInt(GameEngine.script.timer);
            os.writeInt(GameEngine.script.roundTime);

            MathUtil.closeRecordOutput();
            success = true;
        } catch (Throwable tw) {
            HG.handleError(tw, "write savegame header");
        }
        return success;
    }

    public static boolean loadHeader() {
        boolean success = false;
        if (MathUtil.recordExists(3)) {
            try {
                DataInputStream is = MathUtil.openRecordInput(3);
                // Fields go straight into GameEngine as they are read, so a failure partway leaves
                // a mix of old and new values.
                GameEngine.level = is.readByte();
                GameEngine.progress = is.readInt();
                GameEngine.phase = is.readByte();
                GameEngine.gold = is.readInt();
                GameEngine.totalGold = is.readInt();

                success = true;
            } catch (Throwable tw) {
                HG.handleError(tw, "failed reading header");
                success = false;
            }
        }
        return success;
    }

    public static boolean loadGame() {
        boolean success = false;
        // Returns false and leaves all state unchanged when record 4 does not exist.
        if (MathUtil.recordExists(4)) {
            try {
                DataInputStream is = MathUtil.openRecordInput(4);
                byte count = is.readByte();

                // read units
                for (int i = 0; i < count; i++) {
                    byte type = is.readByte();
                    byte slot = is.readByte();
                    int x = is.readInt();
                    // This second int was written from unit.y.
                    int dz = is.readInt();
                    int hitPoints = is.readInt();
                    int cooldown = is.readInt();
                    byte variant = is.readByte();
                    byte roboType = is.readByte();
                    byte weaponType = is.readByte();
                    int kills = is.readInt();

                    // 30 * 0x100 is 7680. The Unit is given y as the saved value minus 1920, a
                    // quarter of that height, so a saved 10000 is passed as 8080.
                    int unitHeight = 30 * 0x100;
                    Unit unit = new Unit(x, dz - (unitHeight >> 2), unitHeight, type,
                            GameEngine.sprites.placeables, variant, roboType, GameEngine.units);
                    unit.poolSlot = slot;
                    unit.hitPoints = hitPoints;
                    unit.cooldown = cooldown;
                    // setWeapon receives the saved kill count along with the weapon type.
                    // applyType runs after the saved hit points and cooldown are set.
                    unit.setWeapon(weaponType, kills);
                    unit.applyType(type);
                    // Units are added to the existing sprite lists; this method does not clear
                    // them first.
                    GameEngine.sprites.addUnit(unit);
                }

                // read items
                count = is.readByte();

                for (int i = 0; i < count; i++) {
                    byte type = is.readByte();
                    int x = is.readInt();
                    int y = is.readInt();

                    int unitHeight = 30 * 0x100;
                    // Pickups are rebuilt at the saved x and y with the same height of 7680.
                    Pickup pickup = new Pickup(x, y, unitHeight, type, GameEngine.units);
                    GameEngine.sprites.addPickup(pickup);
                }

                // load script
                for (int i = 0; i < 4; i++) {
                    // Read order matches the writer exactly: type, count, delay for each of the
                    // four entries.
                    GameEngine.script.types[i] = is.readByte();
                    GameEngine.script.counts[i] = is.readByte();
                    GameEngine.script.delays[i] = is.readByte();
                }

                // load level state
                GameEngine.gold = is.readInt();
                GameEngine.health = is.readByte();

                for (int i = 0; i < 5; i++) {
                    GameEngine.battle.counters[i] = is.readInt();
                }

                GameEngine.script.rounds = is.readInt();
                GameEngine.script.timer = is.readInt();
                GameEngine.script.roundTime = is.readInt();

                success = true;
            } catch (Throwable tw) {
                HG.handleError(tw, "failed reading data");
                success = false;
            }
        }

        return success;
    }

    /**
     * Clears indexes 1–10, the saved entries, in memory only; nothing is written to the record store.
     */
    public static void resetHighscores() {
        for (int i = 0; i < 10; i++) {
            GameEngine.levelScores[i + 1] = 0;
        }

    }
}
