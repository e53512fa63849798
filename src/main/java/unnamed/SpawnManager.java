/*
 * Builds gates from a tile map, spawns enemies whose hit points and bounty are scaled by
 * percentages, and removes enemies while charging their damage to the player's health. It also
 * keeps a weighted running average, seeded with damagePercent, and each damaging removal adds a
 * zero sample that pulls the average down. The constructor works in order: counters and the
 * average first, then the references, then loadMapObjects, which reads map.
 */
package unnamed;

import java.util.Vector;

public final class SpawnManager {
	/**
	 * Five ints, allocated in the constructor and not otherwise touched in this class.
	 */
	public int counters[];
    /**
     * Holds the Gate objects made by loadMapObjects, in the order the rows are scanned.
     */
    Vector objects = new Vector();

    /**
     * Count of kind 1 gates per subtype, indexed by tile - 40 (0 to 6); maxType keeps the highest
     * subtype found.
     */
    int[] counts = new int[7];
    private int maxType;

    int damagePercent, nextId;
    // Death kind of the crews that leave a destroyed vehicle (Enemy deathKind 1: they fall).
    int debrisKind = 1;

    TileMap map;
    SpriteManager world;
    UnitPool manager;

    private int total, samples;

    public SpawnManager(TileMap map, SpriteManager world, UnitPool manager, int damagePercent) {
    	counters = new int[5];
    	nextId = 0;
    	resetAverage(damagePercent);

        this.map = map;
        this.world = world;
        this.manager = manager;

        // create gates from the map tiles
        loadMapObjects();
    }

    /**
     * Restarts the average with a single sample of initialValue, so 120 gives total 120, samples 1
     * and average 120.
     */
    public final void resetAverage(int initialValue) {
        this.initialValue = initialValue;
        this.total = initialValue;
        this.samples = 1;
    }

    /**
     * Adds sample times weight to the total and weight to the count. Starting from 120 over 1,
     * addSample(0, 20) gives 120 over 21.
     */
    public final void addSample(int sample, int weight) {
        this.total += sample * weight;
        this.samples += weight;
    }

    public final int average() {
        // Integer division rounds toward zero, so 120 / 21 returns 5. samples stays at least 1 as
        // long as no weight is negative.
        return total / samples;
    }

    int initialValue;

    private void addItem(Gate gate) {
        objects.addElement(gate);
    }

    // Generic enemy factory.
    public final void spawn(int x, int y, int type, int deathKind, int hp, int dx, int dy, 
    				  int offsetX, int offsetY, int bounty, boolean isNew) {
      // Multiplies before dividing to keep precision: bounty 50 at 80 percent gives 40.
      bounty = bounty * GameEngine.waves.getRewardPercent(GameEngine.phase) / 100;
      // Hit points are scaled the same way, so hp 200 with damagePercent 150 becomes 300. The
      // enemy starts at z 0 and takes id nextId.
      Enemy enemy = new Enemy(x, y, 0, type, deathKind, ( hp * damagePercent ) / 100, world.placeables, offsetX, offsetY, bounty, nextId);
      enemy.setHeading(dx, dy);

      world.addEnemy( enemy );

      // Only types 3–7 get a pool slot; other enemies keep their default poolSlot.
      if(isSpecialType(type)) enemy.poolSlot = manager.allocate(enemy);

      // Calls with isNew false keep the current id, so the next new enemy is given that same id.
      if(isNew) nextId++;
    } 

    static public boolean isSpecialType(int type) {
    	return  ( type == 7 || type == 4
            || type == 5 || type == 6
            || type == 3);
    }

    	
    // removes a unit from the world; every type except 7 damages the player
   public final void removeUnit(Enemy enemy) {
       // Takes the enemy out of both the enemy and placeable lists and releases its pool slot,
       // whatever its type.
       world.enemies.removeElement(enemy);
       world.placeables.removeElement(enemy);
       this.manager.release(enemy.poolSlot);
       if(enemy.type != 7) {
           int damage = enemy.getDamage();
           GameEngine.health -= damage;
           Sound.playEffect(9);
           // The flash grows by 500 per damage point and is capped at 2500, so damage 3 adds 1500.
           CommandPanel.damageFlash += damage*500;
           if(CommandPanel.damageFlash > 2500)CommandPanel.damageFlash = 2500;
          
           if(GameEngine.health < 0) GameEngine.health = 0;
           // 200 / maxHealth uses integer division. With maxHealth 20, each damage point weighs
           // 10, so damage 2 adds a zero sample of weight 20. Any maxHealth above 200 gives weight
           // 0.
           int difficulty = (enemy.getDamage()*(200 / GameEngine.maxHealth));
           this.addSample(0, difficulty);

            if (GameEngine.hoveredEnemy == enemy) GameEngine.hoveredEnemy = null;
       }
    }

    private void loadMapObjects() {
      for (int row = 0; row < map.height; row++)
                for (int col = 0; col < map.width; col++) {
                    byte tile = map.getTile(col, row);
                    // A cell spans 30 * 0x100 = 7680 units, and the point sits 1920 units (a
                    // quarter cell) into it, so column 2 gives x = 17280.
                    int x = col * 30 * 0x100 + 30 * 0x40;
                    int y = row * 30 * 0x100 + 30 * 0x40;

                    switch (tile) {
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46: {
                            // create a gate of kind 1
                            Gate gate = new Gate(x, y, 1, tile - 40);
                            // Only kind 1 gates are counted, by subtype.
                            counts[tile - 40]++;
                            if(tile - 40 > maxType)
                                maxType = tile - 40;
                            addItem(gate);
                        }
                        break;
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
							// Tiles 52 to 65 become kind 2 gates with subtypes 0 to 13 and are not
							// counted.
							addItem(new Gate(x, y, 2, tile - 52));
                            break;
                        case 48:
                            // Tile 48 becomes a kind 3 gate with subtype 0; every other tile value
                            // creates nothing.
                            addItem(new Gate(x, y, 3, 0));
                            break;
                    }
                }   
  
      // link each kind 1 gate to a neighbouring tile 32
      int index = objects.size();
      // Walks the gates from last to first and links only kind 1 gates.
      while(--index >= 0)
      {                
                Gate gate = ((Gate) objects.elementAt(index));
                if(gate.kind != 1) continue;
                
                // ok[] marks which neighbours exist: 0 up, 1 down, 2 left, 3 right. It keeps
                // getTile from indexing outside the tile array, which would throw.
                boolean ok[] = new boolean[4];
                
                boolean linkSet = false;
                
                for(int i = 0; i < 4; i++)
                {
                    ok[i] = true;
                }
                
                int cx = gate.col, cy = gate.row;

                if(cx == 0) 
                {
                    ok[2] = false;
                }
                
                if(cx >= map.width - 1)
                {
                    ok[3] = false;
                }
                
                if(cy == 0)
                {
                    ok[0] = false;
                }

                if(cy >= map.height - 1) 
                {
                    ok[1] = false;
                }
                
                // Tries left, right, up, then down, and keeps the first neighbour that is tile 32.
                // If none is, linkX and linkY keep their existing values.
                if(ok[2] && map.getTile(cx - 1, cy) == 32) // left
                {
                    gate.linkX = -1;
                    gate.linkY = 0;
                    linkSet = true;
                }
                
                if(ok[3] && map.getTile(cx + 1, cy) == 32 && linkSet == false) // right
                {
                    gate.linkX = 1;
                    gate.linkY = 0;
                    linkSet = true;
                }
                
                if(ok[0] && map.getTile(cx, cy - 1) == 32 && linkSet == false) // up
                {
                    gate.linkX = 0;
                    gate.linkY = -1;
                    linkSet = true;
                }
                
                if(ok[1] && map.getTile(cx, cy + 1) == 32 && linkSet == false) // down
                {
                    gate.linkX = 0;
                    gate.linkY = 1;
                }
      }
  }
}
